/*
 * Keeps one process-wide WeChat API handle and uses it to pass incoming intents to a handler and
 * to share web pages. getInstance returns a lazily made singleton, and createWXAPI must run before
 * handleIntent or sendWebMessage do anything, since both return false while the handle is unset.
 * Each createWXAPI call replaces the handle with a new one, registered under the app id read from
 * the app config.
 */
package com.evtetec.smarthome.util;

import android.content.Context;
import android.content.Intent;
import android.framework.IRuntime;

import com.evtetec.smarthome.module.SmartHomeConfig;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信: the app's WeChat handle, registered with the app id of the settings (wx_appid). The answer
 * to a share comes back through WXEntryActivity.
 */
public class WeiXinHelper {

    private static WeiXinHelper sInstance;
    private IWXAPI mIWXAPI;

    /**
     * Synchronized so that two threads reaching the first call at once cannot each build their own
     * instance.
     */
    public static synchronized WeiXinHelper getInstance() {
        if (sInstance == null) {
            sInstance = new WeiXinHelper();
        }
        return sInstance;
    }

    public IWXAPI createWXAPI(Context context) {
        String appId = ((SmartHomeConfig) IRuntime.obtainAppConfig()).getWxAppid();
        mIWXAPI = WXAPIFactory.createWXAPI(context, appId);
        mIWXAPI.registerApp(appId);
        return mIWXAPI;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return mIWXAPI != null && mIWXAPI.handleIntent(intent, handler);
    }

    /**
     * 分享网页: to a chat, or to the timeline when toTimeline is true.
     */
    public boolean sendWebMessage(String url, String title, String desc, boolean toTimeline) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond clock as text becomes the request's transaction tag, so two shares
        // started in the same millisecond carry the same tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // False both when createWXAPI has not yet run and when sendReq rejects the request.
        return mIWXAPI != null && mIWXAPI.sendReq(req);
    }
}
