/*
 * Names the push channel's topics and event codes. Each static method builds a topic name by
 * passing its prefixes to MEBridge, and getCallTopicName always uses TOPIC_CALL as the second
 * part.
 */
package com.smarthome.common.mq;

import android.framework.push.MEBridge;

public class MECons {
	public static final String TOPIC_CALL = "call";

	/** 发出登录推送事件 **/
	public static int LOGIN_CLIENT = 0x1;
	/** 接收到登录推送事件 **/
	public static int LOGIN_SERVER = 0x2;
	/** 推送心跳 **/
	public static int HEART_BEAT_CLIENT = 0x3;
	/** 接收心跳 **/
	public static int HEART_BEAT_SERVER = 0x4;
	/** 服务端强制下线事件 **/
	public static int FORCE_OFF_LINE_SERVER = 0x5;
	/** 发出强制下线事件 **/
	public static int FORCE_OFF_LINE_CLIENT = 0x6;

	public static String getUserTopicName(String userTopicPrefix) {
		return MEBridge.formatCleintTopicName(userTopicPrefix);
	}

	/**
	 * Equivalent to getProjectTopicName(projectTopicPrefix, TOPIC_CALL).
	 */
	public static String getCallTopicName(String projectTopicPrefix) {
		return MEBridge.formatProjectTopicName(projectTopicPrefix, TOPIC_CALL);
	}

	public static String getProjectTopicName(String... projectTopic) {
		return MEBridge.formatProjectTopicName(projectTopic);
	}

}
