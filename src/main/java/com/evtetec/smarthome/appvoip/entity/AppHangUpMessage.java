/*
 * Push message asking the app to hang up the call named by sessionId; the constructor sets code
 * 112 rather than using MECode.
 */
package com.evtetec.smarthome.appvoip.entity;

import android.framework.entity.FindJNode;
import android.framework.push.entity.MessageMEEntity;

/**
 * 请求挂断消息实体
 */
public class AppHangUpMessage extends MessageMEEntity {
	private static final long serialVersionUID = 1L;
	@FindJNode public String sessionId;
	public AppHangUpMessage(){
		code = 112;
	}
}
