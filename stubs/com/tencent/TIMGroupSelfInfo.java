/*
 * Stand-in for the Tencent IM SDK's TIMGroupSelfInfo (com.tencent): the logged-in user's membership of a
 * group, with the name card. Written from the app's callers (GroupInfoActivity).
 */
package com.tencent;

public class TIMGroupSelfInfo extends TIMGroupBasicSelfInfo {
    private final String mNameCard;

    TIMGroupSelfInfo(TIMGroupMemberRoleType role, TIMGroupReceiveMessageOpt recvMsgOption, String nameCard) {
        super(role, recvMsgOption);
        mNameCard = nameCard;
    }

    public String getNameCard() {
        return mNameCard;
    }
}
