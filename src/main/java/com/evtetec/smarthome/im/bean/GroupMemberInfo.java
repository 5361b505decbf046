/*
 * Holds one group member as the client sees it: the group id, the SDK's member record and the user
 * profile, plus a timestamp, a member type and a removal flag. The derived getters fall back when
 * a record is missing. getUserId returns "" without a user profile, and getRole returns Normal
 * without a member record. getNameCard hands both records to IMProxy. The other fields are plain
 * state that callers set and read.
 */
package com.evtetec.smarthome.im.bean;

import com.evtetec.smarthome.im.IMProxy;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMUserProfile;

/**
 * 群成员
 */

public class GroupMemberInfo {
    private String groupId;
    private TIMGroupMemberInfo memberProfile;
    private TIMUserProfile userProfile;
    /**
     * Stays -1 unless the four-argument constructor or setUpdateTimestamp assigns a value.
     */
    private long updateTimestamp = -1;
    /**
     * Starts at 1, and only setMemberType changes it.
     */
    private int memberType = 1;
    private boolean isRemove = false;

    public GroupMemberInfo() {
    }

    public GroupMemberInfo(String groupId) {
        this.groupId = groupId;
    }

    /**
     * The parameter named TIMGroupMemberInfo shadows the SDK type name, and it is stored as
     * memberProfile.
     */
    public GroupMemberInfo(String groupId, TIMGroupMemberInfo TIMGroupMemberInfo, TIMUserProfile userProfile, long updateTimestamp) {
        this.groupId = groupId;
        this.memberProfile = TIMGroupMemberInfo;
        this.userProfile = userProfile;
        this.updateTimestamp = updateTimestamp;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userProfile != null ? userProfile.getIdentifier() : "";
    }

    public String getNameCard() {
        // Passes both records unchecked, so either one may reach IMProxy as null.
        return IMProxy.getGroupMemberNameCard(memberProfile, userProfile);
    }

    public TIMGroupMemberRoleType getRole() {
        return memberProfile != null ? memberProfile.getRole() : TIMGroupMemberRoleType.Normal;
    }

    public TIMGroupMemberInfo getMemberProfile() {
        return memberProfile;
    }

    public void setMemberProfile(TIMGroupMemberInfo memberProfile) {
        this.memberProfile = memberProfile;
    }

    public TIMUserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(TIMUserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setMemberType(int type){
        this.memberType = type;
    }

    public int getMemberType(){
        return memberType;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(boolean remove) {
        isRemove = remove;
    }
}
