package com.smarthome.common.voip.event;

/**
 * Posted on the event bus when the VoIP connection changes: 1 connected, 2 failed.
 */
public class VoipConnSate {
	private int state;

	public void setState(int state) {
		this.state = state;
	}
}
