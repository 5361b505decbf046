/*
 * Stand-in for the Tencent IM SDK's TIMGroupBaseInfo (com.tencent): the basic info of a group the user
 * has joined, as TIMGroupManager.getGroupList gives it from the in-process IM cloud. Written for what
 * IMProxy reads (the joined groups among the resident's groups).
 */
package com.tencent;

public class TIMGroupBaseInfo {
    private final String mGroupId;

    TIMGroupBaseInfo(String groupId) {
        mGroupId = groupId;
    }

    public String getGroupId() {
        return mGroupId;
    }
}
