/*
 * Plain mutable record of a group's id, name, introduction and avatar address, plus two flags:
 * whether the user has joined, and a check state that reverCheck toggles.
 */
package com.evtetec.smarthome.im.entity;

public class GroupEntity {
	private String groupId; // 群Id
	private String groupName; // 群名称
	private String groupIntroc; // 群简介
	private String groupAvatarUrl; // 群头像
	private boolean isAdded;//是否已加入群
	/**
	 * Starts false, and is changed only by setCheck or reverCheck.
	 */
	private boolean isCheck;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupIntroc() {
		return groupIntroc;
	}

	public void setGroupIntroc(String groupIntroc) {
		this.groupIntroc = groupIntroc;
	}

	public String getGroupAvatarUrl() {
		return groupAvatarUrl;
	}

	public void setGroupAvatarUrl(String groupAvatarUrl) {
		this.groupAvatarUrl = groupAvatarUrl;
	}

	public boolean isAdded() {
		return isAdded;
	}

	public void setAdded(boolean added) {
		isAdded = added;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean check) {
		isCheck = check;
	}

	/**
	 * Flips the check flag and returns the new value, so a false flag becomes true and the call
	 * returns true.
	 */
	public boolean reverCheck() {
		isCheck = !isCheck;
		return isCheck;
	}
}
