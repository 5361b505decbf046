/*
 * Push entity bound to code 112 through @MECode; FindJNode fills the door device's SIP number and
 * the session id from the message, identifying which call ended.
 */
package com.smarthome.common.voip.event;

import android.framework.entity.FindJNode;
import android.framework.push.annotation.MECode;
import android.framework.push.entity.MessageMEEntity;

import com.smarthome.common.mq.MQMessageType;

/**
 * 接收门口机主动挂断推送实体 （推送状态：112）
 */
@MECode(code = MQMessageType.BUILDING_PUSH_HANGUP)
public class BuildingHangUpMessage extends MessageMEEntity {
	private static final long serialVersionUID = 1L;

	/** 门口机SIP号 */
	@FindJNode
	public String deviceVoip;

	/** 本次通话SessionId */
	@FindJNode
	public String sessionId;
}
