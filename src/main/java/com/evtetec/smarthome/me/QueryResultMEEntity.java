/*
 * Push message for code -202 carrying a single boolean result, marked @FindJNode.
 */
package com.evtetec.smarthome.me;

import android.framework.entity.FindJNode;
import android.framework.push.annotation.MECode;
import android.framework.push.entity.MessageMEEntity;

/**
 * 查询门锁记录返回结果
 *
 */
@MECode(code = -202)
public class QueryResultMEEntity extends MessageMEEntity {

	private static final long serialVersionUID = 1L;

	@FindJNode
	public boolean result;
}
