/*
 * Static null-tolerant predicates: every check returns false, rather than throwing, when the
 * object it inspects is null. Each isEmpty overload is the negation of the matching notEmpty, so
 * null counts as empty. The remaining helpers cover index bounds, key lookup, suffix and type
 * tests, validator checks and bit flags.
 */
package android.assist;

import android.framework.module.Validator;
import android.os.Bundle;
import android.util.SparseArray;

import org.json.JSONArray;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 断言工具: null and empty checks, bit flags, index ranges and validators.
 */
public final class Assert {

    private Assert() {
    }

    /****************************************************************************************************
     * notEmpty: non-null and non-empty
     ****************************************************************************************************/
    public static boolean notEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    public static boolean notEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean notEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean notEmpty(Object[] array) {
        return array != null && array.length > 0;
    }

    public static boolean notEmpty(byte[] array) {
        return array != null && array.length > 0;
    }

    public static boolean notEmpty(Bundle bundle) {
        return bundle != null && bundle.size() > 0;
    }

    public static boolean notEmpty(SparseArray<?> array) {
        return array != null && array.size() > 0;
    }

    public static boolean notEmpty(JSONArray array) {
        return array != null && array.length() > 0;
    }

    /****************************************************************************************************
     * isEmpty: null or empty
     ****************************************************************************************************/
    public static boolean isEmpty(CharSequence text) {
        return !notEmpty(text);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return !notEmpty(collection);
    }

    public static boolean isEmpty(Object[] array) {
        return !notEmpty(array);
    }

    public static boolean isEmpty(byte[] array) {
        return !notEmpty(array);
    }

    /****************************************************************************************************
     * others
     ****************************************************************************************************/
    public static boolean notNull(Object obj) {
        return obj != null;
    }

    /**
     * 校验者校验: false for a null validator.
     */
    public static boolean check(Validator validator) {
        return validator != null && validator.check();
    }

    /**
     * Whether index is a valid position in the list.
     */
    public static boolean checkIndex(List<?> list, int index) {
        // Example: for a list of size 3, indexes 0 to 2 pass while 3 or -1 fail, and a null list
        // fails for every index.
        return list != null && index >= 0 && index < list.size();
    }

    /**
     * Whether index is a valid position in the array.
     */
    public static boolean checkIndex(Object[] array, int index) {
        return array != null && index >= 0 && index < array.length;
    }

    public static <K> boolean containsKey(Map<K, ?> map, K key) {
        // A null map gives false; whether a null key is accepted is up to the map implementation.
        return map != null && map.containsKey(key);
    }

    public static boolean endsWith(CharSequence text, String suffix) {
        // Both text and suffix must be non-null, and text goes through toString before the test,
        // so any CharSequence works.
        return text != null && suffix != null && text.toString().endsWith(suffix);
    }

    public static boolean isInstanceOf(Class<?> clazz, Object obj) {
        // Class.isInstance returns false for a null obj, so null never counts, while an instance
        // of any subclass of clazz does.
        return clazz != null && clazz.isInstance(obj);
    }

    /**
     * 标志位判断: whether every bit of flag is set in value.
     */
    public static boolean as(int value, int flag) {
        // Every bit of flag must be set in value. Example: value 0b0110 with flag 0b0010 gives
        // true, and with flag 0b0011 gives false; a flag of 0 is true for any value.
        return (value & flag) == flag;
    }

}
