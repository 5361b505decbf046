/*
 * Holds one row of the recent-conversations list, for both group chats and one-to-one chats. Most
 * members are plain properties that the list builder fills. isSlient is the only member with
 * logic: it reads the local joined-group cache through IMProxy each time it is called instead of
 * storing a flag, so its answer follows the cache.
 */
package com.evtetec.smarthome.im.entity;

import com.evtetec.smarthome.im.IMProxy;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMMessage;

/**
 * 最近会话列表的一行
 */
public class RecentEntity {
	private TIMMessage message; // 最近一条消息, 没有时为 null
	private String id; // 群ID或用户ID
	private String faceUrl; // 头像
	private boolean isGroupMsg; // 是否群会话
	private String displayName; // 显示名称
	private long count; // 未读数
	private boolean isHot; // 热门群
	private String defRecentMsg; // 没有消息时显示的内容
	private String groupNotify; // 群公告

	public TIMMessage getMessage() {
		return message;
	}

	public void setMessage(TIMMessage message) {
		this.message = message;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

	public boolean getIsGroupMsg() {
		return isGroupMsg;
	}

	public void setIsGroupMsg(boolean isGroupMsg) {
		this.isGroupMsg = isGroupMsg;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public boolean isHot() {
		return isHot;
	}

	public void setHot(boolean hot) {
		isHot = hot;
	}

	public String getDefRecentMsg() {
		return defRecentMsg;
	}

	public void setDefRecentMsg(String defRecentMsg) {
		this.defRecentMsg = defRecentMsg;
	}

	public String getGroupNotify() {
		return groupNotify;
	}

	public void setGroupNotify(String groupNotify) {
		this.groupNotify = groupNotify;
	}

	/**
	 * 免打扰: 自己在该群设为接收消息但不提醒(本地已加入群缓存); 单聊和不在缓存中的群为 false
	 */
	public boolean isSlient() {
		// A missing id is treated like a one-to-one chat, so the cache is never queried with null.
		if (!isGroupMsg || id == null) {
			return false;
		}
		TIMGroupCacheInfo cacheInfo = IMProxy.getInstance().getJoinGroupInfo(id);
		// Either a missing cache entry or missing self-info reads as not silenced. Only the
		// ReceiveNotNotify option returns true; every other receive option gives false.
		return cacheInfo != null && cacheInfo.getSelfInfo() != null
				&& cacheInfo.getSelfInfo().getRecvMsgOption() == TIMGroupReceiveMessageOpt.ReceiveNotNotify;
	}
}
