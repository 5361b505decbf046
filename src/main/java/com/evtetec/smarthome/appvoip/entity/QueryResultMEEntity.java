/*
 * Push message with code -202 that reports the outcome of a query through its single boolean
 * result.
 */
package com.evtetec.smarthome.appvoip.entity;

import android.framework.entity.FindJNode;
import android.framework.push.annotation.MECode;
import android.framework.push.entity.MessageMEEntity;

/**
 * 查询操作的ME实体
 */
@MECode(code=-202)
public class QueryResultMEEntity extends MessageMEEntity {
	private static final long serialVersionUID = 1L;
	@FindJNode
	public boolean result;
}
