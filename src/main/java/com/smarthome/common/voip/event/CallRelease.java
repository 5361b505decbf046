package com.smarthome.common.voip.event;

/**
 * Posted on the event bus when the SDK releases a call.
 */
public class CallRelease {
	public String callId;

	public CallRelease(String callId) {
		super();
		this.callId = callId;
	}
}
