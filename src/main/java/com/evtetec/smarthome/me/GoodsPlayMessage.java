/*
 * Push message carrying a goods id and play name; its code is fixed in the constructor rather than
 * by annotation.
 */
package com.evtetec.smarthome.me;

import android.framework.entity.FindJNode;
import android.framework.push.entity.MessageMEEntity;

public class GoodsPlayMessage extends MessageMEEntity {

	private static final long serialVersionUID = 1L;

	public GoodsPlayMessage(){
		super.code = -600;
	}

	@FindJNode
	public String goodsId;
	@FindJNode
	public String playName;

}
