/*
 * Entry screen of the app. Preparing the view either shows the guide, whose event callback then
 * runs handlePrepareData, or calls handlePrepareData at once. With a stored login,
 * handlePrepareData attaches the main fragment and marks the session online. It also schedules the
 * launcher shortcut, removes the guide and reports the device's Wi-Fi MAC once per user, waiting
 * for a Wi-Fi connection broadcast if needed. Without a stored login, auto-login first checks for
 * a micro Wi-Fi network, then tries stored credentials through SSO, and falls back to the login or
 * Wi-Fi unlock screen.
 */
package com.evtetec.smarthome.shell;

import android.annotation.inject.FindView;
import android.assist.Assert;
import android.assist.TextLinker;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.Setting;
import android.framework.entity.ResultEntity;
import android.framework.module.VersionUtils;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.log.Log;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.network.NetState;
import android.network.wifi.WifiAdmin;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.context.AppClientService;
import com.evtetec.smarthome.database.DBHelper;
import com.evtetec.smarthome.database.TUserDevice;
import com.evtetec.smarthome.entrance.MainLittleFragment;
import com.evtetec.smarthome.entrance.MainTabFragment;
import com.evtetec.smarthome.entrance.ViewFragment;
import com.evtetec.smarthome.module.CacheManager;
import com.evtetec.smarthome.module.EntryGuide;
import com.evtetec.smarthome.module.SSOClient;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.plugin.Host;
import com.evtetec.smarthome.util.LauncherUtil;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.wifi.WifiScaner;
import com.smarthome.common.Constants;
import com.smarthome.common.entity.LoginEntity;

/**
 * Entry screen. With action_from from_entry or from_main and "userInfo" in the session it builds
 * the main fragment. Otherwise it auto-logs in and then comes back to the same path.
 */
public class MainTabActivity extends MainManagerActivity {
    /**
     * The keys below are Setting keys. They record the name of the created shortcut and a 1/0 flag
     * showing that the shortcut was already created once.
     */
    public static final String CREATE_SHORTCUT_NAME = "create_shortcut_name";
    public static final String IS_CREATE_SHORTCUT = "create_shortcut";
    private static final String TAG = "MainActivity";
    @FindView(R.id.panel_shell)
    private FrameLayout mShellPanel;
    @FindView(R.id.panel_coverture)
    private LinearLayout mPanelCoverture;
    private ViewFragment mMainFragment;
    private EntryGuide mEntryGuide;
    /**
     * Uptime in milliseconds of the back press that last showed the exit toast. A value of 0 means
     * no press yet.
     */
    private long mLastExitTime;
    /**
     * Comes from the "action_from" extra, and a missing extra gives 0. A successful SSO login
     * overwrites it with from_main.
     */
    private int mActionFrom;
    private LoginEntity mLoginEntity;
    /**
     * Set only while wifiConnReceiver is registered. It stops a second registration and stops
     * unregistering a receiver that was never registered.
     */
    private boolean mIsRegisterWifiConn = false;


    @NonNull
    private final DataPullover mDataPullover;

