/*
 * Carries a failed call's id and a reason code. The one-argument constructor leaves failedReason
 * at 0, which cannot be told apart from an explicit reason of 0.
 */
package com.smarthome.common.voip.event;

public class CallFailed {
	private String callId;
	private int failedReason;

	public CallFailed(String callId, int failedReason) {
		super();
		this.callId = callId;
		this.failedReason = failedReason;
	}

	public CallFailed(String callId) {
		super();
		this.callId = callId;
	}

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public int getFailedReason() {
		return failedReason;
	}

	public void setFailedReason(int failedReason) {
		this.failedReason = failedReason;
	}

}
