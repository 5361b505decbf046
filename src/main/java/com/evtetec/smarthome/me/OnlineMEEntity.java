/*
 * Push message for code -6 carrying a uid.
 */
package com.evtetec.smarthome.me;

import android.framework.entity.FindJNode;
import android.framework.push.annotation.MECode;
import android.framework.push.entity.MessageMEEntity;

import org.json.JSONObject;

@MECode(code = -6)
public class OnlineMEEntity extends MessageMEEntity {

	private static final long serialVersionUID = 1L;

	@FindJNode
	public String uid;
			
	@Override
	public OnlineMEEntity parse(JSONObject jsonData) {
		super.parse(jsonData);
		return this;
	}
}
