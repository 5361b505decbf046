/*
 * Stand-in for the Tencent IM SDK's TIMGroupTipsElemGroupInfo (com.tencent): one changed group field of a
 * ModifyGroupInfo tips, and its new value. Written from the app's callers (ChatNewActivity,
 * IMIndexFragment).
 */
package com.tencent;

public class TIMGroupTipsElemGroupInfo {
    private final TIMGroupTipsGroupInfoType mType;
    private final String mContent;

    TIMGroupTipsElemGroupInfo(TIMGroupTipsGroupInfoType type, String content) {
        mType = type;
        mContent = content;
    }

    public TIMGroupTipsGroupInfoType getType() {
        return mType;
    }

    public String getContent() {
        return mContent;
    }
}