    public MainTabActivity() {
        mDataPullover = new DataPullover();
        // Publishes this instance globally in E.sMainActivity at construction time, before
        // onCreate runs.
        android.framework.E.sMainActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_tab);
        // Each creation of this activity empties the CacheManager caches.
        CacheManager.getInstance().clearAll();
    }


    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        mActionFrom = getIntent().getIntExtra("action_from", 0);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        /**引导图的展示，在引导图展示完成之后执行剩余操作**/
        if (EntryGuide.isGuideShowed()) {
            ViewUtils.visible(mPanelCoverture);
            // The fragment container stays invisible until handlePrepareData finds a stored login
            // entity.
            ViewUtils.invisible(mShellPanel);
            handlePrepareData();
        } else {
            ViewUtils.gone(mPanelCoverture);
            mEntryGuide = new EntryGuide(this, mShellPanel,
                    new EntryGuide.OnGuideEventListener() {
                        @Override
                        public void onGuideEvent(int code) {
                            // Any guide event code continues startup. mEntryGuide stays set here,
                            // so handleHideGuideView later hides and destroys it.
                            handlePrepareData();
                        }
                    });
            mEntryGuide.showGuideView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mMainFragment != null) {
            // The main fragment is the only fragment this activity attaches, so activity results
            // are forwarded to it.
            mMainFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only action from_entry or from_main with a stored login entity shows the main UI. Everything
     * else goes to auto-login, whose success sets from_main and re-enters here.
     */
    protected void handlePrepareData() {
        if (mActionFrom == Constants.flag.from_entry ||
                mActionFrom == Constants.flag.from_main) {
            mLoginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
            if (mLoginEntity != null) {
                /** 设置显示Fragment的容器可见 **/
                ViewUtils.visible(mShellPanel);
                FragmentManager fragmentManager = iSupportFragmentManager();
                if (fragmentManager != null
                        && fragmentManager.findFragmentByTag(ViewFragment.class.getSimpleName()) instanceof ViewFragment) {
                    mMainFragment = (ViewFragment) fragmentManager.findFragmentByTag(ViewFragment.class.getSimpleName());
                } else if (fragmentManager != null && !isDestroyed()) {
                    // Logins of the DEFAULT app mode get MainLittleFragment, and every other mode
                    // gets MainTabFragment.
                    if(mLoginEntity.mType == Constants.AppModType.DEFAULT.type) {
                        mMainFragment = new MainLittleFragment();
                    } else {
                        mMainFragment = new MainTabFragment();
                    }
                    // Added only when panel_shell has no main fragment yet (a restored one is
                    // reused above). The tag is the ViewFragment class name, not the concrete class.
                    fragmentManager
                            .beginTransaction()
                            .add(R.id.panel_shell, mMainFragment, ViewFragment.class.getSimpleName())
                            .commitAllowingStateLoss();
                }
                Session.startMEOnline();

                // The shortcut check runs 500 ms after the main UI is set up.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createShortcut();
                    }
                }, 500);

                // This has an effect only when the guide was shown during this launch.
                handleHideGuideView();

                handleMacInfo();

                Log.i(TAG, "VC: VersionCode: %d, Density: %.1f",
                        VersionUtils.getAppVersionCode(), android.framework.E.getDensity());

            } else {
                handleAutoLogin();
            }
        } else {
            handleAutoLogin();
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The isStateSaved check skips popping the back stack after state is saved, because
        // popBackStackImmediate throws IllegalStateException then.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isStateSaved()) {
            FragmentManager fragmentManager = iSupportFragmentManager();
            // If a fragment was popped, that pop is the whole back action, and the exit toast is
            // not shown.
            if (fragmentManager != null && fragmentManager.popBackStackImmediate()) {
                return super.onKeyUp(keyCode, event);
            }
            long time = SystemClock.uptimeMillis();
            // Two presses within 1500 ms leave the app. A press at 10000 ms shows the toast, and a
            // press at 11200 ms (a gap of 1200) calls onBackPressed. A press at 12000 ms instead
            // (a gap of 2000) only shows the toast again.
            if (mLastExitTime <= 0
                    || time - mLastExitTime >= 1500) {
                ToastConsole.show(R.string.toast_exit);
                mLastExitTime = time;
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The task is sent to the background rather than finished, so this activity and its
        // fragment stay alive.
        moveTaskToBack(true);
    }

    private void handleMacInfo() {
        boolean hasWifi = NetState.isWIFIEnable();
        // When Wi-Fi is on and is the active network, the MAC is sent now. Otherwise the
        // submission waits for wifiConnReceiver to see a connection.
        if (hasWifi && NetState.isWIFINetworkType(NetState.getActiveNetworkType())) {
            String mac = NetState.getMacAddress(MainTabActivity.this);
            if (Assert.notEmpty(mac) && !checkExistLoginMac(mac)) {
                submitMacInfo(mac);
            }
        } else {
            registerWifiReceiver();
        }
    }

    private boolean checkExistLoginMac(String mac) {
        // Returns false when no login entity is loaded, so the MAC is then submitted rather than
        // skipped.
        return mLoginEntity != null && DBHelper.getInstance().hasUserDevice(mLoginEntity.getLoginName(), mac);
    }


    private void submitMacInfo(final String mac) {
        // The device tag is built with TextLinker over "_" from Build.BOARD and Build.MODEL.
        String mTAG = TextLinker.create("_")
                .append(android.os.Build.BOARD)
                .append(android.os.Build.MODEL).toString();
        mDataPullover.pullData(URLProvider.getSaveUserMacUrl(mac, mTAG), ResultEntity.class,
                new Pullover.OnPullListener<ResultEntity>() {
                    @Override
                    public void onPulled(int code, ResultEntity entity, String reason) {
                        // The local record is saved whenever the request reaches onPulled,
                        // whatever code is returned, so later checks skip this MAC. onError saves
                        // nothing, so the next launch tries again.
                        TUserDevice tUserDevice = new TUserDevice();
                        tUserDevice.setMac(mac);
                        if (mLoginEntity != null) {
                            tUserDevice.setLogin_name(mLoginEntity.getLoginName());
                        }
                        DBHelper.getInstance().saveUserDevice(tUserDevice);
                    }

                    @Override
                    public void onError(int code, String reason) {
                    }
                });
    }


    private void registerWifiReceiver() {
        // Registration is skipped for a destroyed activity and when the receiver is already
        // registered.
        if (!mIsRegisterWifiConn && !isDestroyed()) {
            IntentFilter wifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(wifiConnReceiver, wifiFilter);
            mIsRegisterWifiConn = true;
        }
    }


    /**
     * Stays registered until onDestroy, so it can fire on every Wi-Fi state change. A MAC is sent
     * only on CONNECTED and only while no user-device record for it exists yet.
     */
    private BroadcastReceiver wifiConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    Log.d(TAG, "isConnected" + isConnected);
                    if (isConnected) {
                        String mac = NetState.getMacAddress(MainTabActivity.this);
                        if (Assert.notEmpty(mac) && !checkExistLoginMac(mac)) {
                            submitMacInfo(mac);
                        }
                    }
                }
            }
        }
    };


    private void handleAutoLogin() {
        // When the device is on a micro Wi-Fi, the unlock screen has already been started and this
        // activity finished, so login is skipped.
        boolean isMicroConnect = handleConnectMicro();
        if(isMicroConnect){
            return;
        }

        final LoginEntity.LoginInfo loginInfo = LoginEntity.LoginInfo.obtainLoginInfo();
        // A missing stored login info, an empty account or an empty password goes straight to the
        // forced login.
        if (loginInfo == null || !Assert.notEmpty(loginInfo.account) ||
                (!Assert.notEmpty(loginInfo.password))) {
            Session.forceLogin();
        } else {
            // The stored password goes through Session.encryptPassword before it is sent.
            SSOClient.ssoLogin(loginInfo.account, Session.encryptPassword(loginInfo.password), new SSOClient.LoginCallback() {
                @Override
                public void onFinish(ResultEntity entity) {
                    // On success this re-enters handlePrepareData as action from_main, which still needs
                    // "userInfo" in the session. Without it, control comes back to auto-login.
                    if (Assert.check(entity)) {
                        Session.isKick = false;
                        mActionFrom = Constants.flag.from_main;
                        handlePrepareData();
                    } else {
                        // On SSO failure, a current Wi-Fi accepted by WifiScaner.startsWith leads
                        // to the unlock screen. Any other case, including no Wi-Fi, calls
                        // forceLogin(false, true).
                        boolean hasWifi = NetState.isWIFINetworkType(NetState.getActiveNetworkType());
                        if (hasWifi) {
                            WifiInfo wifiInfo = WifiAdmin.getInstance().getWifiInfo();
                            if (wifiInfo != null && WifiScaner.startsWith(wifiInfo)) {
                                Intent intent = new Intent(MainTabActivity.this, WifiUnlockActivity.class);
                                intent.putExtra("wifi_info", wifiInfo);
                                startActivity(intent);
                                finish();
                            } else {
                                Session.forceLogin(false, true);
                            }
                        } else {
                            Session.forceLogin(false, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * 判断当前连接的Wifi是否以JZGM开头，如果是的话就启动WifiUnlockActivity
     */
    private boolean handleConnectMicro() {
        boolean isConnectToMicro = false;
        boolean hasWifi = NetState.isWIFINetworkType(NetState.getActiveNetworkType());
        if (hasWifi) {
            WifiInfo wifiInfo = WifiAdmin.getInstance().getWifiInfo();
            if (wifiInfo != null && WifiScaner.startsWith(wifiInfo,"JZGM")) {
                Intent intent = new Intent(this, WifiUnlockActivity.class);
                intent.putExtra("wifi_info", wifiInfo);
                startActivity(intent);
                // AppClientService is stopped before this activity finishes and hands over to
                // WifiUnlockActivity.
                Intent service = new Intent(android.framework.E.sAppContext, AppClientService.class);
                stopService(service);
                finish();
                isConnectToMicro = true;
            }
        }
        // True tells handleAutoLogin that control has moved to WifiUnlockActivity.
        return isConnectToMicro;
    }


    private void handleHideGuideView() {
        if (mEntryGuide != null) {

            mEntryGuide.hideGuideView();

            mEntryGuide.destory();

            // Clearing the field makes the hide and destroy steps run only once.
            mEntryGuide = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(TAG, ">>: onSaveInstanceState");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change repeats the shortcut check, which does nothing once the flag in
        // Setting is set.
        createShortcut();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when registerWifiReceiver actually registered the receiver, which
        // avoids the exception for an unknown receiver.
        if (mIsRegisterWifiConn) {
            unregisterReceiver(wifiConnReceiver);
            mIsRegisterWifiConn = false;
        }
        Log.e(TAG, "SmartHome is destroy");
    }

    private void createShortcut() {
        Context context = android.framework.E.sAppContext;
        // A shortcut is created only when the launcher lacks it and the Setting flag is not 1. If
        // the user deletes a shortcut that was already created, the flag stays 1 and it is not
        // created again.
        if (!LauncherUtil.isShortCutExist(context,
                getString(R.string.label_one_key_unlock))) {
            Setting setting = Setting.create();
            int isCreated = setting.get(IS_CREATE_SHORTCUT, 0);
            if (isCreated != 1) {
                LauncherUtil.createShortcut(context,
                        getString(R.string.label_one_key_unlock),
                        Host.getDrawableId("widget_bg_def", R.drawable.icon));
                // The flag and name are stored only after a creation attempt, which blocks any
                // later attempt.
                setting.put(IS_CREATE_SHORTCUT, 1);
                setting.put(CREATE_SHORTCUT_NAME, getString(R.string.label_one_key_unlock));
            }
        }
    }
}
