package com.evtetec.smarthome.im.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evtetec.smarthome.im.IMConstants;

/**
 * 帐号登录服务(TLS)的设置: SdkAppId、AccountType 与应用版本。
 * IM 的用户签名由应用服务器签发(common.sp getIMUserSig), 所以这里只保存 TLS 所需的设置, 不做 TLS 登录。
 */
public class TLSHelper {
    private static final String TAG = "TLSHelper";
    private static TLSHelper instance = null;

    private Context mContext;
    private int mSdkAppId;
    private String mAccountType;
    private String mAppVer = "1.0";

    private TLSHelper() {
    }

    public static synchronized TLSHelper getInstance() {
        if (instance == null) {
            instance = new TLSHelper();
        }
        return instance;
    }

    /**
     * 保存应用上下文、SdkAppId、AccountType 与应用版本名
     */
    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mSdkAppId = IMConstants.SDK_APPID;
        mAccountType = String.valueOf(IMConstants.ACCOUNT_TYPE);
        try {
            String versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            if (versionName != null) {
                mAppVer = versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found: " + e.getMessage());
        }
        Log.d(TAG, "init tls sdkAppId " + mSdkAppId + " accountType " + mAccountType + " appVer " + mAppVer);
    }
}
