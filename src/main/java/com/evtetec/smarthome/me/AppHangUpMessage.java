/*
 * Push message carrying a session id; its code is fixed in the constructor, not by annotation.
 */
package com.evtetec.smarthome.me;

import android.framework.entity.FindJNode;
import android.framework.push.entity.MessageMEEntity;

public class AppHangUpMessage extends MessageMEEntity {

	private static final long serialVersionUID = 1L;

	public AppHangUpMessage(){
		super.code = 112;
	}

	@FindJNode
	public String sessionId;
}
