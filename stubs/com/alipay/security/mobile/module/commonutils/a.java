/*
 * Stand-in for the Alipay security SDK's string helper that b_2 calls: a(s) tells an empty string, e(s)
 * gives the text to upload (trimmed, empty for null). Written from b_2.
 */
package com.alipay.security.mobile.module.commonutils;

public final class a {
    private a() {
    }

    /** 为空（null、空串或只有空白）返回 true */
    public static boolean a(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** 上传前整理文本 */
    public static String e(String s) {
        return s == null ? "" : s.trim();
    }
}
