/*
 * Stand-in for the Tencent IM SDK's TIMOfflinePushNotification (com.tencent): the notice of a message that
 * came while its user was not logged in. doNotify shows it in the notification bar: the group name (or
 * the sender) as title and a summary of the message as text. Written from the app's callers (App).
 */
package com.tencent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class TIMOfflinePushNotification {
    private static final String CHANNEL_ID = "tim_offline_push";

    private final TIMConversationType mConversationType;
    private final String mConversationId;
    private final String mTitle;
    private final String mContent;

    TIMOfflinePushNotification(TIMConversationType conversationType, String conversationId,
                               String title, String content) {
        mConversationType = conversationType;
        mConversationId = conversationId;
        mTitle = title;
        mContent = content;
    }

    public void doNotify(Context context, int iconRes) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "IM",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(iconRes)
                .setContentTitle(mTitle)
                .setContentText(mContent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        // One notice per conversation; a newer message replaces the older notice.
        nm.notify(CHANNEL_ID, (mConversationType + "/" + mConversationId).hashCode(), builder.build());
    }
}
