/*
 * Holds a channel token and its lifetime in milliseconds, and treats a reply with no token as
 * failed.
 */
package com.evtetec.smarthome.entity;

import android.assist.Assert;
import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;

/**
 * 频道Token
 */
public class ChannelTokenEntity extends PullEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 36000000 ms is ten hours; it is both the annotation default and the field's starting value.
	 */
	static final public long DEFAULT_EXPIRE = 36000000L;
	
	// token
	@FindJNode
	public String token;

	/**
	 * 失效时间，单位毫秒
	 */
	@FindJNode(l = DEFAULT_EXPIRE)
	public long expire = DEFAULT_EXPIRE;

	/**
	 * Adds a non-empty token to the base check, so callers that test check() reject replies
	 * without one.
	 */
	@Override
	public boolean check() {
		return super.check() && Assert.notEmpty(token);
	}
}
