/*
 * Another Sign backed by native code; its library must be loaded before generate is called.
 */
package android.framework.module;

import java.util.Map;

/**
 * 动态秘钥签名
 */
public class SortSign implements Sign {
    @SuppressWarnings("unused")
    private static final String TAG = "SortSign";
    @Override
    public native String generate(Map<String, String> param);
}
