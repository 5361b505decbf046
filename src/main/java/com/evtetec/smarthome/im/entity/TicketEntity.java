package com.evtetec.smarthome.im.entity;

import android.assist.Assert;
import android.framework.entity.Entity;
import android.framework.entity.FindJNode;

/**
 * 群聊中的票券消息: 自定义消息(TIMCustomElem)的 JSON 内容, 由 couponId 区别于中心推送的其它自定义消息
 */
public class TicketEntity extends Entity {

	private static final long serialVersionUID = 1L;

	@FindJNode
	public String couponId; // 票券ID, 详情页 URLProvider.getTicketDetailsUrl(couponId)
	@FindJNode
	public String title; // 标题
	@FindJNode
	public String content; // 说明

	@Override
	public boolean check() {
		return Assert.notEmpty(couponId);
	}
}
