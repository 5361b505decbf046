/*
 * Stand-in for the Yuntongxun VoIP SDK's ECError (com.yuntongxun.ecsdk): the code and text of an SDK
 * result. Written from the app's callers (VoipClient).
 */
package com.yuntongxun.ecsdk;

public class ECError {
    /** 成功 */
    public static final int SUCCESS = 200;
    /** 参数不全或有误 */
    public static final int ERROR_PARAMS = 400;
    /** SDK 未初始化 */
    public static final int ERROR_NOT_INITIALIZED = 520;

    public final int errorCode;
    public final String errorMsg;

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMsg;
    }
}
