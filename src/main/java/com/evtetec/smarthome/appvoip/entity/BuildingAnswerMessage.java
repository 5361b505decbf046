/*
 * Push message with code 114 telling the app that the call was answered, so the app hangs up its
 * own ringing call; it carries a session id and two voip numbers.
 */
package com.evtetec.smarthome.appvoip.entity;

import android.framework.entity.FindJNode;
import android.framework.push.annotation.MECode;
import android.framework.push.entity.MessageMEEntity;

/**
 * 呼叫成功服务器返回消息实体,APP接收到此消息后挂断来电
 *
 */
@MECode(code=114)
public class BuildingAnswerMessage extends MessageMEEntity {

	private static final long serialVersionUID = 1L;
	/**呼叫标识号*/
	@FindJNode public String sessionId;

	@FindJNode public String voipId;
	
	@FindJNode public String deviceVoip;
}
