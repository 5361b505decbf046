/*
 * Keeps one process-wide client for the VoIP SDK and drives its initialise-then-login sequence on
 * a pool thread. initial() submits initTask, which, under a shared ReentrantLock, either
 * initialises the SDK and queues loginTask on success, or logs in straight away when the SDK is
 * already initialised. It then waits up to LOGIN_TIME_OUT seconds on initCondition, which SDK
 * callbacks signal through initNotify(). The futures mInitFuture and mLoginFuture stop new
 * attempts from starting, and a timeout or logout() cancels them. A push subscriber restarts the
 * sequence when an online-call message names the signed-in user, and the kick-off flag blocks
 * starting or completing a login until initial(boolean) clears it.
 */
package com.evtetec.smarthome.appvoip;

import android.app.PendingIntent;
import android.assist.Assert;
import android.assist.ThreadPoolManager;
import android.bus.EventBusUtils;
import android.bus.ThreadMode;
import android.bus.annotation.EventSubscribe;
import android.content.Intent;
import android.framework.E;
import android.framework.IRuntime;
import android.framework.push.MEBridge;
import android.framework.push.OnMEArrivedSubscriber;
import android.log.Log;

import com.evtetec.smarthome.appvoip.call.VoipCallIn;
import com.evtetec.smarthome.appvoip.call.VoipConfig;
import com.evtetec.smarthome.appvoip.call.VoipSettingHelper;
import com.evtetec.smarthome.appvoip.context.ECCDeamonSevice;
import com.evtetec.smarthome.appvoip.context.VoipClientService;
import com.smarthome.common.SuperSession;
import com.smarthome.common.entity.LoginEntity;
import com.smarthome.common.voip.event.CallOnlinePushMessage;
import com.smarthome.common.voip.event.VoipConnSate;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class VoipClient {
    public static final String TAG = "VoipCall";
    public static final String CALL_FROM = "call_from";

    /**
     * Seconds initTask waits for an SDK callback before cancelling both futures; for example, no
     * signal within 60 seconds makes initWait return false.
     */
    private static final int LOGIN_TIME_OUT = 60;
    /**
     * Seconds login() waits for an existing session to log out before it logs in again.
     */
    private static final int LOGOUT_TIME_OUT = 10;
    /*这里的单例模式为了保证VoIP的客户端只存在一个*/
    private static final VoipClient client;

    /**
     * Lets subscribe() and unSubscribe() register or remove the subscriber only once however often
     * they are called; both methods are static synchronized, so the flag is read and written under
     * the class lock.
     */
    private static boolean isSubscribe = false;

    static {
        client = new VoipClient();
    }

    public static VoipClient getInstance() {
        return client;
    }

    /*****************************消息机制************************/
    public static synchronized void subscribe() {
        if (!isSubscribe) {
            MEBridge.subscribeMEEvent(client.mMEArrivedSubscriber);
            isSubscribe = true;
        }
    }

    public static synchronized void unSubscribe() {
        if (isSubscribe) {
            MEBridge.unsubscribeMEEvent(client.mMEArrivedSubscriber);
            isSubscribe = false;
        }
    }

    /******************************线程锁******************************/
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Signalled by initNotify() when initialisation or connection settles, and awaited by
     * initWait().
     */
    private final Condition initCondition = lock.newCondition();
    /**
     * Signalled by logoutNotify() from the logout callback, and awaited by logoutWait().
     */
    private final Condition timeOutCondition = lock.newCondition();
    /*****************************方法类代理实现来调用VOIP通话的基本方法********************/
    private VoipCallIn mVoipCallIn = new VoipCallIn();

    /***************************线程池类维护生命周期中各种状态下的线程*****************/
    private ExecutorService mThreadPoolExecutor;
    /**
     * Futures for the current init and login tasks; initial() refuses to start while either is
     * unfinished, and a timeout or logout() cancels both with interruption.
     */
    private Future<Void> mInitFuture;
    private Future<Void> mLoginFuture;
    /**
     * Login parameters, created lazily in login() and reset there on each attempt; the logout
     * callbacks set the field back to null.
     */
    private ECInitParams mInitParams;

    /*****************************登录状态标志位***************************/
    /**
     * 被踢
     */
    private boolean mIsKickOff;
    /**
     * Voip未登录成功
     */
    private boolean mIsVoipLogout;

    /**
     * 控制SDK初始化和登陆操作的Callable任务
     */
    private Callable<Void> initTask = new Callable<Void>() {
        // Per-thread snapshot of mInitFuture taken when the task starts, so the checks in this run
        // look at the future it was started with.
        ThreadLocal<Future<Void>> initLocal = new ThreadLocal<Future<Void>>();
        // Queued by onInitialized once the SDK is ready; it skips the login when its future is
        // missing or cancelled, or when the client has been kicked off.
        private Callable<Void> loginTask = new Callable<Void>() {
            ThreadLocal<Future<Void>> loginLocal = new ThreadLocal<Future<Void>>();

            @Override
            public Void call() throws Exception {
                // onInitialized assigns mLoginFuture before executing this task, so the snapshot
                // is normally this task's own future.
                final Future<Void> future = mLoginFuture;
                loginLocal.set(future);
                if (loginLocal.get() == null || loginLocal.get().isCancelled()) {
                    return null;
                }

                if (mIsKickOff) {
                    return null;
                }
                login(loginLocal);
                return null;
            }
        };

        @Override
        public Void call() throws Exception {

            Log.i(TAG, "VC: ME: start initial");
            // The lock is held from here until initWait begins, and initWait's await releases it.
            // An SDK callback calling initNotify() on another thread therefore blocks until the
            // wait has begun, so its signal is not lost.
            VoipClient.this.lock.lock();
            final Future<Void> future = mInitFuture;
            initLocal.set(future);
            try {
                boolean settled = false;
                // An uninitialised SDK goes through ECDevice.initial and logs in later in
                // loginTask after onInitialized; an initialised SDK logs in directly on this
                // thread.
                if (!ECDevice.isInitialized()) {
                    ECDevice.initial(E.sAppContext, new ECDevice.InitListener() {
                        @Override
                        public void onError(Exception exception) {
                            // Marks the client as not logged in and wakes the waiter, so it does
                            // not sit out the full timeout.
                            mIsVoipLogout = true;
                            String errorMsg = "";
                            // Prefers the exception's own message, then the cause's message, and
                            // otherwise leaves an empty string.
                            if (Assert.notEmpty(exception.getMessage())) {
                                errorMsg = exception.getMessage();
                            } else if (exception.getCause() != null && Assert.notEmpty(exception.getCause().getMessage())) {
                                errorMsg = exception.getCause().getMessage();
                            }
                            Log.i(TAG, "VC: ME: initial onError,exec initCondition.notify(),Error msg:" + errorMsg);
                            VoipClient.this.initNotify();
                        }

                        @Override
                        public void onInitialized() {
                            Log.i(TAG, "VC: ME: initial success,exec login() in another thread");
                            mIsVoipLogout = false;
                            // A missing or cancelled init future, for example after a timeout or
                            // logout(), means nobody is waiting for this login, so it is not
                            // queued.
                            if (mInitFuture == null || mInitFuture.isCancelled()) {
                                return;
                            }
                            // Login runs as its own pool task, which ends up waiting on this same
                            // lock. The future is assigned before the task runs, which reads it.
                            FutureTask<Void> loginFuture = new FutureTask<Void>(loginTask);
                            mLoginFuture = loginFuture;
                            mThreadPoolExecutor.execute(loginFuture);
                        }
                    });
                } else {
                    if (initLocal.get() != null && !initLocal.get().isCancelled()) {
                        login(initLocal);
                        // Invalid params were signalled on this thread before any wait began.
                        settled = mInitParams == null || !mInitParams.validate();
                    }
                }

                // The wait is skipped when login() already settled the outcome on this thread;
                // otherwise res is false on timeout or interrupt.
                boolean res = settled || VoipClient.this.initWait(LOGIN_TIME_OUT, TimeUnit.SECONDS);
                if (!res) {
                    // On timeout both futures are cancelled with interruption. This also marks
                    // this running init task as cancelled, so both count as done and initial() can
                    // start a new attempt.
                    if (mInitFuture != null) {
                        mInitFuture.cancel(true);
                    }
                    if (mLoginFuture != null) {
                        mLoginFuture.cancel(true);
                    }

                }

                Log.i(TAG, "VC: ME: init and login finish,see the above stack info");
            } finally {
                VoipClient.this.lock.unlock();
            }
            return null;
        }


        /**
         * @param futureLocal
         * @desc 控制SDK的login操作，连接VoIP服务器
         */
        private void login(ThreadLocal<Future<Void>> futureLocal) {
            // Runs on a pool thread from either task. It first ends a live session, waiting up to
            // LOGOUT_TIME_OUT seconds, then rebuilds the parameters from the session user and
            // re-registers the call PendingIntent and listeners; ECDevice.login comes last.
            Log.i(TAG, "VC: ME: start login");
            Log.printCalledStackTrace("VC: ME");
            if (isVoipConnected()){
                Log.d(TAG,"first logout");
                logout(LOGOUT_TIME_OUT, TimeUnit.SECONDS);
            }
            /**SDK的注册参数类，见下方代码*/
            if (mInitParams == null) {
                mInitParams = ECInitParams.createParams();
            }
            // Clears values left from the previous attempt before the fresh credentials are set.
            mInitParams.reset();

            /**更新VOIP通话参数*/
            initVoipConfig();

            /*设置登录参数*/
            mInitParams.setUserid(VoipConfig.voipAccount);
            mInitParams.setPwd(VoipConfig.voipPwd);
            mInitParams.setAppKey(VoipConfig.appKey);
            mInitParams.setToken(VoipConfig.appToken);
            mInitParams.setAuthType(ECInitParams.LoginAuthType.PASSWORD_AUTH);
            mInitParams.setMode(ECInitParams.LoginMode.FORCE_LOGIN);

            /*定义VOIP服务开始*/
            Intent intent = new Intent(E.sAppContext, VoipClientService.class);
            intent.setAction("com.evtetec.smarthome.CALL_IN");
            // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 0 and an
            // equal intent, so the SDK receives a fresh one on each login.
            PendingIntent pendingIntent = PendingIntent.getService(E.sAppContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            ECDevice.setPendingIntent(pendingIntent);

            /**定义连接状态监听接口*/
            ECDevice.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {
                @Override
                public void onConnect() {
                }

                @Override
                public void onDisconnect(ECError ecError) {
                }

                @Override
                public void onConnectState(ECDevice.ECConnectState state, ECError error) {
                    Log.d(TAG, "[onConnectState]is run on main thread : " + IRuntime.isRunningInMainThread());
                    // A null state cannot be classified, so it only wakes the waiter.
                    if (state == null) {
                        Log.i(TAG, "VC: ME: ECConnectState is null, exec initNotify()");
                        VoipClient.this.initNotify();
                        return;
                    }

                    //连接失败时发布连接状态事件
                    if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
                        Log.i(TAG, "VC: ME: connect failed, exec initNotify()");
                        VoipClient.this.initNotify();

                        if (error != null) {
                            Log.d(TAG, "VC: ME: connect failed,error reason:" + error.errorMsg + "/" + error.errorCode);
                        }
                        VoipConnSate voipConnSate = new VoipConnSate();
                        // Failure posts state 2 and success posts state 1 to event bus
                        // subscribers.
                        voipConnSate.setState(2);
                        EventBusUtils.post(voipConnSate);

                    }
                    //连接成功时发布连接状态事件
                    else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
                        Log.i(TAG, "VC: ME: connect success, exec initNotify()");
                        VoipClient.this.initNotify();

                        // A kick-off that arrived while connecting undoes the fresh session here,
                        // before any success event is posted or the daemon service is started.
                        if (mIsKickOff) {
                            VoipClient.this.logout();
                            return;
                        }

                        VoipConnSate voipConnSate = new VoipConnSate();
                        voipConnSate.setState(1);
                        EventBusUtils.post(voipConnSate);

                        Intent intent = new Intent(E.sAppContext, ECCDeamonSevice.class);
                        intent.setAction("com.evtetec.smarthome.voip.START_SERVICE_FORGROUND");
                        // Asks the daemon service to run in the foreground; logout() later sends
                        // it a stop action.
                        E.sAppContext.startService(intent);
                    }
                }
            });

            // 关闭sdk默认播放提示音
            VoipSettingHelper.setIncomingSoundEnabled(false, "");
            // 设置VoIP呼叫接口监听器
            ECVoIPCallManager callInterface = ECDevice.getECVoIPCallManager();
            if (callInterface != null && mVoipCallIn != null) {
                callInterface.setOnVoIPCallListener(mVoipCallIn);
            }

            // ECDevice.login is called only with valid parameters, a future that is not cancelled
            // and no kick-off. Invalid parameters call initNotify() at once, so the waiter does
            // not sit out the full timeout.
            if (mInitParams != null && mInitParams.validate()) {
                if (futureLocal != null && !futureLocal.get().isCancelled()){
                    if (!mIsKickOff)
                        ECDevice.login(mInitParams);
                }
            } else {
                Log.i(TAG, "VC: ME: Voip login params is invalidate, exec initNotify()");
                VoipClient.this.initNotify();
            }
        }

    };

    /**
     * Copies the signed-in user's SIP credentials, app id and token from the app session into the
     * static VoipConfig fields. With no session entry the previous values stay, and
     * mInitParams.validate() later decides whether they are usable.
     */
    private void initVoipConfig() {
        LoginEntity loginEntity = (LoginEntity) SuperSession.getAppSessionByKey("userInfo", LoginEntity.class);
        if (loginEntity != null) {
            VoipConfig.voipAccount = loginEntity.getSipNum();
            VoipConfig.voipPwd = loginEntity.getSipPassword();
            VoipConfig.appKey = loginEntity.getRlAppId();
            VoipConfig.appToken = loginEntity.getRlAppToken();
        } else {
            Log.e(VoipClient.TAG, "LE: LoginEntity is null");
        }
    }

    /**
     * Handles online-call pushes on an async thread. It calls initial() only when the message's
     * voipId equals the session user's SIP number and the SDK is uninitialised or offline; pushes
     * for other users, or for an already connected client, only log.
     */
    private final OnMEArrivedSubscriber mMEArrivedSubscriber = new OnMEArrivedSubscriber() {

        @EventSubscribe(tmode = ThreadMode.Async)
        public synchronized void pushCallOnline(CallOnlinePushMessage message) {

            boolean isDoOnline = false;
            if (message != null && message.voipId != null) {
                LoginEntity loginEntity = (LoginEntity) SuperSession.getAppSessionByKey("userInfo", LoginEntity.class);
                if (loginEntity != null && message.voipId.equals(loginEntity.getSipNum())) {
                    isDoOnline = true;
                } else {
                    Log.e(VoipClient.TAG, "LE: LoginEntity is null");
                }
            }

            if (!VoipClient.this.hasInitial() || !VoipClient.this.isVoipConnected()) {
                if (isDoOnline) {
                    VoipClient.this.initial();
                }
            }
            Log.i(VoipClient.TAG, "VC: ME: push Call Online");
        }

    };

    private VoipClient() {
        // Creates the dedicated pool that runs initTask and loginTask.
        mThreadPoolExecutor = ThreadPoolManager.getInstance().create("__VOIP_CLIENT_THREAD_POOL");
    }

    /**
     * Sets the flag that stops initial(), loginTask and ECDevice.login, and that makes a later
     * successful connection log out at once; only initial(boolean) clears it.
     */
    public void kickOff() {
        mIsKickOff = true;
    }

    /**
     * Clears the kick-off flag and then starts initialisation, the only way to resume after
     * kickOff().
     */
    public synchronized void initial(boolean isForce) {
        mIsKickOff = false;
        initial();
    }

    /**
     * 请求SDK 初始化接口
     */
    public synchronized void initial() {
        // Returns without work while kicked off, when there is no thread pool, or while a previous
        // init or login task is still running, so at most one attempt started here runs at a time.
        Log.i(TAG, "VC: ME: initial");
        Log.printCalledStackTrace("VC: ME");
        Log.i(TAG,"VC: ME: initial , kickOff = " + mIsKickOff);
        if (mIsKickOff) {
            return;
        }

        if (mThreadPoolExecutor == null){
            return;
        }
        if ((mInitFuture != null && !mInitFuture.isDone())
                || (mLoginFuture != null && !mLoginFuture.isDone())){
            return;
        }

        // The future is assigned before the task runs, which reads it.
        FutureTask<Void> initFuture = new FutureTask<Void>(initTask);
        mInitFuture = initFuture;
        mThreadPoolExecutor.execute(initFuture);
    }

    public void unInitial() {
        ECDevice.unInitial();
    }


    /**
     * Wakes one thread waiting in initWait(). Condition.signal requires the lock, and taking it
     * also makes the signal wait until initTask has begun its await.
     */
    public void initNotify() {
        VoipClient.this.lock.lock();
        try {
            initCondition.signal();
        } finally {
            VoipClient.this.lock.unlock();
        }
    }

    public boolean initWait(int timeout, TimeUnit unit) {
        // 初始化超时处理
        boolean res = false;
        VoipClient.this.lock.lock();
        try {
            // A timeout of zero or less waits without limit and reports true; an interrupt is
            // logged and reported as false, the same as a timeout.
            if (timeout <= 0) {
                initCondition.await();
                res = true;
            } else {
                res = initCondition.await(timeout, unit);
            }
        } catch (InterruptedException exception) {
            Log.e(TAG, exception);
        } finally {
            VoipClient.this.lock.unlock();
        }
        return res;
    }

    public void logoutNotify() {
        VoipClient.this.lock.lock();
        try {
            timeOutCondition.signal();
        } finally {
            VoipClient.this.lock.unlock();
        }
    }

    /**
     * Same contract as initWait(), but on timeOutCondition; used by logout(int, TimeUnit).
     */
    public boolean logoutWait(int timeout, TimeUnit unit) {
        boolean res = false;
        VoipClient.this.lock.lock();
        try {
            if (timeout <= 0) {
                timeOutCondition.await();
                res = true;
            } else {
                res = timeOutCondition.await(timeout, unit);
            }
        } catch (InterruptedException exception) {
            Log.e(TAG, exception);
        } finally {
            VoipClient.this.lock.unlock();
        }
        return res;
    }

    /**
     * Ends the session without waiting. It cancels any pending init and login with interruption,
     * sends the daemon service a stop action, and logs out of the SDK only while online; the
     * callback then clears and drops the parameters.
     */
    public void logout() {
        Log.i(TAG, "VC: ME: start logout voip");

        if (mInitFuture != null) {
            mInitFuture.cancel(true);
        }

        if (mLoginFuture != null) {
            mLoginFuture.cancel(true);
        }

        Intent intent = new Intent(E.sAppContext, ECCDeamonSevice.class);
        intent.setAction("com.evtetec.smarthome.voip_STOP_SERVICE_FORGROUND");
        E.sAppContext.startService(intent);

        if (isVoipConnected()) {
            ECDevice.logout(new ECDevice.OnLogoutListener() {
                @Override
                public void onLogout() {
                    mIsVoipLogout = true;
                    if (mInitParams != null && mInitParams.getInitParams() != null){
                        mInitParams.getInitParams().clear();
                    }
                    mInitParams = null;
                    Log.i(TAG, "VC: ME: ECDevice logouted, start unInitial");

                }

            });
        }

    }

    /**
     * 退出SDK接口，需要保证在已登录的情况下才能注销
     */
    public boolean logout(int time, TimeUnit unit) {
        // Holds the lock while requesting the SDK logout and waiting; logoutWait's await releases
        // it, so the onLogout callback can take it in logoutNotify(). Returns false if the
        // callback does not arrive within the given time or the wait is interrupted.
        boolean logoutRes = false;
        // 退出SDK超时处理
        VoipClient.this.lock.lock();
        try {
            ECDevice.logout(new ECDevice.OnLogoutListener() {
                @Override
                public void onLogout() {
                    mIsVoipLogout = true;
                    if (mInitParams != null && mInitParams.getInitParams() != null){
                        mInitParams.reset();
                    }
                    mInitParams = null;
                    Log.i(TAG, "VC: ME: [VoipClient]method logout, timeOutCondition.signal()");
                    VoipClient.this.logoutNotify();
                }
            });
            Log.d(TAG, "[VoipClient]method logout, timeOutCondition.await(%d, %s)", time, unit);

            logoutRes = logoutWait(time, unit);
            Log.d(TAG, "VC: ME: [VoipClient]method logout() finish");

        } finally {
            VoipClient.this.lock.unlock();
        }
        return logoutRes;
    }

    /**
     * @return SDK是否已初始化
     */
    public boolean hasInitial() {
        return ECDevice.isInitialized();
    }

    /**
     * @return 判断连接到VOIP服务器
     */
    public boolean isVoipConnected() {

        boolean isConn = false;
        try {
            // Any exception from the SDK state query is logged and read as not connected.
            if (ECDevice.getECDeviceOnlineState() == ECDevice.ECDeviceState.ONLINE) {
                isConn = true;
            }
        } catch (Exception e) {
            Log.v(TAG, e);
        }
        return isConn;
    }

    /**
     * @return 是否已退出登录
     */
    public boolean isVoipLogout() {
        return mIsVoipLogout;
    }


    /**
     * @return 是否正在通话
     */
    public boolean isCalling() {
        return mVoipCallIn.isCalling();
    }

    /**
     * @desc 根据CallID接听一个正在进行的VoIP电话
     */
    public void acceptCall(String callId) {
        VoipCallIn.acceptVoipCall(callId);
    }

    /**
     * @desc 根据CallID拒绝一个正在进行的VoIP电话
     */
    public void rejectCall(String callId) {

        VoipCallIn.rejectVoipCall(callId, 3);
    }

    /**
     * @desc 根据CallID挂断一个正在进行的VoIP电话
     */
    public void releaseCall(String callId) {

        VoipCallIn.releaseVoipCall(callId);
    }


}
