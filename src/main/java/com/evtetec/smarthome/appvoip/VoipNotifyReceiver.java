/*
 * Turns VoIP SDK notifications into started-service intents and handles them in NotifyService.
 * Each SDK callback builds an Intent for NotifyService with an operation code, EVENT_TYPE_CALL or
 * EVENT_TYPE_MESSAGE; message intents also carry a numeric sub type and the payload under
 * "sdk_im_message". NotifyService first makes sure the VoipClient is initialised, then forwards
 * calls to the in-app CALL_IN service and routes messages by sub type.
 */
package com.evtetec.smarthome.appvoip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.log.Log;
import android.os.IBinder;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * VOIP SDK通知的接收器，转交给NotifyService处理
 */
public class VoipNotifyReceiver extends ECNotifyReceiver {

    private static final String TAG = VoipClient.TAG;
    public static final int EVENT_TYPE_CALL = 0x01;
    public static final int EVENT_TYPE_MESSAGE = 0x02;

    public static final String SERVICE_OPT_CODE = "service_opt_code";
    public static final String MESSAGE_SUB_TYPE = "message_type";

    /**
     * The operation code tells NotifyService which branch to take; 0 is not used as a code,
     * because receiveImp reads 0 as a missing extra.
     */
    public Intent buildServiceAction(int opCode) {
        Intent intent = new Intent(getContext(), NotifyService.class);
        intent.putExtra(SERVICE_OPT_CODE, opCode);
        return intent;
    }

    public Intent buildMessageServiceAction(int subCode) {
        Intent intent = buildServiceAction(EVENT_TYPE_MESSAGE);
        intent.putExtra(MESSAGE_SUB_TYPE, subCode);
        return intent;
    }

    /**
     * 接收IM即时消息
     */
    @Override
    public void onReceivedMessage(Context context, ECMessage msg) {
        // The sub type and the "sdk_im_message" key written here must match the cases read back in
        // dispatchOnReceiveMessage.
        Intent intent = buildMessageServiceAction(17);
        intent.putExtra("sdk_im_message", msg);
        context.startService(intent);
    }

    /**
     * 网络来电
     */
    @Override
    public void onCallArrived(Context context, Intent call) {
        Log.d(TAG, "[VoipNotifyReceiver]onCallArrived");
        Intent intent = buildServiceAction(EVENT_TYPE_CALL);
        // Copies the SDK's call extras, so NotifyService can pass them on unchanged.
        intent.putExtras(call);
        context.startService(intent);
    }

    @Override
    public void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage notice) {
    }

    @Override
    public void onNotificationClicked(Context context, int type, String messageForm) {
        Log.d(TAG, "onNotificationClicked notifyType " + type + " ,sender " + messageForm);
    }

    @Override
    public void onReceiveMessageNotify(Context context, ECMessageNotify msg) {
        Intent intent = buildMessageServiceAction(20);
        intent.putExtra("sdk_im_message", msg);
        context.startService(intent);
    }

    @Override
    public void onSoftVersion(Context context, String version, String apkName, boolean highestVersion) {
        super.onSoftVersion(context, version, apkName, highestVersion);
    }

    /**
     * Unbound service that receives the intents built above; onBind returns null, so it is reached
     * only through startService.
     */
    public static class NotifyService extends Service {
        @Override
        public IBinder onBind(Intent arg0) {
            return null;
        }

        private void receiveImp(Intent data) {
            if (data == null) {
                Log.e(TAG, "receiveImp receiveIntent == null");
                return;
            }
            Log.d(TAG, "intent:action " + data.getAction());
            // getIntExtra returns the default 0 when the extra is missing, and neither event code
            // is 0, so such intents are dropped.
            int optCode = data.getIntExtra(SERVICE_OPT_CODE, 0);
            if (optCode == 0) {
                Log.e(TAG, "receiveImp invalid opcode.");
                return;
            }
            // Starts SDK init and login in the background when needed; the forwarding below does
            // not wait for them to finish.
            if (!VoipClient.getInstance().hasInitial()) {
                Log.d(TAG, "[VoipNotifyReceiver]init");
                VoipClient.getInstance().initial();
            }
            switch (optCode) {
                case EVENT_TYPE_CALL:
                    Log.d(TAG, "[VoipNotifyReceiver]start call in activity");
                    Intent intent = new Intent();
                    intent.setAction("com.evtetec.smarthome.CALL_IN");
                    // Limits the CALL_IN intent to this app's package; the copied extras carry
                    // both the SDK call data and the operation code.
                    intent.setPackage(getPackageName());
                    intent.putExtras(data);
                    startService(intent);
                    break;
                case EVENT_TYPE_MESSAGE:
                    dispatchOnReceiveMessage(data);
                    break;
            }

        }

        @Override
        public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
            receiveImp(intent);
        }

        /**
         * Service's base onStartCommand calls onStart, which is where receiveImp runs; this
         * override only adds logging.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.d(TAG, String.format("onStartCommand flags :%d startId :%d intent %s", flags, startId, intent));
            return super.onStartCommand(intent, flags, startId);
        }

        private void dispatchOnReceiveMessage(Intent data) {
            if (data == null) {
                Log.e(TAG, "dispatch receive message fail.");
                return;
            }
            // -1 marks a missing sub type; each case reads its payload under the same key the
            // receiver wrote it with.
            int subType = data.getIntExtra(MESSAGE_SUB_TYPE, -1);
            if (subType == -1) {
                return;
            }

            switch (subType) {
                case 20:
                    final ECMessageNotify notify = data.getParcelableExtra("sdk_im_message");
                    // TODO  这里处理消息通知 ECMessageNotify
                    break;
                case 17:
                    final ECMessage msg = data.getParcelableExtra("sdk_im_message");
                    // TODO   这里处理收到的消息 ECMessage
                    break;
                case 19:
                    final ECGroupNoticeMessage groupNoticeMessage = data.getParcelableExtra("sdk_im_message");
                    // TODO 这里处理群组系统消息
                    break;
            }
        }
    }

}
