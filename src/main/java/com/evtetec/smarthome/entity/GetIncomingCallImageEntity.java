/*
 * Holds the new incoming call image reply as a single url string, filled by annotation from the
 * url key.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;

/**
 * 新呼入图片解释
 */
public class GetIncomingCallImageEntity extends PullEntity {

	private static final long serialVersionUID = 1L;
	@FindJNode(jpath = "$url")
	public String url;

}
