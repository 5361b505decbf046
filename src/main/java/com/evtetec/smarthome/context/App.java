/*
 * Application entry that sets up multidex, crash handling, the background client service and the
 * TIM stack. attachBaseContext installs multidex before onCreate runs. onCreate then starts the
 * service and sensors and posts the IM setup to the main thread. There, onCreateIM hooks offline
 * push in the main process, and onPrepareCreateIM initializes the IM, TLS and foreground helpers.
 */
package com.evtetec.smarthome.context;

import android.assist.CrashExceptionHandler;
import android.content.Context;
import android.extend.view.ViewUtils;
import android.log.Log;
import android.support.multidex.MultiDex;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.appvoip.context.VoipApplication;
import com.evtetec.smarthome.im.IMSdkHelper;
import com.evtetec.smarthome.im.utils.Foreground;
import com.evtetec.smarthome.im.utils.TLSHelper;
import com.evtetec.smarthome.plugin.Host;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushListener;
import com.tencent.TIMOfflinePushNotification;
import com.tencent.qalsdk.sdk.MsfSdkUtils;

public class App extends VoipApplication {
    private static final String TAG = "smart_home_new";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing multidex here, before onCreate, lets classes outside the primary dex load
        // during startup.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new CrashExceptionHandler().init(getApplicationContext());
        AppClientService.start();// 启动服务
        AppClientService.registerSensor();// 注册传感器
        // Both IM steps share one try, so an exception in onCreateIM skips onPrepareCreateIM;
        // either failure is only logged.
        ViewUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onCreateIM();
                    onPrepareCreateIM();
                } catch (Exception e) {
                    Log.e(TAG, e);
                }
            }
        });
    }

    private void onCreateIM() throws Exception {
        Log.d(TAG, "app onCreate");

        // The offline push listener is registered only in the main process; other processes of the
        // app just log.
        if (MsfSdkUtils.isMainProcess(getApplicationContext())) {
            Log.d(TAG, "main process");
            //离线消息推送设置监听，用户可在此处理接收到的离线消息
            TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                @Override
                public void handleNotification(TIMOfflinePushNotification notification) {
                    Log.d(TAG, "recv offline push");
                    // The notification icon id comes from Host.getDrawableId, given the name logo
                    // and R.drawable.icon.
                    notification.doNotify(getApplicationContext(), Host.getDrawableId("logo", R.drawable.icon));
                }
            });
        } else {
            Log.d(TAG, "not main process");
        }
    }

    protected void onPrepareCreateIM() throws Exception {
        Log.d(TAG, "app onPrepareCreateIM");
        IMSdkHelper.getInstance().init(getApplicationContext());
        TLSHelper.getInstance().init(getApplicationContext());
        Foreground.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
