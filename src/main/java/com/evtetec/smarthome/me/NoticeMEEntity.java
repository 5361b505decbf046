/*
 * Push message for code 204 carrying noticeId, title, content, creatDate and url, each marked
 * @FindJNode.
 */
package com.evtetec.smarthome.me;

import android.framework.entity.FindJNode;
import android.framework.push.annotation.MECode;
import android.framework.push.entity.MessageMEEntity;

import org.json.JSONObject;

@MECode(code = 204)
public class NoticeMEEntity extends MessageMEEntity {

	private static final long serialVersionUID = 1L;

	@FindJNode
	public String noticeId;
	@FindJNode
	public String title;
	@FindJNode
	public String content;
	@FindJNode
	public String creatDate;
	@FindJNode
	public String url;
	
	@Override
	public NoticeMEEntity parse(JSONObject jsonData) {
		super.parse(jsonData);
		return this;
	}
}
