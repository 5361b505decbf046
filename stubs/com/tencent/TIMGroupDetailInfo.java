/*
 * Stand-in for the Tencent IM SDK's TIMGroupDetailInfo (com.tencent): a group's info at the time it was
 * read. getCustom holds the group's custom fields named in the group settings' custom tags. Written from
 * the app's callers (IMIndexFragment, GroupInfoActivity, GroupAddActivity, ...).
 */
package com.tencent;

import java.util.Collections;
import java.util.Map;

public class TIMGroupDetailInfo {
    private final String mGroupId;
    private final String mGroupType;
    private final String mGroupName;
    private final String mGroupIntroduction;
    private final String mGroupNotification;
    private final String mFaceUrl;
    private final long mMemberNum;
    private final Map<String, byte[]> mCustom;

    TIMGroupDetailInfo(String groupId, String groupType, String groupName, String groupIntroduction,
                       String groupNotification, String faceUrl, long memberNum,
                       Map<String, byte[]> custom) {
        mGroupId = groupId;
        mGroupType = groupType;
        mGroupName = groupName;
        mGroupIntroduction = groupIntroduction;
        mGroupNotification = groupNotification;
        mFaceUrl = faceUrl;
        mMemberNum = memberNum;
        mCustom = Collections.unmodifiableMap(custom);
    }

    public String getGroupId() {
        return mGroupId;
    }

    /** 群类型，如 "Public" */
    public String getGroupType() {
        return mGroupType;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public String getGroupIntroduction() {
        return mGroupIntroduction;
    }

    public String getGroupNotification() {
        return mGroupNotification;
    }

    public String getFaceUrl() {
        return mFaceUrl;
    }

    public long getMemberNum() {
        return mMemberNum;
    }

    public Map<String, byte[]> getCustom() {
        return mCustom;
    }
}
