/*
 * Translates a numeric call-failure reason reported by the VoIP SDK into the id of a user-facing
 * string resource. It uses a fixed lookup table that is filled once when the class loads.
 */
package com.evtetec.smarthome.appvoip.call;

import android.util.SparseIntArray;

import com.evtetec.smarthome.appvoip.R;

public class CallFailReason {
	private static final SparseIntArray sReasonsMap = new SparseIntArray();
	static {
		sReasonsMap.put(175603, R.string.ec_voip_calling_refuse);
		sReasonsMap.put(175404, R.string.ec_voip_calling_notfound);
		sReasonsMap.put(175408, R.string.ec_voip_calling_timeout);
		sReasonsMap.put(175409, R.string.ec_voip_calling_no_answer);
		sReasonsMap.put(175486, R.string.ec_voip_calling_busy);
		sReasonsMap.put(175488, R.string.ec_voip_call_error);
		sReasonsMap.put(175700, R.string.ec_voip_call_fail_connection_failed_auth);
		sReasonsMap.put(175702, R.string.ec_voip_call_fail_not_find_appid);
		sReasonsMap.put(175704, R.string.ec_voip_call_fail_not_online_only_call);
		sReasonsMap.put(175705, R.string.ec_voip_call_auth_failed);
		sReasonsMap.put(175707, R.string.ec_meeting_not_exist);
		sReasonsMap.put(175708, R.string.ec_meeting_pass_error);
		sReasonsMap.put(175710, R.string.ec_voip_call_fail_no_pay_account);
	}
	
	public static int getCallFailReason(int reason) {
		// The indexOfKey check is needed because SparseIntArray.get returns 0 for an absent key,
		// which is not a usable resource id. Any unmapped reason falls back to the generic
		// call-failed string.
		if (sReasonsMap != null && sReasonsMap.indexOfKey(reason) >= 0) {
			return sReasonsMap.get(reason);
		}
		return R.string.ec_voip_call_fail;
	}
}
