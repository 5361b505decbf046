/*
 * Push message with code 113 for hanging up a call automatically; it carries the call's session id
 * plus the door unit and scanning host voip numbers.
 */
package com.evtetec.smarthome.appvoip.entity;

import android.framework.entity.FindJNode;
import android.framework.push.annotation.MECode;
import android.framework.push.entity.MessageMEEntity;

/**
 * 自动挂断电话消息实体
 *
 */
@MECode(code=113)
public class AutoHangUpCallMessage extends MessageMEEntity {
	private static final long serialVersionUID = 1L;
	/**呼叫标识号*/
	@FindJNode public String sessionId;

	@FindJNode public String voipId;//门禁的voip号码
	
	@FindJNode public String deviceVoip;//扫描主机voip号码
}
