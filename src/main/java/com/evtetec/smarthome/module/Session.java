/*
 * Holds app-wide login session logic on top of SuperSession: it checks for cached credentials,
 * starts and stops the online long connection, and tears a login down. Logout runs as a fixed
 * sequence. It records the logout for analytics, stops the online service and logs out of IM on a
 * background thread. It then clears saved login info, the session, URL parameters, cache files,
 * cookies and service tickets. forceLogin runs that teardown, then opens the login entry screen
 * and finishes the main activity; showLogoutInfo shows the kick-out notice only in the foreground
 * and records in isKick when it could not.
 */
package com.evtetec.smarthome.module;

import android.analytics.AnalyticsUtils;
import android.assist.Assert;
import android.assist.ThreadPoolManager;
import android.bus.EventBusUtils;
import android.content.Context;
import android.content.Intent;
import android.framework.E;
import android.framework.IRuntime;
import android.log.Log;
import android.math.MD5;
import android.network.cookie.CookieUtils;
import android.network.http.TokenUtils;
import android.network.http.URLBuilder;

import com.google.gson.reflect.TypeToken;
import com.evtetec.smarthome.context.AppClientService;
import com.evtetec.smarthome.entity.GetHomeAndMembersEntity;
import com.evtetec.smarthome.im.IMProxy;
import com.evtetec.smarthome.me.IMMessage;
import com.evtetec.smarthome.shell.LogoutInfoActivity;
import com.evtetec.smarthome.shell.MainManagerActivity;
import com.smarthome.common.Constants;
import com.smarthome.common.SuperSession;
import com.smarthome.common.entity.LoginEntity;
import com.smarthome.common.entity.UserHomeEntity;
import com.smarthome.common.voip.event.AppStateEvent;
import com.tencent.TIMManager;

import java.util.ArrayList;

/**
 * (应用间全局) 会话
 */
public final class Session extends SuperSession {

    private static final String TAG = "SuperSession";
    /**
     * Set true by showLogoutInfo when the notice was skipped because the app was in the
     * background, and false once it has been shown.
     */
    public static boolean isKick;
    static {
        // 注入 List<T> 类型的 Type
        sessionTypeMap.put(UserHomeEntity.class, new TypeToken<ArrayList<UserHomeEntity>>() {});
        // Both entries map an element class to its full ArrayList type token, because a Class
        // object alone cannot carry a list's generic element type.
        sessionTypeMap.put(GetHomeAndMembersEntity.HomeAndMembersMeta.class,
                new TypeToken<ArrayList<GetHomeAndMembersEntity.HomeAndMembersMeta>>() {});
    }
    /**用来保存当前用户的设备信息**/
    public static UserHomeEntity currUserHomeEntity;

    /**
     * True only when a "userInfo" LoginEntity is cached in the app session and
     * LoginInfo.obtainLoginInfo yields a non-empty account and a non-empty password; the cached
     * entity is only null-checked, and the credentials come from LoginInfo.
     */
    public static boolean isLogined() {
        // ↓ 获取登陆用户信息
        LoginEntity loginChache = Session.getAppSessionByKey("userInfo", LoginEntity.class);
        if(loginChache != null) {
            LoginEntity.LoginInfo info = LoginEntity.LoginInfo.obtainLoginInfo();
            return info != null && Assert.notEmpty(info.account) && Assert.notEmpty(info.password);
        }
        return false;
    }

    /** 启动 APP 用户长连接服务 */
    public static void startMEOnline() {
        AppClientService.subscribeOnline(); // 尝试订阅 APP 在线状态
        AppClientService.startAppClientServiceForground();
        //通知其它的activity
        EventBusUtils.post(new AppStateEvent(Constants.app_state.STATE.ONLINE,null));
    }

    /** 停止 APP 用户长连接服务 */
    public static void stopMEOnline() {
        // ↓ 取消订阅 APP 在线状态
        AppClientService.unsubscribeOnline();
        AppClientService.stopAppClientServiceForground();
        //通知其它的activity
        EventBusUtils.post(new AppStateEvent(Constants.app_state.STATE.OFFLINE,null));
    }

    /**通知其他的acitivity*/
    public static  void startMECall(){
        //通知其它的activity
        EventBusUtils.post(new AppStateEvent(Constants.app_state.STATE.USER_HOME_PULLED,null));
    }
    /**
     * 用于注销并抛删除密码事件
     */
    public static void onLogout() {
        //通知其它的activity
        EventBusUtils.post(new AppStateEvent(Constants.app_state.STATE.KIDE_OFF,null));
        // Posts the kicked-off state before the teardown and always clears the saved password;
        // onLogout(false) keeps it.
        onLogout(true);
    }

