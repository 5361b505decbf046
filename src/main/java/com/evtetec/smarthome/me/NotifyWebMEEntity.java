/*
 * Push message for code 145 carrying a title, summary and uri of a web page to open.
 */
package com.evtetec.smarthome.me;

import android.assist.Assert;
import android.framework.entity.FindJNode;
import android.framework.push.annotation.MECode;
import android.framework.push.entity.MessageMEEntity;

import org.json.JSONObject;

/**
 * 打开网页
 *
 */
@MECode(code = 145)
public class NotifyWebMEEntity extends MessageMEEntity {
	private static final long serialVersionUID = 1L;

	@FindJNode
	public String title;
	@FindJNode
	public String summary;
	@FindJNode
	public String uri;
	
	@Override
	public NotifyWebMEEntity parse(JSONObject jsonData){
		super.parse(jsonData);
		return this;
	}
	
	@Override
	public boolean check(){
		return super.check() && Assert.notEmpty(uri);
	}
	

}
