/*
 * Stand-in for the Yuntongxun VoIP SDK's ECDevice (com.yuntongxun.ecsdk): initialisation, login state and
 * the managers. The VoIP cloud is not here: login succeeds with any complete set of credentials
 * (ECInitParams.validate) and the account given is then online in this process. All callbacks come on
 * the SDK's own callback thread, as the app expects (it waits under a lock for them).
 *
 * callIn(...) is the entry point of the calling side (the door-station stand-in): it rings the online
 * account, handing the app the call through the PendingIntent set with setPendingIntent (or, without one,
 * a broadcast to the app's ECNotifyReceiver), with the extras the app reads: com.ccp.phone.caller,
 * com.ccp.phone.callId, com.ccp.phone.call_type and com.ccp.phone.remote. hangUpByCaller(callId) ends it
 * from the calling side. Written from the app's callers (VoipClient, VoipCall, VoipSettingHelper).
 */
package com.yuntongxun.ecsdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * All SDK state sits in static fields, and the class lock guards their updates. initial creates
 * the call and setup managers once and marks the SDK ready. login stores only a copy of valid
 * parameters, and isOnline, getUserState and callIn read that copy to decide who is online. Every
 * listener runs later, on one daemon thread, in the order its task was queued, and never on the
 * caller's thread. The login task reads sConnectListener only when it runs, so a listener set just
 * after login may still hear the result. unInitial and logout end every open call and tell each
 * caller reason 0. callIn rejects its call with 404 when the PendingIntent was cancelled.
 */
public final class ECDevice {
    private static final String TAG = "ECDevice";

    private static final String EXTRA_CALLER = "com.ccp.phone.caller";
    private static final String EXTRA_CALL_ID = "com.ccp.phone.callId";
    private static final String EXTRA_CALL_TYPE = "com.ccp.phone.call_type";
    private static final String EXTRA_REMOTE = "com.ccp.phone.remote";

    public enum ECConnectState {
        CONNECT_FAILED,
        CONNECT_SUCCESS
    }

