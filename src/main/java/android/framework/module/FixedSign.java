/*
 * Sign whose generate method is native, so calling it needs the native library already loaded.
 */
package android.framework.module;

import java.util.Map;

/**
 * 固定秘钥签名
 */
public class FixedSign implements Sign {
    @SuppressWarnings("unused")
    private static final String TAG = "FixedSign";

    @Override
    public native String generate(Map<String, String> map);
}
