/*
 * Process-wide mutable holders for the VoIP account, password, app key and token, all null until
 * assigned.
 */
package com.evtetec.smarthome.appvoip.call;

public final class VoipConfig {

	public static String voipAccount; // voip_account

	public static String voipPwd; // voip_pwd

	public static String appKey;

	public static String appToken;
}
