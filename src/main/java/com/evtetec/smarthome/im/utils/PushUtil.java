/*
 * Posts a system notification for an incoming IM message while the app is not in the foreground.
 * Only group and C2C conversations pass. A group message passes only if the user receives
 * notifications for that group and the group is one of the current home's resident groups, and for
 * groups the group's id, name and notification text go into the intent. The notification text
 * comes from the type of the message's first element, and every notification is posted under one
 * fixed id.
 */
package com.evtetec.smarthome.im.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.framework.E;
import android.support.v4.app.NotificationCompat;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.im.IMConstants;
import com.evtetec.smarthome.im.IMProxy;
import com.evtetec.smarthome.module.Session;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.util.UUID;

public class PushUtil {
    /**
     * A fixed id makes each new notification replace the one shown before instead of adding
     * another.
     */
    private static final int pushId = 1;
    private static int pushNum = 0;
    private static String groupId;

    /**
     * 发送通知
     */
    public static void pushNotify(TIMMessage message, Context context, Class<? extends Activity> activity, int notifyIconId) {
        if (null == message) {
            return;
        }
        // When Foreground.get() returns null, the foreground test is skipped and the notification
        // still proceeds.
        if (Foreground.get() != null && Foreground.get().isForeground()) {
            // 如果当前正在上层显示则不进行通知
            return;
        }

        TIMConversationType type = message.getConversation().getType();
        if (type != TIMConversationType.Group && type!= TIMConversationType.C2C) {
            return;
        }

        String name = "";
        Intent notificationIntent = new Intent(context, activity);
        // If the target activity is already in the task, the activities above it are cleared and
        // the existing instance gets the intent instead of a new instance being created.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Only Group sets extras and a title; for C2C the intent carries no extras and the title
        // stays the empty string.
        switch (type) {
            case Group:
                //获取当前群的信息
                TIMGroupCacheInfo groupCacheInfo = IMProxy.getInstance().getJoinGroupInfo(message.getConversation().getPeer());
                if (null == groupCacheInfo
                        || null == groupCacheInfo.getSelfInfo()
                        || groupCacheInfo.getSelfInfo().getRecvMsgOption() == TIMGroupReceiveMessageOpt.ReceiveNotNotify) {
                    // 自己设置不接收信息
                    return;
                }
                if (null==groupCacheInfo.getGroupInfo()) {
                    return;
                }
                // Group messages outside the current home's resident groups, or any group message
                // while no home is selected, post nothing.
                if (null==Session.currUserHomeEntity
                        ||!Session.currUserHomeEntity.getResidentGroupIds().contains(groupCacheInfo.getGroupInfo().getGroupId())) {
                    return;
                }
                if (null != groupCacheInfo.getGroupInfo()) {
                    notificationIntent.putExtra("chat_type", IMConstants.value.CHATTYPE_GROUP);
                    //赋值群id
                    notificationIntent.putExtra("group_id", groupCacheInfo.getGroupInfo().getGroupId());
                    //设置群名称
                    notificationIntent.putExtra("group_name", groupCacheInfo.getGroupInfo().getGroupName());
                    //设置群简介
                    notificationIntent.putExtra("group_notify", groupCacheInfo.getGroupInfo().getGroupNotification());
                    name = groupCacheInfo.getGroupInfo().getGroupName();
                }
                break;
        }

        String msg = "";
        // Only the first element decides the text, so a message that mixes text and an image shows
        // just whichever element comes first.
        TIMElem elem = message.getElement(0);
        switch (elem.getType()) {
            case Text:
                TIMTextElem textElem = (TIMTextElem) elem;
                msg = textElem.getText();
                break;
            case Image:
                msg = E.getString(R.string.label_message_pic);
                break;
            case Sound:
                msg = E.getString(R.string.label_message_voice);
                break;
            case File:
                msg = E.getString(R.string.label_message_file);
                break;
            case Video:
                msg = E.getString(R.string.label_message_vedio);
                break;
            case GroupTips:
                msg = E.getString(R.string.label_message_group_tips);
                break;
            default:
                msg = E.getString(R.string.label_message_new);
                break;
        }
        // A random request code keeps this PendingIntent separate from earlier ones, so their
        // extras stay intact; FLAG_UPDATE_CURRENT only takes effect if two hash codes happen to
        // collide.
        PendingIntent contentIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(),
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //获取通知栏管理服务
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder uses the system's default sound, vibration and lights, and the posted
        // notification is removed once the user taps it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        //设置通知的属性，实行链式调用
        mBuilder.setContentTitle(name)
                .setContentText(msg)
                .setContentIntent(contentIntent)
                .setTicker(name + ":" + msg)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(notifyIconId);

        //创建通知对象
        Notification notify = mBuilder.build();

        //点击后自动取消通知
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(pushId, notify);
    }

    /**
     * 重置推送计数
     */
    public static void resetPushNum() {
        pushNum = 0;
    }

}
