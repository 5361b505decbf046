/*
 * Stand-in for the Tencent IM SDK's TIMManager (com.tencent): the IM client of this process. The IM cloud
 * is not here: users, profiles, groups, members and messages are kept in memory by IMLocalServer. login
 * checks the user signature against what the app server issued (IMLocalServer.setUserSigVerifier, set
 * by the app server stand-in); new messages and group tips for the logged-in user go to its listeners;
 * a message for the user last logged in here, while nobody is, goes to the offline push listener; a login
 * of the same user elsewhere (IMLocalServer.loginElsewhere) ends this one (kickOff). All
 * callbacks come on the main thread. Written from the app's callers (IMSdkHelper, App, GroupEvent,
 * MessageEvent, MainActivity, ChatNewActivity, IMIndexFragment, Session).
 */
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final String TAG = "imsdk.TIMManager";
    private static final TIMManager sInstance = new TIMManager();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<TIMMessageListener> mMessageListeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> mConversations = new HashMap<>();

    private volatile boolean mInited;
    private int mSdkAppId;
    private boolean mLogPrintEnable = true;
    private int mEnv;

    private volatile TIMConnListener mConnListener;
    private volatile TIMRefreshListener mRefreshListener;
    private volatile TIMUserStatusListener mUserStatusListener;
    private volatile TIMGroupEventListener mGroupEventListener;
    private volatile TIMOfflinePushListener mOfflinePushListener;
    private volatile TIMGroupSettings mGroupSettings = new TIMGroupSettings();
    private volatile boolean mGroupInfoStorage;

    /** 已登录用户 */
    private volatile String mLoginUser;
    /** 本地存储所属用户（initStorage 或登录后） */
    private volatile String mStorageUser;
    /** 最近在本机登录过的用户，收离线推送 */
    private volatile String mLastLoginUser;
    /** 还没回调的登录 */
    private volatile Object mPendingLogin;
    /** 回调前被另一台设备的登录踢掉的登录 */
    private volatile Object mKickedLogin;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return sInstance;
    }

    public void setLogPrintEnable(boolean enable) {
        mLogPrintEnable = enable;
    }

    /** 只有 DEBUG 一级：开着日志就全打 */
    public void setLogLevel(TIMLogLevel level) {
    }

    /** 0 正式环境，1 测试环境（本进程内的云只有一个） */
    public void setEnv(int env) {
        // The environment only shows up in the init log line in this stub, while the real SDK uses
        // it to choose between its test and production servers.
        mEnv = env;
    }

    /**
     * In this stub the context is not used and init only records the app ID and the inited flag,
     * while the real SDK needs the context to set itself up.
     */
    public void init(Context context, int sdkAppId, String accountType) {
        mSdkAppId = sdkAppId;
        mInited = true;
        log("init sdkAppId " + sdkAppId + " accountType " + accountType + " env " + mEnv);
    }

    public void setConnectionListener(TIMConnListener listener) {
        mConnListener = listener;
    }

    public void setRefreshListener(TIMRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        mUserStatusListener = listener;
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        mOfflinePushListener = listener;
    }

    public void setGroupEventListener(TIMGroupEventListener listener) {
        mGroupEventListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !mMessageListeners.contains(listener)) {
            mMessageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        mMessageListeners.remove(listener);
    }

    public void initGroupSettings(TIMGroupSettings settings) {
        mGroupSettings = settings != null ? settings : new TIMGroupSettings();
    }

    /** 开启后 TIMGroupAssistant 给出已加入群的本地缓存 */
    public void enableGroupInfoStorage(boolean enable) {
        mGroupInfoStorage = enable;
    }

    /** 打开 user 的本地存储；成功后可读本地消息 */
    public void initStorage(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        final gx step = new gx(this, cb);
        final int code = check(sdkAppId, user, userSig);
        if (code != 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    step.a(code, IMLocalServer.describe(code));
                }
            });
            return;
        }
        // Opening storage in this stub only records whose data viewer() reads, with no local files
        // opened, unlike the real SDK, which opens that user's local database here.
        mStorageUser = user.getIdentifier();
        post(new Runnable() {
            @Override
            public void run() {
                step.a();
            }
        });
    }

    public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack cb) {
        final int code = check(sdkAppId, user, userSig);
        if (code != 0) {
            log("login failed|code: " + code);
            postResult(cb, code);
            return;
        }
        final String id = user.getIdentifier();
        final Object attempt = new Object();
        mPendingLogin = attempt;
        IMLocalServer.touchUser(id);
        mLoginUser = id;
        mStorageUser = id;
        mLastLoginUser = id;
        IMCoreWrapper.get().setReady(true);
        log("login succ " + id);
        post(new Runnable() {
            @Override
            public void run() {
                if (mPendingLogin == attempt) {
                    mPendingLogin = null;
                }
                if (!id.equals(mLoginUser)) {
                    if (mKickedLogin == attempt && cb != null) {
                        cb.onError(IMLocalServer.ERR_LOGIN_KICKED_OFF_BY_OTHER,
                                IMLocalServer.describe(IMLocalServer.ERR_LOGIN_KICKED_OFF_BY_OTHER));
                    }
                    return;
                }
                if (cb != null) {
                    cb.onSuccess();
                }
                TIMConnListener conn = mConnListener;
                if (conn != null) {
                    conn.onConnected();
                }
                TIMRefreshListener refresh = mRefreshListener;
                if (refresh != null) {
                    refresh.onRefresh();
                    List<TIMConversation> conversations = new ArrayList<>();
                    for (Object[] c : IMLocalServer.conversationsOf(id)) {
                        conversations.add(getConversation((TIMConversationType) c[0], (String) c[1]));
                    }
                    refresh.onRefreshConversation(conversations);
                }
            }
        });
    }

    public void logout() {
        if (mLoginUser != null) {
            log("logout " + mLoginUser);
        }
        mLoginUser = null;
        mStorageUser = null;
        IMCoreWrapper.get().setReady(false);
    }

    /**
     * 同一帐号在另一台设备登录：本机的该用户下线。登录还没回调时该次登录以 ERR_LOGIN_KICKED_OFF_BY_OTHER
     * 失败；已登录时用户状态监听器收到 onForceOffline
     */
    void kickOff(String identifier) {
        if (identifier == null || !identifier.equals(mLoginUser)) {
            return;
        }
        log("kicked off " + identifier);
        mLoginUser = null;
        mLastLoginUser = null;
        IMCoreWrapper.get().setReady(false);
        Object pending = mPendingLogin;
        if (pending != null) {
            mKickedLogin = pending;
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                TIMUserStatusListener listener = mUserStatusListener;
                if (listener != null) {
                    listener.onForceOffline();
                }
            }
        });
    }

    /** 已登录用户，未登录时为 "" */
    public String getLoginUser() {
        String me = mLoginUser;
        return me != null ? me : "";
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        synchronized (mConversations) {
            TIMConversation conversation = mConversations.get(key);
            if (conversation == null) {
                conversation = new TIMConversation(type, peer != null ? peer : "");
                mConversations.put(key, conversation);
            }
            return conversation;
        }
    }

    /** 删除会话（其消息标为已删除）；会话里原有消息时返回 true */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        String viewer = viewer();
        return viewer != null && IMLocalServer.deleteAll(viewer, type, peer);
    }

    // ------------------------------------------------------------------ inside the SDK

    String loginUser() {
        return mLoginUser;
    }

    /** 读本地数据的用户：已登录用户，或打开了本地存储的用户 */
    String viewer() {
        String me = mLoginUser;
        return me != null ? me : mStorageUser;
    }

    TIMGroupSettings groupSettings() {
        return mGroupSettings;
    }

    boolean isGroupInfoStorageEnabled() {
        return mGroupInfoStorage;
    }

    private int check(int sdkAppId, TIMUser user, String userSig) {
        // The app ID must match the one given to init, and the signature is checked in this
        // process by IMLocalServer's verifier, while the real SDK sends it to Tencent's servers to
        // check.
        if (!mInited || sdkAppId != mSdkAppId) {
            return IMLocalServer.ERR_SDK_NOT_INIT;
        }
        if (user == null || user.getIdentifier() == null || user.getIdentifier().length() == 0) {
            return IMLocalServer.ERR_INVALID_PARAMETERS;
        }
        if (!IMLocalServer.checkUserSig(user.getIdentifier(), userSig)) {
            return IMLocalServer.ERR_USER_SIG_INVALID;
        }
        return 0;
    }

    /** 查找元素数据的下载地址，交给 cb */
    void requestDownload(final String uuid, final bh<?> cb) {
        post(new Runnable() {
            @Override
            public void run() {
                List<String> urls = IMLocalServer.urlsOf(uuid);
                if (urls == null) {
                    cb.a(IMLocalServer.ERR_FILE_NOT_FOUND, "no data for uuid " + uuid);
                } else {
                    cb.a(urls);
                }
            }
        });
    }

    /** 把新消息交给收件人中已登录用户的监听器（includeSender 时发送者自己也收），或离线推送 */
    void dispatch(final TIMMessage msg, Set<String> recipients, boolean includeSender) {
        String me = mLoginUser;
        if (me != null) {
            if (!recipients.contains(me) || (!includeSender && me.equals(msg.sender))) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    for (TIMMessageListener listener : mMessageListeners) {
                        List<TIMMessage> batch = new ArrayList<>();
                        batch.add(msg);
                        if (listener.onNewMessages(batch)) {
                            break;
                        }
                    }
                }
            });
            return;
        }
        final String last = mLastLoginUser;
        final TIMOfflinePushListener push = mOfflinePushListener;
        if (push != null && last != null && recipients.contains(last) && !last.equals(msg.sender)) {
            final TIMOfflinePushNotification notification = IMLocalServer.pushNotification(msg);
            post(new Runnable() {
                @Override
                public void run() {
                    push.handleNotification(notification);
                }
            });
        }
    }

    /** 群提示交给群事件监听器（当前用户在收件人中时） */
    void dispatchGroupTips(final TIMGroupTipsElem elem, Set<String> recipients) {
        final TIMGroupEventListener listener = mGroupEventListener;
        String me = mLoginUser;
        if (listener != null && me != null && recipients.contains(me)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onGroupTipsEvent(elem);
                }
            });
        }
    }

    void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    void postResult(final TIMCallBack cb, final int code) {
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    cb.onSuccess();
                } else {
                    cb.onError(code, IMLocalServer.describe(code));
                }
            }
        });
    }

    <T> void postValue(final TIMValueCallBack<T> cb, final T value) {
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(value);
            }
        });
    }

    void postError(final TIMValueCallBack<?> cb, final int code, final String desc) {
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onError(code, desc);
            }
        });
    }

    private void log(String msg) {
        if (mLogPrintEnable) {
            Log.d(TAG, msg);
        }
    }
}
