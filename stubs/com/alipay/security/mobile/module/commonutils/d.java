/*
 * Stand-in for the Alipay security SDK's error logger that b_2 calls with every caught exception.
 */
package com.alipay.security.mobile.module.commonutils;

import android.util.Log;

public final class d {
    private static final String TAG = "apsecurity";

    private d() {
    }

    public static void a(Throwable e) {
        Log.w(TAG, String.valueOf(e), e);
    }
}
