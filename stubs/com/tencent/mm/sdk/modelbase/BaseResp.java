/*
 * Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase): WeChat's answer to a request.
 * Written from the app's callers; with WeChat absent no answer is ever made.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 结果码 */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    /** ErrCode 中的一个值 */
    public int errCode;

    /** 所回应请求的类型，同 BaseReq.getType() */
    public abstract int getType();
}
