/*
 * Stand-in for the Tencent IM SDK's TIMUser (com.tencent): the account a login or storage is for.
 * Written from the app's callers (IMSdkHelper).
 */
package com.tencent;

public class TIMUser {
    private String mAccountType = "";
    private String mAppIdAt3rd = "";
    private String mIdentifier = "";

    public void setAccountType(String accountType) {
        mAccountType = accountType;
    }

    public String getAccountType() {
        return mAccountType;
    }

    public void setAppIdAt3rd(String appIdAt3rd) {
        mAppIdAt3rd = appIdAt3rd;
    }

    public String getAppIdAt3rd() {
        return mAppIdAt3rd;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifier() {
        return mIdentifier;
    }
}
