/*
 * Holds shared constants: Wi-Fi name prefixes and the local host used to recognise and reach door
 * devices, role and yes/no flags sent as strings, request codes for profile edits and SMS
 * purposes, and login types.
 */
package com.evtetec.smarthome.util;

public class Constant {
	public static final String WIFI_AP_DEF_PWD = "12345678";
	/**
	 * handleABTypeUnlock in UnlockUtils builds its local open-door URL from this host.
	 */
	public static final String WIFI_AP_SERVER_HOST = "http://192.168.43.1:8008";
	
	/**
	 * Every SSID with the micro prefix also starts with this one, so a prefix test must try
	 * WIFI_PREFIX_MICRO_TYPE first to tell the two apart.
	 */
	public static final String WIFI_PREFIX_AB_TYPE = "JZG";
	public static final String WIFI_PREFIX_MICRO_TYPE = "JZGM";
	
	public static final String PACKAGE_NAME_WECHAT = "com.tencent.mm";
	
	public static final String ROLE_HOME = "1";
	public static final String ROLE_MEMBER = "2";
	public static final String IS_ANSWER_YES ="true";
	public static final String IS_ANSWER_NO = "false";
	
	public static final String REQ_MODIFY_REAL_NAME = "1";
	public static final String REQ_MODIFY_SEX_NAME = "2";
	public static final String REQ_MODIFY_NICK_NAME = "3";
	
	public static final String JZG_WIFI_AP_PREFIX = "JZG";
	public static final String GUIDE_AP_PREFIX = "guide_";
	
	
	public static final String REQ_SMS_CODE_FROM_REGISTER = "0"; // 注册
	public static final String REQ_SMS_CODE_FROM_FOGGET_PWD = "1"; // 忘记密码
	public static final String REQ_SMS_CODE_FROM_BINGROOM = "2"; // 绑定房间
	public static final String REQ_SMS_CODE_FROM_COMMON = "3"; // 通用
	public static final String REQ_SMS_CODE_FROM_BINDING = "4"; // 绑定

	public static final int LOGIN_TYPE_CLIENT = 0;
	public static final int LOGIN_TYPE_SSO = 1;

}
