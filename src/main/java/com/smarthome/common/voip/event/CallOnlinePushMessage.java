/*
 * Push entity bound to code 111 through @MECode. FindJNode fills its fields from the message:
 * identifiers of the calling door device, its gate, the room, the call session and the watching
 * user, plus a long date whose format both ends agree on.
 */
package com.smarthome.common.voip.event;

import android.framework.entity.FindJNode;
import android.framework.push.annotation.MECode;
import android.framework.push.entity.MessageMEEntity;

import com.smarthome.common.mq.MQMessageType;

/**
 * 接收门口机主动呼叫推送实体 （推送状态：111）
 */
@MECode(code = MQMessageType.BUILDING_PUSH_CALL_ONLINE)
public class CallOnlinePushMessage extends MessageMEEntity {
	/**
	 * Fixed serialization version; changing it stops older serialized instances from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	/** 门口机SIP账号 */
	@FindJNode
	public String deviceVoip;

	/** 来电门口机所在小区、楼栋名称 */
	@FindJNode
	public String gateName;

	/** 网关Id */
	@FindJNode
	public String gateId;

	/** 房间SN编号 */
	@FindJNode
	public String sn;

	/** 本次通话SessionId */
	@FindJNode
	public String sessionId;

	/** 查看监控的用户sip号 */
	@FindJNode
	public String voipId;

	/** 时间，具体格式方面，两端约定 */
	@FindJNode
	public long date;

}
