/*
 * Stand-in for the Tencent IM SDK's process helper (com.tencent.qalsdk.sdk.MsfSdkUtils): whether the
 * calling process is the app's main process, the one named after its package. Written from the app's
 * callers (App).
 */
package com.tencent.qalsdk.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

public final class MsfSdkUtils {
    private MsfSdkUtils() {
    }

    public static boolean isMainProcess(Context context) {
        String name = null;
        if (Build.VERSION.SDK_INT >= 28) {
            name = Application.getProcessName();
        }
        if (name == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        name = info.processName;
                        break;
                    }
                }
            }
        }
        // A process whose name is not known is taken to be the only one, the main one.
        return name == null || name.equals(context.getPackageName());
    }
}
