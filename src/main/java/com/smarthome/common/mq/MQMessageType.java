/*
 * Integer codes for pushed and local messages. Entity classes bind to them through @MECode: for
 * example, 111 maps to CallOnlinePushMessage and 112 maps to BuildingHangUpMessage. Negative
 * values sit apart from the positive push codes.
 */
package com.smarthome.common.mq;

public class MQMessageType {
	/**
	 * 系统推送的消息类型
	 */
	public static final int BUILDING_PUSH_ANSWER = 114;
	public static final int BUILDING_PUSH_HANGUP = 112;
	public static final int BUILDING_PUSH_CALL_ONLINE = 111;
	public static final int BUILDING_PUSH_CALL_AUTO_HANGUP = 113;
	public static final int BUILDING_PUSH_RE_GET_HOME = 201;
	public static final int BUILDING_PUSH_RE_GET_GATE = 202;

	// 呼叫成功进入对讲界面,查询本次通话的CallId
	public static final int CODE_QUERY_CALL_ID = -201;
	// 通话时,通过CallId查询此次通话的结果
	public static final int CODE_QUERY_RESULT = -202;
	public static final int MSG_PLAY_GOODS = -600;
	public static final int CODE_NOTIFY_NATIVE = 146;
	public static final int CODE_NOTIFY_WEB = 145;
	public static final int CODE_NOTIFY_SECURITY_ALARM = 500;

	public static final int USER_UPDATE_NOTICE = 204;
}
