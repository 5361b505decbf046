/*
 * Implements the ecsdk chat receive callbacks with no behavior. Every message, group notice,
 * offline and version callback does nothing, and onGetOfflineMessage answers 0. It can be handed
 * to the SDK wherever a receive listener is required without the app acting on chat traffic.
 */
package com.evtetec.smarthome.appvoip.listener;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

/**
 * 视频呼叫消息接收监听
 *
 */
public class VoipReceiveListener implements OnChatReceiveListener {

	@Override
	public void OnReceivedMessage(ECMessage arg0) {
		
	}

	@Override
	public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage arg0) {
		
	}

	@Override
	public void onReceiveDeskMessage(ECMessage arg0) {
		
	}

	@Override
	public int onGetOfflineMessage() {
		return 0;
	}

	@Override
	public void onReceiveOfflineMessage(List<ECMessage> arg0) {
		
	}

	@Override
	public void onReceiveOfflineMessageCompletion() {
		
	}

	@Override
	public void onOfflineMessageCount(int arg0) {
		
	}

	@Override
	public void onReceiveMessageNotify(ECMessageNotify arg0) {
		
	}

	@Override
	public void onServicePersonVersion(int arg0) {
		
	}

	@Override
	public void onSoftVersion(String arg0, int arg1) {
		
	}

}
