/*
 * Moves the SDK's core call service into or out of the foreground on request: the start action
 * gives that service an ongoing notification, the stop action removes it, and every intent is then
 * passed to the parent class. Both actions do nothing while the core service is not running.
 */
package com.evtetec.smarthome.appvoip.context;

import android.app.Notification;
import android.app.PendingIntent;
import android.assist.Assert;
import android.content.Intent;
import android.framework.E;
import android.framework.context.SuperSevice;
import android.support.v4.app.NotificationCompat;

import com.evtetec.smarthome.plugin.Host;
import com.yuntongxun.ecsdk.ECClientService;

public class ECCDeamonSevice extends SuperSevice {

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            String action = intent.getAction();
            if (Assert.notEmpty(action)) {
                // The action strings are the constants VoipClientService defines, so senders and
                // this service must use the same values.
                if (action.equals(VoipClientService.ACTION_START_VOIP_SERVICE_FORGROUND)) {//开启前台服务
                    ECClientService ecClientService = ECClientService.getCoreService();
                    if (ecClientService != null) {
                        // Stopping first drops any foreground state and notification the core
                        // service already holds before a new one is posted.
                        ecClientService.stopForeground(true);
                        Intent startIntent = new Intent(E.sAppContext , ECClientService.class);
                        // Tapping the notification starts the core service through this
                        // PendingIntent, with request code 0 and no extra flags.
                        PendingIntent pendingIntent = PendingIntent.getService(E.sAppContext, 0, startIntent, 0);
                        Notification notification =
                                new NotificationCompat.Builder(E.sAppContext)
                                        .setSmallIcon(Host.getDrawableId("logo"))
                                        .setContentTitle(Host.getString("me_content_title"))
                                        .setContentText(Host.getString("me_content_text"))
                                        .setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent)
                                        .build();
                        // These flags overwrite whatever the builder set, so the notification
                        // stays ongoing and is not removed by a clear-all.
                        notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                        ecClientService.startForeground(-1314, notification);
                    }

                }else if (action.equals(VoipClientService.ACTION_STOP_VOIP_SERVICE_FORGROUND)) {//关闭前台服务
                    ECClientService ecClientService = ECClientService.getCoreService();
                    if (ecClientService != null) {//关闭前台服务
                        ecClientService.stopForeground(true);
                    }
                }
            }
        }


        return super.onStartCommand(intent, flags, startId);
    }
}
