/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): the app's handle on WeChat. Written
 * from the app's callers (WeiXinHelper, JSApiWebView).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    /** 注册到微信，成功返回 true */
    boolean registerApp(String appId);

    /** 把请求交给微信，交出去了返回 true */
    boolean sendReq(BaseReq req);

    /** 处理微信拉起本应用时带来的 Intent，其中有微信的请求或回应时返回 true */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
