/*
 * Keeps key-value session data in two layers: a static in-memory map, and a private
 * SharedPreferences file named app_session that holds each value as Gson JSON. Writes commit to
 * the file first and update the maps only if the commit succeeds. Reads check memory first and
 * fall back to parsing the file, which needs a TypeToken registered in sessionTypeMap for the
 * requested class. A second map can keep the value a write replaced; it is never written to the
 * file. Writes, removals and clears are skipped entirely while E.sAppContext is null.
 */
package com.smarthome.common;

import android.assist.Assert;
import android.content.Context;
import android.content.SharedPreferences;
import android.framework.E;
import android.log.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarthome.common.entity.LoginEntity;

import java.util.HashMap;

public class SuperSession {

    private static final String TAG = "SuperSession";

    // session file -> app_session
    private final static String APP_SESSION = "app_session";

    // SuperSession map -> { key : value }
    protected static HashMap<String, Object> sessionCacheMap = new HashMap<String, Object>();

    // SuperSession map 用于存储被覆盖前的旧数据
    private static HashMap<String, Object> expireSessionCacheMap = new HashMap<String, Object>();

    /**
     * A class must be registered here before getAppSessionByKey can rebuild it from the file's
     * JSON; the static block registers LoginEntity only.
     */
    protected static HashMap<Class<?>, TypeToken<?>> sessionTypeMap = new HashMap<Class<?>, TypeToken<?>>();

    static {
        sessionTypeMap.put(LoginEntity.class, new TypeToken<LoginEntity>() {
        });
    }

    /**
     * Returns the cached object if the key is in memory; otherwise it parses the stored JSON with
     * the type registered for clazz. A value found in the file is not copied back into memory, so
     * each such read parses again. The result is null for an empty key, a missing entry or a parse
     * failure, and the file is not consulted when clazz or the context is null.
     */
    public static <V, Z> V getAppSessionByKey(String key, Class<Z> clazz) {

        V v = null;
        if (Assert.notEmpty(key) && sessionCacheMap != null) {
            // 尝试从Map中获取
            if (sessionCacheMap.containsKey(key)) {
                try {
                    // The cast is unchecked under erasure, so a wrong V surfaces as a
                    // ClassCastException at the caller's assignment, not inside this try.
                    v = (V) sessionCacheMap.get(key);
                } catch (Exception e) {
                    Log.e(TAG, e);
                }
            }

            // 尝试从sharePreference获取
            if (v == null && E.sAppContext != null && clazz != null) {
                SharedPreferences sp = E.sAppContext.getSharedPreferences(APP_SESSION, Context.MODE_PRIVATE);
                // A missing key reads as the empty default, and only a non-empty string is handed
                // to Gson.
                String session = sp.getString(key, "");
                if (Assert.notEmpty(session)) {
                    Gson gson = new Gson();
                    try {
                        v = gson.fromJson(session, sessionTypeMap.get(clazz).getType());
                    } catch (Exception e) {
                        Log.e(TAG, e);
                    }
                }
            }
        }
        return v;
    }

    /**
     * 获取之前被覆盖的旧APPSession
     *
     * @param key
     * @param clazz
     * @param <V>
     * @param <Z>
     * @return
     */
    public static <V, Z> V getExpireAppSessionByKey(String key, Class<Z> clazz) {

        V v = null;
        if (Assert.notEmpty(key) && expireSessionCacheMap != null) {

            if (expireSessionCacheMap.containsKey(key)) {
                try {
                    v = (V) expireSessionCacheMap.get(key);
                } catch (Exception e) {
                    Log.e(TAG, e);
                }
            }
        }
        return v;
    }

    /**
     * The default overwrite keeps no copy of the replaced value.
     */
    public static <V> void setAppSessionByKey(String key, V v) {
        setAppSessionByKey(key, v, false);
    }

    /**
     * 存放Session 注意isCacheExpire参数 - 决定是否缓存旧的SessionObj对象
     *
     * @param key
     * @param v
     * @param isCacheExpire
     * @param <V>
     */
    public static <V> void setAppSessionByKey(String key, V v, boolean isCacheExpire) {

        if (E.sAppContext != null) {

            SharedPreferences sp = E.sAppContext.getSharedPreferences(APP_SESSION, Context.MODE_PRIVATE);
            // commit writes synchronously and reports success. A null value is stored as an empty
            // string instead of removing the key, and Gson captures the object's fields as they
            // are at this moment.
            boolean result = sp.edit().putString(key, v != null ? new Gson().toJson(v) : "").commit();

            if (result && sessionCacheMap != null) {

                // Only a non-null previous value is copied. For example, writing A and then B with
                // isCacheExpire true leaves A in the expire map and B in memory; writing to a key
                // with no previous value leaves any earlier expire entry untouched.
                if (isCacheExpire && sessionCacheMap.get(key) != null) {
                    expireSessionCacheMap.put(key, sessionCacheMap.get(key));
                }
                // The map holds the object reference itself, so later changes to that object show
                // up in memory reads but reach the file only when it is written again.
                sessionCacheMap.put(key, v);
            }
        }
    }

    public static void removeAppSessionByKey(String key) {
        removeAppSessionByKey(key, false);
    }

    /**
     * 移除Session，参数isRemoveCacheExpire表示是否同步移除expireSessionCacheMap中的缓存数据
     *
     * @param key
     * @param isRemoveCacheExpire
     */
    public static void removeAppSessionByKey(String key, boolean isRemoveCacheExpire) {
        // Deletes the key from the file, then from memory only if the commit succeeded. The expire
        // copy is removed too only when isRemoveCacheExpire is true.
        if (E.sAppContext != null) {
            SharedPreferences sp = E.sAppContext.getSharedPreferences(APP_SESSION, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            e.remove(key);
            boolean succ = e.commit();
            if (succ) {
                sessionCacheMap.remove(key);
                if (isRemoveCacheExpire) {
                    expireSessionCacheMap.remove(key);
                }
            }
        }
    }

    /**
     * Works on memory only and needs no context, since expire values never go to the file.
     */
    public static void removeExpireAppSessionByKey(String key) {
        expireSessionCacheMap.remove(key);
    }

    /**
     * 清除Session
     */
    public static void clearAppSession() {
        // Clears every key in the app_session file, and empties both maps only after that commit
        // succeeds.
        if (E.sAppContext != null) {
            SharedPreferences sp = E.sAppContext.getSharedPreferences(APP_SESSION, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            e.clear();
            boolean succ = e.commit();
            if (succ) {
                sessionCacheMap.clear();
                expireSessionCacheMap.clear();
            }
        }
    }

    /**
     * 从文件中获取用户信息判断是否登录
     *
     * @return true -> 已经登录
     */
    public static boolean isLogined() {
        // Returns true only when a LoginEntity is found under USER_INFO, in memory or in the file,
        // and PersistenceUtils also holds a non-empty account and password. Either one alone gives
        // false.
        boolean result = false;
        //在成功登录后即保存该值
        LoginEntity entity = SuperSession.getAppSessionByKey(AppSessionConstant.USER_INFO, LoginEntity.class);
        if (entity != null) {
            LoginEntity.LoginInfo loginInfo = LoginEntity.LoginInfo.obtainLoginInfo();
            if (loginInfo != null && Assert.notEmpty(loginInfo.account) && Assert.notEmpty(loginInfo.password)) {
                result = true;
            }
        }
        return result;
    }
}
