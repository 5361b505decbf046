/*
 * Lazily created singleton that wraps setup, storage, login and logout for the TIM SDK. It tracks
 * three flags: whether init ran, whether the last login succeeded, and the connection state
 * reported by the connection listener. init must run once with a Context before storage or login;
 * it sets up logging, initializes the SDK with the IMConstants app ID and account type, installs
 * the connection listener and creates the IM cache directories. Login builds a TIMUser from those
 * same constants and retries when kicked off by another login. Logout clears the login flag, the
 * MessageEvent singleton and the proxy's data.
 */
package com.evtetec.smarthome.im;

import android.content.Context;
import android.io.FileUtils;
import android.util.Log;

import com.evtetec.smarthome.im.event.MessageEvent;
import com.tencent.TIMCallBack;
import com.tencent.TIMConnListener;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.TIMMessageListener;
import com.tencent.TIMRefreshListener;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.imcore.ERROR_CODE;

public class IMSdkHelper {
    private static final String TAG = "smart_home_new";
    private static IMSdkHelper instance = null;

    /**
     * Checks, then locks on the TAG string and checks again before creating the instance.
     */
    public static IMSdkHelper getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new IMSdkHelper();
                }
            }
        }
        return instance;
    }

    /**
     * All three flags start false until init, login or the connection listener sets them.
     */
    private IMSdkHelper() {
        mSDKInited = false;
        mIsImLogined = false;
        mIsConnnected = false;
    }

    private boolean mSDKInited;
    private Context mContext;
    private boolean mIsImLogined;
    /**
     * Written from the SDK connection callbacks and read by isConnected.
     */
    private boolean mIsConnnected;


    /**
     * Synchronized, so concurrent first calls do not both run initTIMSDK. Later calls ignore their
     * context, and every call returns true.
     */
    synchronized public boolean init(Context context) {
        Log.d(TAG, "mSDKInited=" + mSDKInited);
        if (!mSDKInited) {
            mContext = context;
            initTIMSDK();
            mSDKInited = true;
        }
        return true;
    }

    public boolean isConnected() {
        return mIsConnnected;
    }

    /**
     * 初始化IM SDK
     */
    private void initTIMSDK() {
        Log.d(TAG, "init tim sdk");
        // TIMManager日志配置
        TIMManager.getInstance().setLogPrintEnable(true);
        TIMManager.getInstance().setLogLevel(TIMLogLevel.DEBUG);

        TIMManager.getInstance().setEnv(0);
        // 初始化IM SDK
        TIMManager.getInstance().init(mContext, IMConstants.SDK_APPID, String.valueOf(IMConstants.ACCOUNT_TYPE));
        // 设置连接状态监听器
        setConnStatusListener();

        // Relative paths from IMConstants.file, created after the SDK itself is initialized.
        FileUtils.mkdirs(IMConstants.file.th_img_cache_dir);
        FileUtils.mkdirs(IMConstants.file.org_img_cache_dir);
        FileUtils.mkdirs(IMConstants.file.file_dir);
        FileUtils.mkdirs(IMConstants.file.imag_dir);
        FileUtils.mkdirs(IMConstants.file.vedio_dir);
        Log.d(TAG, "init tim sdk finish");
    }

    /**
     * Builds the same TIMUser that login does and opens local storage for that identity; the
     * result arrives through cb.
     */
    public void initOfflineLocalStorage(String username, String userSig, TIMCallBack cb) {
        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(IMConstants.ACCOUNT_TYPE));
        user.setAppIdAt3rd(String.valueOf(IMConstants.SDK_APPID));
        user.setIdentifier(username);

        TIMManager.getInstance().initStorage(IMConstants.SDK_APPID, user, userSig, cb);
    }

    public void setLocalCacheDataRefreshListener(TIMRefreshListener refreshListener) {
        TIMManager.getInstance().setRefreshListener(refreshListener);
    }

    /**
     * Keeps mIsConnnected in step with the SDK: true on connect, false on disconnect. Wi-Fi
     * authentication requests are ignored.
     */
    private void setConnStatusListener() {
        TIMManager.getInstance().setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                Log.e(TAG, "connected");
                mIsConnnected = true;
            }

            @Override
            public void onDisconnected(int code, String desc) {
                Log.e(TAG, "disconnected");
                mIsConnnected = false;
            }

            @Override
            public void onWifiNeedAuth(String name) {

            }
        });
    }

    public void addMessageListener(TIMMessageListener msgListener) {
        TIMManager.getInstance().addMessageListener(msgListener);
    }

    /**
     * Pass the same listener instance that was added, or it stays registered.
     */
    public void removeMessageListener(TIMMessageListener msgListener) {
        TIMManager.getInstance().removeMessageListener(msgListener);
    }

    /**
     * Not installed by init, so callers must invoke it separately. A forced offline is only
     * logged, and signature expiry triggers nothing.
     */
    public void setForceOffLineListener() {
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                String warnText = "IM: onForceOffline";
                Log.e(TAG, warnText);
            }
            @Override
            public void onUserSigExpired() {
            }
        });
    }


    /**
     * On the kicked-off error it calls itself again with the same arguments and does not invoke
     * the callback for that error. Any other error reaches the callback with the message only,
     * since the code is dropped. A null callback is allowed.
     */
    public void loginToIMServer(final IMProxy imUserInfoManager, final String username, final String userSig, final IMLoginCallback callback) {
        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(IMConstants.ACCOUNT_TYPE));
        user.setAppIdAt3rd(String.valueOf(IMConstants.SDK_APPID));
        user.setIdentifier(username);

        try {
            TIMManager.getInstance().login(
                    IMConstants.SDK_APPID,
                    user,
                    userSig,//用户帐号签名
                    new TIMCallBack() {
                        @Override
                        public void onSuccess() {//登录成功
                            mIsImLogined = true;
                            if (null != callback) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {//登录失败
                            mIsImLogined = false;
                            if (code == ERROR_CODE.ERR_LOGIN_KICKED_OFF_BY_OTHER.swigValue()) {
                                loginToIMServer(imUserInfoManager, username, userSig, callback);
                            } else {
                                if (null != callback) {
                                    callback.onError(msg);
                                }
                            }
                        }
                    });

        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
    }

    /**
     * Clears the flag before the SDK logout, then destroys the MessageEvent singleton and the
     * proxy data; imUserInfoManager must not be null.
     */
    public void logout(IMProxy imUserInfoManager) {
        mIsImLogined = false;
        TIMManager.getInstance().logout();
        MessageEvent.getInstance().destory();
        imUserInfoManager.clearData();
    }

    public String getLoginUser() {
        return TIMManager.getInstance().getLoginUser();
    }

    /**
     * Reflects the last login result or logout, not the current connection; use isConnected for
     * that.
     */
    public boolean isLogined() {
        return mIsImLogined;
    }

    public boolean isInit() {
        return mSDKInited;
    }

    /**
     * Login result; onError receives only the SDK message text.
     */
    public interface IMLoginCallback {
        void onSuccess();
        void onError(String errMsg);
    }
}
