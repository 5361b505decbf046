/*
 * Stand-in for the Tencent IM SDK's TIMUserProfile (com.tencent): a user's profile as the in-process IM
 * cloud keeps it. Written from the app's callers (GroupInfoActivity, GroupMemberInfo, IMProxy's needs).
 */
package com.tencent;

public class TIMUserProfile {
    private final String mIdentifier;
    private final String mNickName;
    private final String mFaceUrl;

    TIMUserProfile(String identifier, String nickName, String faceUrl) {
        mIdentifier = identifier;
        mNickName = nickName != null ? nickName : "";
        mFaceUrl = faceUrl != null ? faceUrl : "";
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getFaceUrl() {
        return mFaceUrl;
    }
}
