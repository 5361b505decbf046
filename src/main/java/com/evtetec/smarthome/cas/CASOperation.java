/*
 * Computes the image-upload signature. The five fields are joined in a fixed order and stripped of
 * separators. The result is wrapped in the app's CAS secret on both sides, URL-encoded, and passed
 * to AppSignGenerate.
 */
package com.evtetec.smarthome.cas;

import android.framework.E;
import android.log.Log;

import java.net.URLEncoder;

public class CASOperation {
    private static final String TAG = "CASOperation";

	/** 获取图片上传签名 */
    public static String getImageUploadSign(String ssoId, String originalUrl, String thumbnailUrl, String tinyUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append("account_id=").append(ssoId);
        sb.append("&app_id=").append(E.sAppId);
        sb.append("&original_url=").append(originalUrl);
        sb.append("&thumbnail_url=").append(thumbnailUrl);
        sb.append("&tiny_url=").append(tinyUrl);

        String temp = "";
        try {
            // replaceAll removes every & and =, so account_id=5&app_id=7 becomes
            // account_id5app_id7. If encoding fails, the error is logged and generate runs on the
            // empty temp.
            temp = URLEncoder.encode(E.sCASSecret+sb.toString().replaceAll(
                    "&|=", "")+E.sCASSecret, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        String result = AppSignGenerate.generate(temp);
        return result;
    }
}
