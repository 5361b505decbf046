package com.evtetec.smarthome.im.utils;

import android.content.Context;

/**
 * 帐号登录服务(TLS)。
 * IM 的用户签名由应用服务器签发(common.sp getIMUserSig), 所以这里不做 TLS 登录, 也无需保存设置。
 */
public class TLSHelper {
    private static TLSHelper instance = null;

    private TLSHelper() {
    }

    public static synchronized TLSHelper getInstance() {
        if (instance == null) {
            instance = new TLSHelper();
        }
        return instance;
    }

    /**
     * 应用启动时调用; 签名由应用服务器签发, 这里没有要初始化的
     */
    public void init(Context context) {
    }
}
