/*
 * Stand-in for the Tencent IM SDK's TIMGroupCacheInfo (com.tencent): a joined group as the local cache
 * keeps it, its info and the logged-in user's membership. Written from the app's callers (MainActivity,
 * GroupInfoActivity, PushUtil).
 */
package com.tencent;

public class TIMGroupCacheInfo {
    private final TIMGroupDetailInfo mGroupInfo;
    private final TIMGroupBasicSelfInfo mSelfInfo;

    TIMGroupCacheInfo(TIMGroupDetailInfo groupInfo, TIMGroupBasicSelfInfo selfInfo) {
        mGroupInfo = groupInfo;
        mSelfInfo = selfInfo;
    }

    public TIMGroupDetailInfo getGroupInfo() {
        return mGroupInfo;
    }

    public TIMGroupBasicSelfInfo getSelfInfo() {
        return mSelfInfo;
    }
}
