/*
 * Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase): a request between the app and
 * WeChat. Written from the app's callers; WeChat itself is not installed here.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** 请求类型（2 发送消息，4 从微信显示消息，5 支付） */
    public abstract int getType();
}
