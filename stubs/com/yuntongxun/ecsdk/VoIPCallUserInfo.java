/*
 * Stand-in for the Yuntongxun VoIP SDK's VoIPCallUserInfo (com.yuntongxun.ecsdk): the name and number the
 * local user shows to the other side of a call. Written from the app's callers (VoipSettingHelper).
 */
package com.yuntongxun.ecsdk;

public class VoIPCallUserInfo {
    private String mNickName;
    private String mPhoneNumber;

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    String getNickName() {
        return mNickName;
    }

    String getPhoneNumber() {
        return mPhoneNumber;
    }
}
