/*
 * An abstract base for call listeners that also holds the PROMPT_ status codes and static helpers
 * for placing, answering, ending and rejecting calls through the SDK's call manager. Subclasses
 * supply isCalling and the SDK callbacks onCallEvents and onDtmfReceived. Each helper first checks
 * its inputs and that ECDevice currently exposes a call manager. If either check fails, the helper
 * does nothing, or returns null where it has a result.
 */
package com.evtetec.smarthome.appvoip.call;

import android.text.TextUtils;

import com.evtetec.smarthome.appvoip.listener.VoIPListener;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 *  @description : VoIP 音视频呼叫管理类
 */
public abstract class VoipCall extends VoIPListener{
	
	public static final String TAG = "VoipCall";
	
	/** 
	 *  当前主机没有添加房间
	 */
	public static final int PROMPT_NO_HOUSE = 101;
	
	/** 
	 *  当前主机处于恢复出厂设置中
	 */
	public static final int PROMPT_RESUME = 102;
	
	/** 
	 * 正在呼叫
	 */
	public static final int PROMPT_CALLING = 103;
	
	/** 
	 * 已经接听
	 */
	public static final int PROMPT_ANSWERED = 104;
	
	/** 
	 *  呼叫已释放
	 */
	public static final int PROMPT_RELEASED = 105;
	
	/** 
	 * 开锁成功
	 */
	public static final int PROMPT_OPEN_LOCK_SUCC = 106;
	
	/** 
	 * 开锁失败
	 */
	public static final int PROMPT_UNLOCK_ERROR = 107;	
	
	/** 
	 * 呼叫无应答
	 */
	public static final int PROMPT_CALL_NO_ANSWER = 108;
	
	/** 
	 * sdk初始化失败
	 */
	public static final int PROMPT_SDK_INIT_ERROR = 109;
	
	/** 
	 * sdk登录失败
	 */
	public static final int PROMPT_SDK_LOGIN_ERROR = 110;
	
	/**
	 * 呼叫失败
	 */
	public static final int PROMPT_CALL_FAIL = 111;
	
    public VoipCall() {
	}
    
    public abstract boolean isCalling();
    
    @Override
    public abstract void onCallEvents(ECVoIPCallManager.VoIPCall voipCall);
    
    @Override
    public abstract void onDtmfReceived(String callid, char dtmf);
    
    /**
     * Returns the call id produced by the SDK's makeCall, or null when the account is empty, the
     * call type is null or no call manager is available. That id is the kind of value
     * acceptVoipCall, releaseVoipCall and rejectVoipCall take.
     */
    public static String makeVoipCall(ECVoIPCallManager.CallType callType, String voipAccount) {
		if (TextUtils.isEmpty(voipAccount) || callType == null) {
			return null;
		}
		
		if (ECDevice.getECVoIPCallManager() == null) {
			return null;
		}
		
		return ECDevice.getECVoIPCallManager().makeCall(callType, voipAccount);
	}
	
	public static void acceptVoipCall(String mCurrentCallId) {
		if (TextUtils.isEmpty(mCurrentCallId)) {
			return;
		}
		if (ECDevice.getECVoIPCallManager() == null) {
			return;
		}
		ECDevice.getECVoIPCallManager().acceptCall(mCurrentCallId);
	}
	
	public static void releaseVoipCall(String mCurrentCallId) {
        if (TextUtils.isEmpty(mCurrentCallId)) {
            return;
        }

        if (ECDevice.getECVoIPCallManager() == null) {
            return;
        }
        // 调用SDK方法，结束通话，需要传递通话ID
        ECDevice.getECVoIPCallManager().releaseCall(mCurrentCallId);
	}
	
    /**
     * reason is passed unchanged to the SDK's rejectCall, after the same empty-id and manager
     * checks as the other helpers.
     */
    public static void rejectVoipCall(String mCurrentCallId , int reason) {
    	
        if (TextUtils.isEmpty(mCurrentCallId)) {
        	
            return;
        }

        if (ECDevice.getECVoIPCallManager() == null) {
        	
            return;
        }
        // 调用SDK方法，拒接通话
        ECDevice.getECVoIPCallManager().rejectCall(mCurrentCallId, reason);
	}
}
