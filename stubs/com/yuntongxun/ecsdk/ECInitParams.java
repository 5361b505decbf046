/*
 * Stand-in for the Yuntongxun VoIP SDK's ECInitParams (com.yuntongxun.ecsdk): the login parameters, kept
 * in a map. validate() needs an account, a password, an app key and a token for password login, and a
 * login mode. Written from the app's callers (VoipClient).
 */
package com.yuntongxun.ecsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Setters store their values untyped in one map, which getInitParams hands out as is. validate
 * counts a key as missing when its value is not a String or has zero length.
 */
public class ECInitParams {
    private static final String KEY_USERID = "userid";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_APPKEY = "appkey";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_AUTHTYPE = "authtype";
    private static final String KEY_MODE = "mode";

    public enum LoginAuthType {
        /** 账号加密码登录 */
        PASSWORD_AUTH
    }

    public enum LoginMode {
        /** 强制登录，同一账号的其他登录被挤下 */
        FORCE_LOGIN
    }

    private final HashMap<String, Object> mInitParams = new HashMap<>();

    private ECInitParams() {
    }

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public void reset() {
        mInitParams.clear();
    }

    public void setUserid(String userid) {
        mInitParams.put(KEY_USERID, userid);
    }

    public void setPwd(String pwd) {
        mInitParams.put(KEY_PWD, pwd);
    }

    public void setAppKey(String appKey) {
        mInitParams.put(KEY_APPKEY, appKey);
    }

    public void setToken(String token) {
        mInitParams.put(KEY_TOKEN, token);
    }

    public void setAuthType(LoginAuthType authType) {
        mInitParams.put(KEY_AUTHTYPE, authType);
    }

    public void setMode(LoginMode mode) {
        mInitParams.put(KEY_MODE, mode);
    }

    public Map<String, Object> getInitParams() {
        return mInitParams;
    }

    public boolean validate() {
        if (isEmpty(KEY_USERID) || isEmpty(KEY_APPKEY) || isEmpty(KEY_TOKEN) || mInitParams.get(KEY_MODE) == null) {
            return false;
        }
        return mInitParams.get(KEY_AUTHTYPE) != LoginAuthType.PASSWORD_AUTH || !isEmpty(KEY_PWD);
    }

    String getUserid() {
        return (String) mInitParams.get(KEY_USERID);
    }

    /** 登录时留一份，调用方之后 reset/clear 不影响已登录的会话 */
    ECInitParams copy() {
        ECInitParams copy = new ECInitParams();
        copy.mInitParams.putAll(mInitParams);
        return copy;
    }

    private boolean isEmpty(String key) {
        Object value = mInitParams.get(key);
        return !(value instanceof String) || ((String) value).length() == 0;
    }
}
