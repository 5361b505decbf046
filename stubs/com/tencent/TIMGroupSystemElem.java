/*
 * Stand-in for the Tencent IM SDK's TIMGroupSystemElem (com.tencent): a group system element, sent to one
 * user about a group (the group was deleted, the user was kicked, quit, ...). Written from the app's
 * callers (IMIndexFragment).
 */
package com.tencent;

public class TIMGroupSystemElem extends TIMElem {
    private final TIMGroupSystemElemType mSubtype;
    private final String mGroupId;

    TIMGroupSystemElem(TIMGroupSystemElemType subtype, String groupId) {
        type = TIMElemType.GroupSystem;
        mSubtype = subtype;
        mGroupId = groupId;
    }

    public TIMGroupSystemElemType getSubtype() {
        return mSubtype;
    }

    public String getGroupId() {
        return mGroupId;
    }
}
