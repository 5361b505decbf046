/*
 * Holds one row of the chat list: a single element of an IM message, along with the message it
 * came from. It also carries what the row needs to draw itself: direction, time, conversation
 * type, sender name and send status. It is a plain bean with no logic, and whoever builds the rows
 * fills each field through its setter.
 */
package com.evtetec.smarthome.im.entity;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

/**
 * 聊天列表的一行: 一条消息中的一个元素
 */
public class ChatEntity {
	private TIMMessage message; // 所属消息
	private TIMElem elem; // 元素
	private boolean isSelf; // 是否自己发的
	/**
	 * Code that formats this with millisecond-based APIs such as Date must multiply it by 1000
	 * first.
	 */
	private long time; // 消息时间(秒)
	private TIMConversationType type; // 会话类型
	private String senderName; // 发送者
	private TIMMessageStatus status; // 发送状态

	public TIMMessage getMessage() {
		return message;
	}

	public void setMessage(TIMMessage message) {
		this.message = message;
	}

	public TIMElem getElem() {
		return elem;
	}

	public void setElem(TIMElem elem) {
		this.elem = elem;
	}

	public boolean getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public TIMConversationType getType() {
		return type;
	}

	public void setType(TIMConversationType type) {
		this.type = type;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public TIMMessageStatus getStatus() {
		return status;
	}

	public void setStatus(TIMMessageStatus status) {
		this.status = status;
	}
}
