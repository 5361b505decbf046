/*
 * Stand-in for the Tencent IM SDK's TIMGroupBasicSelfInfo (com.tencent): the logged-in user's role and
 * message option in a group. Written from the app's callers (GroupInfoActivity, PushUtil).
 */
package com.tencent;

public class TIMGroupBasicSelfInfo {
    private final TIMGroupMemberRoleType mRole;
    private final TIMGroupReceiveMessageOpt mRecvMsgOption;

    TIMGroupBasicSelfInfo(TIMGroupMemberRoleType role, TIMGroupReceiveMessageOpt recvMsgOption) {
        mRole = role;
        mRecvMsgOption = recvMsgOption;
    }

    public TIMGroupMemberRoleType getRole() {
        return mRole;
    }

    public TIMGroupReceiveMessageOpt getRecvMsgOption() {
        return mRecvMsgOption;
    }
}
