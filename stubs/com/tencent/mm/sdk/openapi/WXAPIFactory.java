/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). WeChat is a host app that is
 * not installed here, so the handle answers as it does when WeChat is absent: nothing is registered or
 * sent, and no intent carries a WeChat request or answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {
    private static final String TAG = "WXAPIFactory";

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
        public boolean isWXAppInstalled() {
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
            // Only WeChat starts the app with a request or an answer; without it there is none.
            return false;
        }
    }
}