    public static void onLogout(final boolean needCleanPassword) {
        // Read before clearAppSession below, so the analytics logout still gets this user's name
        // and id; a missing entity is only logged.
        final LoginEntity loginEntity = Session.getAppSessionByKey("userInfo", LoginEntity.class);
        if(loginEntity != null) {
            AnalyticsUtils.logout(loginEntity.loginName, loginEntity.userId); // 记录登出 ID
        } else {
            Log.e(TAG, "LE: LoginEntity is null");
        }

        Session.stopMEOnline(); // 停止 ME 长连接

        /*
         * 注销 IM 账号
         */
        ThreadPoolManager.startSingleThread(new Runnable() {
            @Override
            public void run() {
                // These steps run on their own thread, so the clearing steps below go ahead
                // without waiting for the IM logout to finish.
                IMMessage.resetImStatus();  // 重置 IM 状态, 需要重新登录
                TIMManager.getInstance().logout();
                IMProxy.getInstance().clearData();
            }
        }, "THREAD_IM_LOGOUT");

        // Saved login info is dropped only when needCleanPassword is true; otherwise it is kept.
        if(needCleanPassword) {
            LoginEntity.LoginInfo.clearSessionInfo();   // 清除登陆缓存
        }
        Session.clearAppSession();                  // 清除全局会话
        // Removing the uid and token general parameters stops later URLs built by URLBuilder from
        // carrying the logged-out user's identity.
        URLBuilder.removeGeneralMeta("uid");        // 清除 UID 参数
        URLBuilder.removeGeneralMeta("token");      // 清除 Token 参数
        IRuntime.cleanCacheFiles();                 // 清除缓存文件
        CookieUtils.removeAllCookie();
        TokenUtils.clearServiceTicketHost();
    }

    /**
     * 强制下线
     */
    public static void forceLogin() {
        forceLogin(true, false);
    }

    /**
     * 下线
     * @param needCleanPassword 是否需要清除本地保存的密码
     */
    public static void forceLogin(boolean needCleanPassword) {
        forceLogin(needCleanPassword, false);
    }

    /**
     * 下线
     * @param needCleanPassword 是否需要清除本地保存的密码
     */
    public static void forceLogin(boolean needCleanPassword, boolean isShowInfo) {

        // The full teardown runs before any screen change; needCleanPassword is passed through,
        // while isShowInfo only reaches the login intent.
        Session.onLogout(needCleanPassword);

        // 启动登陆页
        if (E.sAppContext != null) {
            Session.showLoginActivity(E.sAppContext, isShowInfo);
        }

        // 清除其他页面
        if (E.sMainActivity != null) {
            ((MainManagerActivity) E.sMainActivity).clearActivityTop();
            // 销毁首页
            if (E.sMainActivity != null && !E.sMainActivity.isFinishing()) {
                // This point comes after clearActivityTop, which needs E.sMainActivity to be a
                // MainManagerActivity, or the cast above throws.
                E.sMainActivity.finish();
            }
            E.sMainActivity = null;
        }

    }

    /**
     * 显示登陆页面
     */
    public static void showLoginActivity(Context context) {
        showLoginActivity(context, false);
    }

    public static void showLoginActivity(Context context, boolean isShowInfo) {
        if (context != null) {
            Intent intent = new Intent("com.evtetec.smarthome.ENTRY_LAUNCHER");
            // NEW_TASK lets the start work from a context that is not an activity, and SINGLE_TOP
            // with REORDER_TO_FRONT reuses an existing login entry instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // is_force_login is always true from here; is_show_login_info carries the caller's
            // flag, which is false from the one-argument overload.
            intent.putExtra("is_force_login", true);
            intent.putExtra("is_show_login_info", isShowInfo);
            context.startActivity(intent);
        }
    }


    /**
     * 加密密码
     */
    public static String encryptPassword(String password) {
        return MD5.encrypt(password);
    }

    /**
     * 注销, 弹出提示页
     */
    public static void showLogoutInfo() {
        showLogoutInfo(null);
    }

    public static void showLogoutInfo(String msg) {
        if (E.sAppContext != null) {
            // 被踢需要判断是否前台运行, 后台运行不显示提示页
            if(IRuntime.isRunningForeground()) {
                Log.d(TAG, "## App is Running Foreground");
                Intent logoutIntent = new Intent(E.sAppContext, LogoutInfoActivity.class);
                // 设置提示内容
                if(Assert.notEmpty(msg)) {
                    // A null or empty msg adds no dialog_msg extra; for example, showLogoutInfo()
                    // passes null.
                    logoutIntent.putExtra("dialog_msg", msg);
                }
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                E.sAppContext.startActivity(logoutIntent);
                isKick = false;
            } else {
                // No screen is started from the background; isKick stays true until a later
                // foreground call shows the notice.
                isKick = true;
                Log.d(TAG, "## Running background to logout");
            }
        } else {
            Log.d(TAG, "## E.sAppContext is null");
        }
    }

}
