/*
 * Ordered list of the object names parsed from a jpath, filled only through the package-private
 * add and read by index.
 */
package android.json;

import java.util.ArrayList;
import java.util.List;

/**
 * jpath的对象节点名称序列, from the outermost object inwards.
 */
public class JNodeArray {

    /**
     * Kept in insertion order; get throws for an index outside 0 to length()-1.
     */
    private final List<String> mNodes = new ArrayList<String>();

    void add(String node) {
        mNodes.add(node);
    }

    public boolean isEmpty() {
        return mNodes.isEmpty();
    }

    public int length() {
        return mNodes.size();
    }

    public String get(int index) {
        return mNodes.get(index);
    }

    @Override
    public String toString() {
        return mNodes.toString();
    }

}
