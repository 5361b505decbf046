/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). WeChat is a host app that is
 * not installed here, so the handle answers as it does when WeChat is absent: nothing is registered or
 * sent. An intent as WeChat sends it (the command type and result code in its extras) is handed to the
 * handler as WeChat's request or answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;

public final class WXAPIFactory {
    private static final String TAG = "WXAPIFactory";
    /** The extras of an intent from WeChat: the command type (as BaseReq.getType()) and the result code */
    static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new AbsentWXAPI(appId);
    }

    /** 微信未安装时的句柄 */
    private static final class AbsentWXAPI implements IWXAPI {
        private final String mAppId;

        AbsentWXAPI(String appId) {
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            Log.d(TAG, "registerApp " + appId + ": WeChat is not installed");
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.d(TAG, "sendReq type " + (req == null ? "null" : String.valueOf(req.getType()))
                    + " for " + mAppId + ": WeChat is not installed");
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only WeChat starts the app with a request or an answer (its command type and result
            // code in the extras); an intent without them carries neither.
            Bundle extras = intent != null ? intent.getExtras() : null;
            if (extras == null || handler == null || !extras.containsKey(EXTRA_COMMAND_TYPE)) {
                return false;
            }
            switch (extras.getInt(EXTRA_COMMAND_TYPE)) {
            case SendMessageToWX.Req.TYPE:
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = extras.getInt(EXTRA_ERR_CODE);
                handler.onResp(resp);
                return true;
            case ShowMessageFromWX.Req.TYPE:
                handler.onReq(new ShowMessageFromWX.Req());
                return true;
            default:
                return false;
            }
        }
    }
}
