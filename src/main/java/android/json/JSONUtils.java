package android.json;

import android.io.FileUtils;
import android.log.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON工具, reading through jpaths (see {@link JPath}). For the read helpers the last segment of a
 * path names the value, with or without "$": "/datas" reads the key datas of the given object, and
 * "/data/$url" the key url of its object data. A missing node or value, or JSON null, gives the
 * default.
 */
public final class JSONUtils {

    private static final String TAG = "JSONUtils";

    private JSONUtils() {
    }

    /**
     * 解析JSON文本, also with single-quoted strings; null on error.
     */
    public static JSONObject from(String json) {
        JSONObject obj = null;
        if (json != null) {
            try {
                obj = new JSONObject(json);
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
        return obj;
    }

    /**
     * 读取并解析JSON文件; null on error.
     */
    public static JSONObject getJSONObject(String filePath) {
        return from(FileUtils.getContent(filePath));
    }

    /****************************************************************************************************
     * jpath readers
     ****************************************************************************************************/
    public static JSONArray getJSONArray(JSONObject obj, String jpath) {
        Object value = opt(obj, jpath);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public static String optString(JSONObject obj, String jpath) {
        return optString(obj, jpath, "");
    }

    public static String optString(JSONObject obj, String jpath, String def) {
        Object value = opt(obj, jpath);
        return value != null ? value.toString() : def;
    }

    public static int optInt(JSONObject obj, String jpath) {
        return optInt(obj, jpath, 0);
    }

    public static int optInt(JSONObject obj, String jpath, int def) {
        Number number = toNumber(opt(obj, jpath));
        return number != null ? number.intValue() : def;
    }

    public static long optLong(JSONObject obj, String jpath, long def) {
        Object value = opt(obj, jpath);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                // not a whole number, tried as a decimal below
            }
        }
        Number number = toNumber(value);
        return number != null ? number.longValue() : def;
    }

    public static float optFloat(JSONObject obj, String jpath, float def) {
        Number number = toNumber(opt(obj, jpath));
        return number != null ? number.floatValue() : def;
    }

    public static double optDouble(JSONObject obj, String jpath, double def) {
        Number number = toNumber(opt(obj, jpath));
        return number != null ? number.doubleValue() : def;
    }

    public static boolean optBoolean(JSONObject obj, String jpath) {
        return optBoolean(obj, jpath, false);
    }

    /**
     * A boolean, or the text "true" or "false" in any case.
     */
    public static boolean optBoolean(JSONObject obj, String jpath, boolean def) {
        Object value = opt(obj, jpath);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            } else if ("false".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return def;
    }

    /**
     * The value the path names, or null when a node or the value is missing or JSON null.
     */
    private static Object opt(JSONObject obj, String jpath) {
        JPath path = JPath.createJPath(jpath);
        if (obj == null || path == null) {
            return null;
        }
        JNodeArray nodes = path.getJNodeArray();
        String key = path.getKey();
        int size = nodes.length();
        if (key == null) {
            // "/a/b": the last object segment names the value
            key = nodes.get(--size);
        }
        JSONObject node = obj;
        for (int i = 0; i < size && node != null; i++) {
            node = node.optJSONObject(nodes.get(i));
        }
        if (node == null) {
            return null;
        }
        Object value = node.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * A number, or text that parses as one; null otherwise.
     */
    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                Log.v(TAG, e);
            }
        }
        return null;
    }

}
