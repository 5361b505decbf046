/*
 * Contract for computing a signature string from a map of string parameters.
 */
package android.framework.module;

import java.util.Map;

/**
 * 签名
 */
public interface Sign {
    String generate(Map<String,String> param);
}
