/*
 * Holds an ad list reply as a list of entries, each with an image, an intro text and a link,
 * filled by annotation from the datas array during the base PullEntity parse.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.Entity;
import android.framework.entity.FindJArray;
import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;
import android.reflect.Inner;

import java.util.ArrayList;

/**
 * 广告
 */
public class AdListEntity extends PullEntity {

	private static final long serialVersionUID = 1L;

	// ads
	@FindJArray(jpath = "/datas", meta = ADMeta.class)
	public ArrayList<ADMeta> dataList;

	/**
	 * One ad entry; its three string fields are read by their own names from each element of the
	 * datas array.
	 */
	@Inner
	public class ADMeta extends Entity {

		private static final long serialVersionUID = 1L;

		@FindJNode
		public String img;

		@FindJNode
		public String intro;

		@FindJNode
		public String url;

	}

}
