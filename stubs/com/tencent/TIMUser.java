/*
 * Stand-in for the Tencent IM SDK's TIMUser (com.tencent): the account a login or storage is for.
 * Written from the app's callers (IMSdkHelper).
 */
package com.tencent;

public class TIMUser {
    private String mIdentifier = "";

    /** 本地云只按 identifier 认用户，账号类型不用 */
    public void setAccountType(String accountType) {
    }

    /** 本地云只有一个应用，不用 */
    public void setAppIdAt3rd(String appIdAt3rd) {
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifier() {
        return mIdentifier;
    }
}
