/*
 * Stand-in for the Tencent IM SDK's logger (com.tencent.imsdk.QLog): writes to the Android log. level is
 * the SDK's own detail level, kept in the text.
 */
package com.tencent.imsdk;

import android.util.Log;

public final class QLog {
    private QLog() {
    }

    public static void e(String tag, int level, String msg) {
        Log.e(tag, "[" + level + "] " + msg);
    }

    public static void d(String tag, int level, String msg) {
        Log.d(tag, "[" + level + "] " + msg);
    }
}
