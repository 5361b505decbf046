/*
 * Stand-in for the Yuntongxun VoIP SDK's ECNotifyReceiver (com.yuntongxun.ecsdk.booter): the receiver the
 * app extends for SDK notices. ECDevice sends an incoming call here (action ACTION_VOIP_CALL_IN, to the
 * app's package) when no PendingIntent is set; onReceive hands it to onCallArrived. This stand-in sends no
 * IM notices. Written from the app's subclass (VoipNotifyReceiver).
 */
package com.yuntongxun.ecsdk.booter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

public abstract class ECNotifyReceiver extends BroadcastReceiver {
    private static final String TAG = "ECNotifyReceiver";
    /** VoIP 来电 */
    public static final String ACTION_VOIP_CALL_IN = "com.yuntongxun.ecsdk.action.VOIP_CALL_IN";

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        if (intent != null && ACTION_VOIP_CALL_IN.equals(intent.getAction())) {
            onCallArrived(context, intent);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void onReceivedMessage(Context context, ECMessage message);

    public abstract void onCallArrived(Context context, Intent call);

    public abstract void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage notice);

    public abstract void onNotificationClicked(Context context, int type, String sender);

    public abstract void onReceiveMessageNotify(Context context, ECMessageNotify notify);

    public void onSoftVersion(Context context, String version, String apkName, boolean highestVersion) {
        Log.d(TAG, "soft version " + version + " (" + apkName + "), highest: " + highestVersion);
    }
}
