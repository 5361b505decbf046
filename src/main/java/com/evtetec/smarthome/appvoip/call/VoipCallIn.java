/*
 * Handles SDK call-state callbacks by turning failed and released calls into CallFailed and
 * CallRelease events posted on the event bus. Proceeding, alerting and answered states are
 * accepted but ignored, and any other state is only logged. The class also owns a shared static
 * cache holding up to 50 distinct call id strings.
 */
package com.evtetec.smarthome.appvoip.call;

import android.bus.EventBusUtils;
import android.log.Log;

import com.smarthome.common.voip.event.CallFailed;
import com.smarthome.common.voip.event.CallRelease;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

public class VoipCallIn extends VoipCall {
	/**
	 * Static, so one instance is shared by every VoipCallIn; pushing a 51st distinct id evicts the
	 * oldest one.
	 */
	public static CallAutoHangupCache<String> mCallAutoHangupCache
			= new CallAutoHangupCache<String>(String.class, 50);
	
    public VoipCallIn() {
    }

	@Override
	public boolean isCalling() {
		return false;
	}

	@Override
	public void onCallEvents(ECVoIPCallManager.VoIPCall voipCall) {
		if (voipCall == null) {
	   		Log.e("SDKCoreHelper", "handle call event error , voipCall null");
	        return;
	   	}
	   	
	   	ECVoIPCallManager.ECCallState callState = voipCall.callState;
	   	switch (callState) {
		   	case ECCALL_PROCEEDING:
				break;
			case ECCALL_ALERTING:
				break;
			case ECCALL_ANSWERED:
				break;
			case ECCALL_FAILED:
				callFailed(voipCall);
				break;
			case ECCALL_RELEASED:
				callReleased(voipCall);
				break;
			
			default:
				Log.e("SDKCoreHelper", "handle call event error , callState " + callState);
				break;
		}
	}
    
    @Override
	public void onDtmfReceived(String callid, char dtmf) {

	}
    
    private void callFailed(ECVoIPCallManager.VoIPCall voipCall){
		// Carries the SDK's numeric reason along with the call id, a value that CallFailReason can
		// translate into a message.
		CallFailed callFailed = new CallFailed(voipCall.callId, voipCall.reason);
		EventBusUtils.post(callFailed);
    }
    
    private void callReleased(ECVoIPCallManager.VoIPCall voipCall){
    	CallRelease callRelease = new CallRelease(voipCall.callId);
    	EventBusUtils.post(callRelease);
    }
}
