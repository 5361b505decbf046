/*
 * Stand-in for the Tencent IM SDK's TIMGroupMemberSuccV2 (com.tencent): one page of a group's members;
 * getNextSeq is where the next page starts, 0 after the last. Written from the app's callers
 * (GroupInfoActivity, GroupMemberManageActivity).
 */
package com.tencent;

import java.util.List;

public class TIMGroupMemberSuccV2 {
    private final List<TIMGroupMemberInfo> mMemberInfoList;

    TIMGroupMemberSuccV2(List<TIMGroupMemberInfo> memberInfoList) {
        mMemberInfoList = memberInfoList;
    }

    public List<TIMGroupMemberInfo> getMemberInfoList() {
        return mMemberInfoList;
    }
}
