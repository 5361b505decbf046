package com.evtetec.smarthome.cas;

import android.math.MD5;

/**
 * 图片上传签名: the MD5 of the secret-wrapped, URL-encoded parameters.
 */
public class AppSignGenerate {

    public static String generate(String content) {
        return MD5.encrypt(content);
    }
}
