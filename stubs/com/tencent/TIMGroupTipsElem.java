/*
 * Stand-in for the Tencent IM SDK's TIMGroupTipsElem (com.tencent): a group tips element, sent to the
 * group's members when members join, quit or are kicked (getUserList) or the group info changes
 * (getGroupInfoList). Written from the app's callers (ChatNewActivity, IMIndexFragment, GroupEvent).
 */
package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType mTipsType;
    private final List<String> mUserList;
    private final List<TIMGroupTipsElemGroupInfo> mGroupInfoList;

    TIMGroupTipsElem(TIMGroupTipsType tipsType, List<String> userList, List<TIMGroupTipsElemGroupInfo> groupInfoList) {
        type = TIMElemType.GroupTips;
        mTipsType = tipsType;
        mUserList = Collections.unmodifiableList(new ArrayList<>(userList));
        mGroupInfoList = Collections.unmodifiableList(new ArrayList<>(groupInfoList));
    }

    public TIMGroupTipsType getTipsType() {
        return mTipsType;
    }

    public List<String> getUserList() {
        return mUserList;
    }

    public List<TIMGroupTipsElemGroupInfo> getGroupInfoList() {
        return mGroupInfoList;
    }
}