    public enum ECDeviceState {
        ONLINE,
        OFFLINE
    }

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);

        void onConnectState(ECConnectState state, ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public interface OnGetUserStateListener {
        /** account 是否在线 */
        void onGetUserState(String account, boolean online);
    }

    private static final ExecutorService sCallbackThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ECSDK-callback");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static Context sContext;
    private static volatile boolean sInitialized;
    private static volatile ECInitParams sLoginParams;
    private static volatile PendingIntent sPendingIntent;
    private static volatile OnECDeviceConnectListener sConnectListener;
    private static ECVoIPCallManager sCallManager;
    private static ECVoIPSetupManager sSetupManager;

    private ECDevice() {
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void initial(final Context context, final InitListener listener) {
        if (context == null) {
            callback(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(new IllegalArgumentException("context is null"));
                    }
                }
            });
            return;
        }
        synchronized (ECDevice.class) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (sCallManager == null) {
                sCallManager = new ECVoIPCallManager();
                sSetupManager = new ECVoIPSetupManager();
            }
            sInitialized = true;
        }
        try {
            sContext.startService(new Intent(sContext, ECClientService.class));
        } catch (RuntimeException e) {
            // The core service only hosts the foreground notification; calls work without it.
            Log.w(TAG, "core service not started: " + e);
        }
        callback(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitialized();
                }
            }
        });
    }

    public static void unInitial() {
        ECVoIPCallManager calls;
        synchronized (ECDevice.class) {
            calls = sCallManager;
            sInitialized = false;
            sLoginParams = null;
            sCallManager = null;
            sSetupManager = null;
            sConnectListener = null;
            sPendingIntent = null;
        }
        if (calls != null) {
            calls.endAll();
        }
    }

    public static void setPendingIntent(PendingIntent pendingIntent) {
        sPendingIntent = pendingIntent;
    }

    public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        sConnectListener = listener;
    }

    public static synchronized ECVoIPCallManager getECVoIPCallManager() {
        return sInitialized ? sCallManager : null;
    }

    public static synchronized ECVoIPSetupManager getECVoIPSetupManager() {
        return sInitialized ? sSetupManager : null;
    }

    public static void login(ECInitParams params) {
        final ECError error;
        if (!sInitialized) {
            error = new ECError(ECError.ERROR_NOT_INITIALIZED, "sdk not initialized");
        } else if (params == null || !params.validate()) {
            error = new ECError(ECError.ERROR_PARAMS, "login params incomplete");
        } else {
            error = null;
            sLoginParams = params.copy();
        }
        callback(new Runnable() {
            @Override
            public void run() {
                OnECDeviceConnectListener listener = sConnectListener;
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.onConnect();
                    listener.onConnectState(ECConnectState.CONNECT_SUCCESS, new ECError(ECError.SUCCESS, ""));
                } else {
                    listener.onConnectState(ECConnectState.CONNECT_FAILED, error);
                }
            }
        });
    }

    public static void logout(final OnLogoutListener listener) {
        ECVoIPCallManager calls;
        synchronized (ECDevice.class) {
            calls = sCallManager;
            sLoginParams = null;
        }
        if (calls != null) {
            calls.endAll();
        }
        callback(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLogout();
                }
            }
        });
    }

    public static ECDeviceState getECDeviceOnlineState() {
        return isOnline() ? ECDeviceState.ONLINE : ECDeviceState.OFFLINE;
    }

    /** 查询账号是否在线（本进程里只有已登录的账号在线） */
    public static void getUserState(final String account, final OnGetUserStateListener listener) {
        final ECInitParams params = sLoginParams;
        callback(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetUserState(account, params != null && sInitialized
                            && account != null && account.equals(params.getUserid()));
                }
            }
        });
    }

    // ------------------------------------------------------------------ the calling side

    /**
     * 主叫方（门口机替身）呼叫 callee：callee 是本进程已登录的账号时响铃并返回通话 ID，否则返回 null。
     *
     * @param caller   主叫 VoIP 账号
     * @param callee   被叫 VoIP 账号
     * @param type     呼叫类型
     * @param remote   随呼叫带给被叫的附加信息（如 "tel=..."、"nickname=..."）
     * @param listener 主叫方听被叫的接听、DTMF 与挂断
     */
    public static String callIn(String caller, String callee, ECVoIPCallManager.CallType type, String[] remote,
                                ECVoIPCallManager.CallerListener listener) {
        final Context context;
        final ECVoIPCallManager calls;
        final PendingIntent pendingIntent;
        synchronized (ECDevice.class) {
            ECInitParams params = sLoginParams;
            if (!sInitialized || params == null || callee == null || !callee.equals(params.getUserid())) {
                return null;
            }
            context = sContext;
            calls = sCallManager;
            pendingIntent = sPendingIntent;
        }
        final String callId = ECVoIPCallManager.newCallId();
        calls.addIncoming(callId, listener);
        final Intent call = new Intent();
        call.putExtra(EXTRA_CALLER, caller);
        call.putExtra(EXTRA_CALL_ID, callId);
        call.putExtra(EXTRA_CALL_TYPE, type);
        call.putExtra(EXTRA_REMOTE, remote != null ? remote.clone() : new String[0]);
        callback(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pendingIntent != null) {
                        pendingIntent.send(context, 0, call);
                    } else {
                        call.setAction(ECNotifyReceiver.ACTION_VOIP_CALL_IN);
                        call.setPackage(context.getPackageName());
                        context.sendBroadcast(call);
                    }
                } catch (PendingIntent.CanceledException e) {
                    Log.w(TAG, "call " + callId + " not delivered: " + e);
                    calls.rejectCall(callId, ECVoIPCallManager.REASON_NOT_FOUND);
                }
            }
        });
        return callId;
    }

    /** 主叫方挂断 callId；没有这通电话时返回 false */
    public static boolean hangUpByCaller(String callId) {
        ECVoIPCallManager calls;
        synchronized (ECDevice.class) {
            calls = sCallManager;
        }
        return calls != null && calls.hangUpByCaller(callId);
    }

    // ------------------------------------------------------------------ inside the SDK

    static boolean isOnline() {
        return sInitialized && sLoginParams != null;
    }

    /** 在 SDK 回调线程上执行 */
    static void callback(Runnable runnable) {
        sCallbackThread.execute(runnable);
    }
}
