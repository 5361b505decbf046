/*
 * Stand-in for the Yuntongxun VoIP SDK's ECClientService (com.yuntongxun.ecsdk): the SDK's core service,
 * started by ECDevice.initial. getCoreService() is the running instance, or null while it does not run.
 * Written from the app's callers (ECCDeamonSevice).
 */
package com.yuntongxun.ecsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ECClientService extends Service {
    private static volatile ECClientService sCoreService;

    public static ECClientService getCoreService() {
        return sCoreService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sCoreService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (sCoreService == this) {
            sCoreService = null;
        }
        super.onDestroy();
    }
}
