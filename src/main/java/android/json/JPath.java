package android.json;

import android.assist.Assert;

/**
 * 解析后的jpath. Segments are separated by "/"; a segment starting with "$" names a value and must
 * be the last one, every other segment names an object:
 * <ul>
 * <li>"$key": the value key in the current object;</li>
 * <li>"/a/b": the objects a, then b inside it;</li>
 * <li>"/a/$key": the value key inside object a;</li>
 * <li>"key" (no "/" and no "$"): the value key, as "$key".</li>
 * </ul>
 */
public class JPath {

    private static final String NODE_SEPARATOR = "/";
    private static final char VALUE_PREFIX = '$';

    private final JNodeArray mJNodeArray = new JNodeArray();
    private String mKey;

    private JPath() {
    }

    /**
     * @return the parsed path, or null when it is empty or a "$" segment is not the last one
     */
    public static JPath createJPath(String jpath) {
        if (Assert.isEmpty(jpath)) {
            return null;
        }
        JPath path = new JPath();
        if (!jpath.contains(NODE_SEPARATOR) && jpath.charAt(0) != VALUE_PREFIX) {
            path.mKey = jpath;
            return path;
        }
        String[] segments = jpath.split(NODE_SEPARATOR);
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            if (segment.length() == 0) {
                continue;
            }
            if (segment.charAt(0) == VALUE_PREFIX) {
                if (i != segments.length - 1 || segment.length() == 1) {
                    return null;
                }
                path.mKey = segment.substring(1);
            } else {
                path.mJNodeArray.add(segment);
            }
        }
        if (path.mKey == null && path.mJNodeArray.isEmpty()) {
            return null;
        }
        return path;
    }

    /**
     * 对象节点
     */
    public JNodeArray getJNodeArray() {
        return mJNodeArray;
    }

    /**
     * Whether the path ends in a value key.
     */
    public boolean isJValuePath() {
        return mKey != null;
    }

    /**
     * The value key, without "$"; null for a path of objects only.
     */
    public String getKey() {
        return mKey;
    }

}
