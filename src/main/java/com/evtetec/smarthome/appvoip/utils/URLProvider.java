/*
 * Builds the server request URLs used by the call flow. Each method starts a URLBuilder at the
 * bi.sp path, sets an action name, appends query parameters in a fixed order and renders the
 * result as a string.
 */
package com.evtetec.smarthome.appvoip.utils;

import android.network.http.URLBuilder;

import com.smarthome.common.Constants;

public final class URLProvider {

	private static final String SP_ENTRANCE = "bi.sp";
	
	private static URLBuilder obtainURLBuilder(String sp) {
		return URLBuilder.create().path(sp);
	}
	
	/**获取来电呼叫信息接口*/
	public static String getCallInfoByClientURL(String photoSessionId, String deviceVoip) {
		return obtainURLBuilder(SP_ENTRANCE)
				.action("getCallInfoByClient")
				.append("photoSessionId", photoSessionId)
				.append("deviceVoip", deviceVoip)
				.toURL();
	}
	
	/**获取抓拍照片接口*/
	public static String getPhotographURL(String deviceVoip, String photoSessionId) {
		// Parameters come in as deviceVoip then photoSessionId, the reverse of
		// getCallInfoByClientURL, so callers must not swap arguments between the two.
		return obtainURLBuilder(SP_ENTRANCE)
				.action("getPhotograph")
				.append("deviceVoip", deviceVoip)
				.append("photoSessionId",photoSessionId)
				.toURL();
	}
	
	/**开锁接口*/
	public static String getOpenDoorUrl(String homeId, String gateId, Constants.UnlockType type){
		// The unlock type is sent as a query parameter named action that holds type.index; a null
		// type throws NullPointerException here.
		return obtainURLBuilder(SP_ENTRANCE)
				.action("openDoorByGate")
				.append("homeId", homeId)
				.append("gateId", gateId)
				.append("action", type.index)
				.toURL();
	}
	
	/**挂断未接听的来电*/
	public static String getRejectIncomingCall(String homeId, String gateId){
		return obtainURLBuilder(SP_ENTRANCE)
				.action("rejectIncomingCall")
				.append("homeId", homeId)
				.append("gateId",gateId)
				.toURL();
	}
}
