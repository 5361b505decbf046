/*
 * Holds a user's home record filled from JSON through FindJNode and FindJArray: home, resident and
 * role fields, gateway and channel numbers, service contact numbers, a module bit mask and a list
 * of recommended groups. getResidentGroupIds builds a set of group ids from that list on its first
 * call and caches it in groupIds.
 */
package com.smarthome.common.entity;

import android.assist.Assert;
import android.framework.entity.Entity;
import android.framework.entity.FindJArray;
import android.framework.entity.FindJNode;
import android.reflect.Inner;

import com.smarthome.common.Constants;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 用户主页响应实体
 */
public class UserHomeEntity extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * 家Id
	 */
	@FindJNode(jpath = "$home_id")
	public String homeId;
	/**
	 * 用户住户表Id
	 */
	@FindJNode(jpath = "$residentId")
	public String residentId;
	/**
	 * 住户名称
	 */
	@FindJNode(jpath = "$resident_name")
	public String residentName;
	/**
	 * 家地址
	 */
	@FindJNode(jpath = "$home_addr")
	public String homeAddr;
	/**
	 * 家角色
	 */
	@FindJNode(jpath = "$role_id")
	public String roleId;

	@FindJNode(jpath = "$multiGate")
	public int multiGate;

	@FindJNode
	public int channel;
	/**
	 * 客服IM号码
	 */
	@FindJNode
	public String serverIMNum;
	/**
	 * 客服电话号码
	 */
	@FindJNode
	public String serverTelNum;
	/**
	 * App模块控制，按位取值
	 */
	@FindJNode
	public int mType = Constants.AppModType.IM.type | Constants.AppModType.COMMUNITY.type
			| Constants.AppModType.GUARD.type | Constants.AppModType.DISCOVERY.type
			| Constants.AppModType.ME.type;

	/**
	 * Each element of the commonGroups array becomes one GroupRecommendMeta; getResidentGroupIds
	 * reads this list only when Assert.notEmpty accepts it.
	 */
	@FindJArray(jpath = "/commonGroups", meta = GroupRecommendMeta.class)
	public ArrayList<GroupRecommendMeta> groupRecommendList;

	/**
	 * Lazy cache for getResidentGroupIds, where null means not built yet; it is not rebuilt if
	 * groupRecommendList changes later.
	 */
	private HashSet<String> groupIds = null;

	/**
	 * Non-static inner class, so each instance is tied to an enclosing UserHomeEntity.
	 */
	@Inner
	public class GroupRecommendMeta extends Entity {
		private static final long serialVersionUID = -3842687716190533433L;

		@FindJNode
		public String groupId;
	}

	public String getHomeId() {
		return homeId;
	}

	public void setHomeId(String homeId) {
		this.homeId = homeId;
	}

	public String getResidentId() {
		return residentId;
	}

	public void setResidentId(String residentId) {
		this.residentId = residentId;
	}

	public String getResidentName() {
		return residentName;
	}

	public void setResidentName(String residentName) {
		this.residentName = residentName;
	}

	public String getHomeAddr() {
		return homeAddr;
	}

	public void setHomeAddr(String homeAddr) {
		this.homeAddr = homeAddr;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public int getMultiGate() {
		return multiGate;
	}

	public void setMultiGate(int multiGate) {
		this.multiGate = multiGate;
	}

	public ArrayList<GroupRecommendMeta> getGroupRecommendList() {
		return groupRecommendList;
	}

	/**
	 * 获取用户默认群组清单
	 */
	public HashSet<String> getResidentGroupIds() {
		// Built only once; later calls return the same set object, including any changes a caller
		// made to it.
		if (groupIds == null) {
			groupIds = new HashSet<String>();
			// An empty or missing list leaves an empty set, never null.
			if (Assert.notEmpty(groupRecommendList)) {
				for (GroupRecommendMeta meta : groupRecommendList) {
					// Repeated ids collapse into one entry, and a null groupId becomes a null
					// element.
					groupIds.add(meta.groupId);
				}
			}
		}
		return groupIds;
	}

}
