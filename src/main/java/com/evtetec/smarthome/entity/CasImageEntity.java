/*
 * Holds the intercom image reply as three strings, original, thumbnail and tiny, filled by
 * annotation; parse only runs the base parse and returns this.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;

import org.json.JSONObject;

/**
 * 获取可视对讲图片
 */
public class CasImageEntity extends PullEntity {

	private static final long serialVersionUID = 1L;
	@FindJNode
	public String original;
	@FindJNode
	public String thumbnail;
	@FindJNode
	public String tiny;

	@Override
	public PullEntity parse(JSONObject jsonData) {
		super.parse(jsonData);
		return this;
	}

}
