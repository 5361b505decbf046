/*
 * Stand-in for the Yuntongxun VoIP SDK's VoIPCallUserInfo (com.yuntongxun.ecsdk): the name and number the
 * local user shows to the other side of a call. Written from the app's callers (VoipSettingHelper).
 */
package com.yuntongxun.ecsdk;

public class VoIPCallUserInfo {
    /** 本地通话不向对方显示资料，不保存 */
    public void setNickName(String nickName) {
    }

    public void setPhoneNumber(String phoneNumber) {
    }
}
