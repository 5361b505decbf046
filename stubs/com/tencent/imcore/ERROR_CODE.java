/*
 * Stand-in for the Tencent IM SDK core's error codes (com.tencent.imcore.ERROR_CODE): only the code the
 * app tests for, a login ended because the same account logged in elsewhere. Written from the app's
 * callers (IMSdkHelper).
 */
package com.tencent.imcore;

public enum ERROR_CODE {
    ERR_LOGIN_KICKED_OFF_BY_OTHER(6208);

    private final int mValue;

    ERROR_CODE(int value) {
        mValue = value;
    }

    public final int swigValue() {
        return mValue;
    }
}
