/*
 * Base entity that fills its annotated fields from JSON and writes them back. Every parse overload
 * ends in parse(JSONObject), which hands the object to EntityUtils. Text from a stream or file
 * goes through parseText, which ignores empty text, logs malformed JSON and always returns this.
 * toJSONObject lets EntityUtils write the node fields, then walks the class chain itself to write
 * @FindJArray collections under their paths.
 */
package android.framework.entity;

import android.assist.Assert;
import android.assist.TextUtilz;
import android.framework.IParcelable;
import android.framework.module.Validator;
import android.io.FileUtils;
import android.io.StreamUtils;
import android.log.Log;
import android.os.Parcel;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * 实体基类: 由 {@link FindJNode} / {@link FindJArray} 标注的属性与 JSON 互相转换
 */
public class Entity extends IParcelable implements Serializable, Validator {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "Entity";

    public Entity() {
    }

    /** 按标注解析 JSON */
    public Entity parse(JSONObject jsonData) {
        if (jsonData != null) {
            // parse is virtual, so parseText also reaches a subclass override that reads extra
            // keys after this call.
            EntityUtils.parse(getClass(), this, jsonData);
        }
        return this;
    }

    /** 读取流中的 JSON 文本后解析 */
    public Entity parse(InputStream is) {
        return parseText(StreamUtils.getContent(is));
    }

    /** XML 文档: 默认不解析 */
    public Entity parse(Document doc) {
        return this;
    }

    /**
     * 读取文件中的 JSON 文本后解析
     * @param isMix 文件内容是否经 TextUtilz.toFake 混淆
     */
    public Entity parse(File file, boolean isMix) {
        String content = FileUtils.getContent(file);
        if (isMix && Assert.notEmpty(content)) {
            // Decoding runs only on non-empty content and only when isMix is set; plain files are
            // parsed as read.
            content = TextUtilz.fromFake(content);
        }
        return parseText(content);
    }

    private Entity parseText(String content) {
        if (Assert.notEmpty(content)) {
            try {
                return parse(new JSONObject(content));
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }
        return this;
    }

    /** 校验 */
    @Override
    public boolean check() {
        return true;
    }

    /** 将 {@link FindJNode} 属性与 {@link FindJArray} 列表写入新的 JSON 对象 */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        EntityUtils.toJSONObject(this, obj);
        Class<?> clazz = getClass();
        // Superclass fields are included, stopping before Object. A field that fails to read is
        // logged and skipped.
        while (clazz != null && clazz != Object.class) {
            for (Field fld : clazz.getDeclaredFields()) {
                FindJArray ann = fld.getAnnotation(FindJArray.class);
                if (ann != null) {
                    try {
                        fld.setAccessible(true);
                        putJArray(obj, Assert.isEmpty(ann.jpath()) ? fld.getName() : ann.jpath(), fld.get(this));
                    } catch (Exception e) {
                        Log.e(TAG, e);
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
        return obj;
    }

    /** jpath 如 "/a/b": 逐级建立对象, 最后一级为数组的键 */
    private static void putJArray(JSONObject obj, String jpath, Object items) throws Exception {
        // Anything that is not a Collection, including null, writes nothing. Inside a collection
        // only Entity items are kept, each as its own nested object.
        if (!(items instanceof Collection)) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Object item : (Collection<?>) items) {
            if (item instanceof Entity) {
                array.put(((Entity) item).toJSONObject());
            }
        }
        // Trace for "/a/$b": the empty first segment is skipped and "a" becomes the key. Then "$b"
        // loses its "$", the object under "a" is reused or created as the parent, and the array is
        // put under a.b. "/menus" puts it at the root under "menus".
        String[] nodes = jpath.split("/");
        JSONObject parent = obj;
        String key = null;
        for (String node : nodes) {
            if (node.startsWith("$")) {
                node = node.substring(1);
            }
            if (node.length() == 0) {
                continue;
            }
            if (key != null) {
                JSONObject child = parent.optJSONObject(key);
                if (child == null) {
                    child = new JSONObject();
                    parent.put(key, child);
                }
                parent = child;
            }
            key = node;
        }
        // A path with no non-empty segment writes nothing.
        if (key != null) {
            parent.put(key, array);
        }
    }

    public Entity readFromParcel(Parcel src) {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
