/*
 * Stand-in for the Yuntongxun VoIP SDK's OnChatReceiveListener (com.yuntongxun.ecsdk): IM callbacks, as
 * the app's VoipReceiveListener implements them. This stand-in sends no IM messages.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

public interface OnChatReceiveListener {
    void OnReceivedMessage(ECMessage message);

    void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);

    void onReceiveDeskMessage(ECMessage message);

    int onGetOfflineMessage();

    void onReceiveOfflineMessage(List<ECMessage> messages);

    void onReceiveOfflineMessageCompletion();

    void onOfflineMessageCount(int count);

    void onReceiveMessageNotify(ECMessageNotify notify);

    void onServicePersonVersion(int version);

    void onSoftVersion(String version, int mode);
}
