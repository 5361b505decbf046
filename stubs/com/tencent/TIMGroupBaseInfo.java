/*
 * Stand-in for the Tencent IM SDK's TIMGroupBaseInfo (com.tencent): the basic info of a group the user
 * has joined, as TIMGroupManager.getGroupList gives it from the in-process IM cloud. Written for what
 * IMProxy reads (the joined groups among the resident's groups).
 */
package com.tencent;

public class TIMGroupBaseInfo {
    private final String mGroupId;
    private final String mGroupName;
    private final String mGroupType;
    private final String mFaceUrl;

    TIMGroupBaseInfo(String groupId, String groupName, String groupType, String faceUrl) {
        mGroupId = groupId;
        mGroupName = groupName;
        mGroupType = groupType;
        mFaceUrl = faceUrl;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    /** 群类型，如 "Public" */
    public String getGroupType() {
        return mGroupType;
    }

    public String getFaceUrl() {
        return mFaceUrl;
    }
}
