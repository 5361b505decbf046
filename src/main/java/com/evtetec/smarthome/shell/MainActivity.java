/*
 * Runs the app's main shell: a tabbed pager whose tabs depend on the logged-in user's module
 * flags, plus the startup work that follows login. onCreate registers the bus listeners,
 * onPrepareData reads the "action_from" extra, and onPrepareView calls handlePrepareData either at
 * once or from the entry guide's callback. With a stored login entity, handlePrepareData fetches
 * the user's homes, builds the tabs, submits the MAC address, schedules the shortcut and starts
 * IM; without one it tries auto-login, which calls handlePrepareData again on success. The tab
 * index fields (-1 for a hidden module) are shared by onClick and the page listener, and the
 * session keys "userInfo" and "homeAddrAndIds" carry data between the fetch and the
 * resident-switch handler. onDestroy undoes the registrations made along the way.
 */
package com.evtetec.smarthome.shell;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.app.Activity;
import android.assist.Assert;
import android.assist.TextLinker;
import android.assist.ThreadPoolManager;
import android.bus.EventBusUtils;
import android.bus.OnEBArrivedListener;
import android.bus.ThreadMode;
import android.bus.annotation.EventSubscribe;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.E;
import android.framework.Setting;
import android.framework.entity.ResultEntity;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.framework.push.MEBridge;
import android.framework.push.OnMEArrivedSubscriber;
import android.graphics.Typeface;
import android.log.Log;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.network.NetState;
import android.network.wifi.WifiAdmin;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evtetec.smarthome.EventTrigger;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.context.AppClientService;
import com.evtetec.smarthome.entity.GetAllUserHomeEntity;
import com.evtetec.smarthome.entrance.EntranceIndexFragment;
import com.evtetec.smarthome.im.IMIndexFragment;
import com.evtetec.smarthome.im.IMSdkHelper;
import com.evtetec.smarthome.im.event.GroupEvent;
import com.evtetec.smarthome.im.event.MessageEvent;
import com.evtetec.smarthome.me.IMMessage;
import com.evtetec.smarthome.me.ReGetHomeDataEntity;
import com.evtetec.smarthome.module.CacheManager;
import com.evtetec.smarthome.module.EntryGuide;
import com.evtetec.smarthome.module.SSOClient;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.plugin.Host;
import com.evtetec.smarthome.security.SecurityFragment;
import com.evtetec.smarthome.selfcenter.MeFragment;
import com.evtetec.smarthome.service.DiscoveryFragment;
import com.evtetec.smarthome.util.LauncherUtil;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.BadgeView;
import com.evtetec.smarthome.view.NavigationBar;
import com.evtetec.smarthome.view.NavigationFragment;
import com.evtetec.smarthome.view.NoScrollViewPager;
import com.evtetec.smarthome.wifi.WifiScaner;
import com.evtetec.smarthome.wsq.WsqIndexFragment;
import com.evtetec.smarthome.wxapi.VisitorPassActivity;
import com.smarthome.common.Constants;
import com.smarthome.common.entity.LoginEntity;
import com.smarthome.common.entity.UserHomeEntity;
import com.tencent.TIMConversation;
import com.tencent.TIMGroupAssistant;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the telephone, share and entrance buttons are routed to onClick by this annotation; the six
 * tab radio buttons are wired by hand in initTabView.
 */
@SetOnClickListener({R.id.global_telphone, R.id.global_share, R.id.ib_entrance})
public class MainActivity extends MainManagerActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    // Setting key whose value 1 marks that the launcher shortcut was already created, so
    // createShortcut does not repeat it while that setting is kept.
    private static final String IS_CREATE_SHORTCUT = "create_shortcut";

    // Pullover used by pullAllUserHomesUrl and submitMacInfo; it is built here without arguments,
    // while dataPullover is built with this activity in onPrepareData.
    @NonNull
    private final DataPullover mDataPullover = new DataPullover();

    // The tab fragments are created lazily in handleInitViewPaper and kept in these fields, so a
    // later rebuild after a resident switch reuses the same instances.
    private WsqIndexFragment wsqIndexFragment;
    private IMIndexFragment imIndexFragment;
    private DiscoveryFragment discoveryFragment;
    private MeFragment meFragment;
    private SecurityFragment mSecurityFragment;
    private EntranceIndexFragment mEntranceIndexFragment;
    @FindView(R.id.main_tab_guard)
    private RadioButton mMainTabGuard;
    @FindView(R.id.main_tab_im)
    private RadioButton mMainTabIm;
    @FindView(R.id.main_tab_security)
    private RadioButton mMainTabSecurity;
    @FindView(R.id.main_tab_community)
    private RadioButton mMainTabCommunity;
    @FindView(R.id.main_tab_discovery)
    private RadioButton mMainTabDiscovery;
    @FindView(R.id.main_tab_self)
    private RadioButton mMainTabSelf;

    @FindView(R.id.main_tab_group)
    private RadioGroup mMainTabGroup;
    @FindView(R.id.ll_main)
    private LinearLayout mLlMain;
    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;

    @FindView(R.id.global_telphone)
    private Button mBTNGlobalTelphone;
    @FindView(R.id.global_share)
    private View mIBGlobalShare;

    @FindView(R.id.viewpager)
    private NoScrollViewPager mViewPager;

    @FindView(R.id.panel_shell)
    private FrameLayout mShellPanel;

    @FindView(R.id.fl_entrance)
    private FrameLayout mFLEntrance;

    @FindView(R.id.fl_content_panel)
    private FrameLayout mFlContentPanel;

    @FindView(R.id.ll_tab_panel)
    private LinearLayout mLLTabPanel;

    @FindView(R.id.global_button_panel)
    private LinearLayout mLLGlobalButtonPanel;

    @FindView(R.id.ib_entrance)
    private ImageButton ibEntrance;

    // Non-null only while the guide is on screen; handleHideGuideView tears it down and clears it.
    private EntryGuide mEntryGuide;

    private FragmentAdapter mFragmentAdapter;
    private DataPullover dataPullover;
    private LoginEntity mLoginEntity;
    // Copied from the "action_from" intent extra (0 when the extra is missing); only
    // Constants.flag.from_entry or from_main lets handlePrepareData take the logged-in branch.
    private int mActionFrom;
    // Resident id captured when the tabs are first configured; onResume compares it with the login
    // entity's resident id.
    private String mDefaultOrgId;

    // The instance is published through E.sMainActivity in the constructor, before onCreate runs,
    // so it is reachable as soon as the activity object exists.
    public MainActivity() {
        E.sMainActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        // The cache is cleared before the listeners are registered, so events handled afterwards
        // start from an empty cache.
        CacheManager.getInstance().clearAll();
        // These two registrations are paired with the unregister calls in onDestroy.
        EventBusUtils.register(mOnEventArrivedListener);
        MEBridge.subscribeMEEvent(mOnMEArrivedListener);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        //数据拉取
        dataPullover = new DataPullover(this);
        // Read once here; the auto-login success callback overwrites it with from_main before it
        // calls handlePrepareData again.
        mActionFrom = getIntent().getIntExtra("action_from", 0);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();

        // The navigation bar handlers only forward to the current page's fragment, so they can be
        // set before any fragment or adapter exists.
        initNavigationBar();
        // ViewPager禁止滑动
        if (null != mViewPager) {
            // Swiping is turned off, so pages change only through the tab buttons and
            // setCurrentItem calls in this class.
            mViewPager.setIsScroll(false);
        }

        initTabView();

        // 业务引导的流程
        if (!EntryGuide.isGuideShowed()) {
            // While the guide is shown, data loading waits for the guide's callback; the
            // actionType it passes is ignored.
            mEntryGuide = new EntryGuide(this, mShellPanel, new EntryGuide.OnGuideEventListener() {

                @Override
                public void onGuideEvent(int actionType) {
                    // 加载业务
                    handlePrepareData();
                }

            });
            // 显示业务引导地图
            mEntryGuide.showGuideView();
        } else {
            // The shell panel is hidden here and shown again by handlePrepareData once login data
            // is found.
            ViewUtils.gone(mShellPanel);
            // 加载业务
            handlePrepareData();
        }
        // This intent is only a probe for a dial handler; onClick builds its own dial intent and
        // checks again before starting it.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        if (intent.resolveActivity(getPackageManager()) == null) {
            //防止没有安装com.android.phone，导致程序强制关闭。
            ViewUtils.gone(mBTNGlobalTelphone);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mViewPager && null != mFragmentAdapter) {
            // Results go only to the fragment on the current page; fragments on other pages do not
            // receive them. getItem returns null for an out-of-range position, hence the null
            // check.
            NavigationFragment fragment = mFragmentAdapter.getItem(mViewPager.getCurrentItem());
            if (null != fragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // Every tab shares this activity's onClick; the null checks let a layout omit any of the tab
    // buttons.
    private void initTabView() {
        if (null != mMainTabIm) {
            mMainTabIm.setOnClickListener(this);
        }
        if (null != mMainTabCommunity) {
            mMainTabCommunity.setOnClickListener(this);
        }
        if (null != mMainTabGuard) {
            mMainTabGuard.setOnClickListener(this);
        }
        if (null != mMainTabDiscovery) {
            mMainTabDiscovery.setOnClickListener(this);
        }
        if (null != mMainTabSecurity) {
            mMainTabSecurity.setOnClickListener(this);
        }
        if (null != mMainTabSelf) {
            mMainTabSelf.setOnClickListener(this);
        }
    }

    private void initNavigationBar() {
        if (mNavigationBar != null) {
            // The left, right and second-right handlers each look up the fragment on the current
            // page and forward the click to it, so each fragment defines what the bar buttons do;
            // before the adapter exists the clicks do nothing.
            mNavigationBar.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null && mFragmentAdapter != null) {
                        final NavigationFragment fragment = mFragmentAdapter.getItem(mViewPager.getCurrentItem());
                        if (null != fragment) {
                            fragment.onLeftClicked(v);
                        }
                    }
                }

            });
            mNavigationBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null && mFragmentAdapter != null) {
                        final NavigationFragment fragment = mFragmentAdapter.getItem(mViewPager.getCurrentItem());
                        if (null != fragment) {
                            fragment.onRightClicked(v);
                        }
                    }
                }

            });
            mNavigationBar.setOnRightSecondClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null && mFragmentAdapter != null) {
                        final NavigationFragment fragment = mFragmentAdapter.getItem(mViewPager.getCurrentItem());
                        if (null != fragment) {
                            fragment.onRightSecondClicked(v);
                        }
                    }
                }

            });
        }
    }

    // In the logged-in branch, mLoginEntity is set before the homes request starts, because the
    // worker-thread handler for that request reads it in getUserHomeMeta and updateLoginEntity.
    // handleInitViewPaper also needs it to decide which tabs exist.
    protected void handlePrepareData() {
        // 处理登陆成功的数据
        if (mActionFrom == Constants.flag.from_entry || mActionFrom == Constants.flag.from_main) {
            // 用户登录成功获取用户登录数据
            mLoginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
            if (null != mLoginEntity) {
                // MEApp开始方法
                Session.startMEOnline();
                //请求用户所有的住宅
                pullAllUserHomesUrl();

                // Saved so onResume can tell when the login entity now names a different resident.
                mDefaultOrgId = mLoginEntity.getResidentId();
                // 配置「tabs」业务，ViewPagers
                handleInitViewPaper();
                // Undoes the gone() from onPrepareView when no guide was shown.
                ViewUtils.visible(mShellPanel);
                // 关闭引导地图
                handleHideGuideView();

                //发送用户手机mac地址
                handleMacInfo();
                // Shortcut creation runs 500 ms later instead of inside this call.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createShortcut();
                    }
                }, 500);

                //初始化IM信息
                initIM();
                // initIM runs first so the IM listeners are in place before the token request.
                pullIMToken();
            } else {
                // 用户登录数据未获取到，重新进行登录
                handleAutoLogin();
            }
        } else {
            // Any other action_from value goes straight to auto-login without reading the session.
            handleAutoLogin();
        }
    }

    /**
     * 请求所有用户小区
     */
    private void pullAllUserHomesUrl() {
        if (mDataPullover != null) {
            // The response is handled off the main thread through ThreadPoolManager; the data
            // check is repeated inside the runnable before the session is updated.
            mDataPullover.pullData(-1,
                    URLProvider.getAllUserHomesUrl(), GetAllUserHomeEntity.class, null,
                    new Pullover.OnPullListener<GetAllUserHomeEntity>() {

                        @Override
                        public void onPulled(int url, GetAllUserHomeEntity data, String um) {
                            if (Assert.check(data)) {
                                ThreadPoolManager.getInstance().execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (Assert.check(data)) {
                                            // Stored under "homeAddrAndIds", the key that
                                            // onSwitchResident reads back when the resident
                                            // changes.
                                            final ArrayList<UserHomeEntity> mGetUserHomeEntity = data.dataList;
                                            Session.setAppSessionByKey("homeAddrAndIds", mGetUserHomeEntity);
                                            Session.startMECall();
                                            // 获取当前的Home对象
                                            UserHomeEntity userHomeMeta = getUserHomeMeta(mGetUserHomeEntity);
                                            Session.currUserHomeEntity = userHomeMeta;
                                            //更新userInfo的信息
                                            updateLoginEntity(userHomeMeta);

                                            // Subscribers receive the selected home through the
                                            // event bus once the session has been updated.
                                            EventBusUtils.post(userHomeMeta);
                                        }
                                    }

                                });
                            }
                        }

                        @Override
                        public void onError(int errorType, String error) {
                            // Falls back to the generic request-failed text when the server gave
                            // no message.
                            ToastConsole.show(Assert.isEmpty(error) ? getString(R.string.toast_req_failed) : error);
                        }
                    }, false, true);
        }
    }

    /**
     * 更新LoginEntity里的信息
     *
     * @param entity
     */
    private void updateLoginEntity(UserHomeEntity entity) {
        // Does nothing unless both the chosen home and the login entity exist. In
        // pullAllUserHomesUrl it is called from the pool thread.
        if (entity != null && mLoginEntity != null) {
            mLoginEntity.residentId = entity.residentId;
            mLoginEntity.residentName = entity.residentName;
            mLoginEntity.homeId = entity.homeId;
            mLoginEntity.homeAddr = entity.homeAddr;
            // The gate id is reset to an empty string whenever the home data is copied in.
            mLoginEntity.gateId = "";
            Session.setAppSessionByKey("userInfo", mLoginEntity);
        }
    }

    /**
     * OnMEArrivedSubscriber 实例化
     */
    public OnMEArrivedSubscriber mOnMEArrivedListener = new OnMEArrivedSubscriber() {
        // 接收EventSubscribe事件
        @EventSubscribe
        public void getAllHome(final ReGetHomeDataEntity meta) {
            // A ReGetHomeDataEntity message only triggers a fresh fetch of all homes; the message
            // content is not read.
            pullAllUserHomesUrl();
        }
    };

    /**
     * 初始化IM
     */
    private void initIM() {
        // Order: forced-offline listener, then the group and message event singletons, then the
        // cache refresh listener, and finally the IM_INIT status.
        Log.d("IM", "im init");
        IMSdkHelper.getInstance().setForceOffLineListener();
        GroupEvent.getInstance().init();
        MessageEvent.getInstance().init();
        IMSdkHelper.getInstance().setLocalCacheDataRefreshListener(new TIMRefreshListener() {
            @Override
            public void onRefresh() {
                List<TIMGroupCacheInfo> groupCacheInfos = TIMGroupAssistant.getInstance().getGroups(null);
                // The group count is logged as 0 when the list is null or empty.
                Log.d(TAG, "本地群组大小：" + (Assert.notEmpty(groupCacheInfos) ? groupCacheInfos.size() : 0));
                // Each local cache refresh posts the IM_ASYNC_MESSAGE_AND_PROFILE success status
                // on the event bus for subscribers.
                EventBusUtils.post(IMMessage.IM_STATUS.IM_ASYNC_MESSAGE_AND_PROFILE.succ());
            }

            @Override
            public void onRefreshConversation(List<TIMConversation> conversations) {
            }

        });

        // IM_INIT is marked as succeeded here, but unlike the refresh status it is not posted on
        // the event bus.
        IMMessage.IM_STATUS.IM_INIT.succ();
    }

    private void pullIMToken() {
        // The token is requested only when the login entity has a non-empty login name; otherwise
        // an error toast is shown.
        if (null != mLoginEntity && Assert.notEmpty(mLoginEntity.getLoginName())) {
            AppClientService.regetIMToken();
        } else {
            ToastConsole.show(R.string.toast_login_info_error);
        }
    }

    /**
     * 处理发送mac地址
     */
    private void handleMacInfo() {
        // If Wi‑Fi is enabled and is the active network, the MAC is submitted now; otherwise a
        // receiver waits for a Wi‑Fi connection to do it.
        int value = NetState.getActiveNetworkType();
        if (NetState.isWIFIEnable() && NetState.isWIFINetworkType(value)) {
            String macAddress = NetState.getMacAddress(this);
            if (needToSubmitMac(macAddress)) {
                submitMacInfo(macAddress);
            }
        } else {
            // 进行wifi监听
            registerWifiReceiver();
        }
    }

    // Prevents registering the receiver twice and tells onDestroy whether there is anything to
    // unregister.
    private boolean mIsRegisterWifiConn = false;

    private void registerWifiReceiver() {
        // Registration is skipped once the activity is destroyed, because onDestroy would not run
        // again to unregister it.
        if (!mIsRegisterWifiConn && !isDestroyed()) {
            IntentFilter ntf = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(wifiConnReceiver, ntf);
            mIsRegisterWifiConn = true;
        }
    }

    // Stays registered until onDestroy, so each Wi‑Fi CONNECTED broadcast repeats the
    // needToSubmitMac check.
    private BroadcastReceiver wifiConnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //如果是网络状态变化
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                //获取联网状态的NetWorkInfo对象
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    //获取联网状态
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    // Only the CONNECTED state counts; connecting, disconnecting and other states
                    // are ignored.
                    boolean isConnected = (state == NetworkInfo.State.CONNECTED);
                    Log.d(TAG, "isConnected" + isConnected);
                    if (isConnected) {
                        // 已连接，提交mac地址
                        String macAddress = NetState.getMacAddress(MainActivity.this);
                        if (needToSubmitMac(macAddress)) {
                            submitMacInfo(macAddress);
                        }
                    }
                }
            }
        }

    };

    // True only with a login entity whose stored mac is empty or different: stored "a" and current
    // "b" gives true, stored "a" and current "a" gives false, and no login entity gives false.
    private boolean needToSubmitMac(String mac) {
        return null != mLoginEntity && (Assert.isEmpty(mLoginEntity.mac) || !mLoginEntity.mac.equals(mac));
    }

    private void submitMacInfo(String mac) {
        // The device description is built from Build.BOARD and Build.MODEL through TextLinker with
        // "_" and is sent along with the MAC.
        String model = TextLinker.create("_").append(Build.BOARD).append(Build.MODEL).toString();
        String url = URLProvider.getSaveUserMacUrl(mac, model);
        // Both the response and any error are ignored.
        mDataPullover.pullData(url, ResultEntity.class, new Pullover.OnPullListener<ResultEntity>() {

            @Override
            public void onPulled(int url, ResultEntity data, String um) {

            }

            @Override
            public void onError(int errorType, String error) {

            }

        });
    }

    /**
     * 获取当前用户房产，优先取之前选中的房产
     */
    private UserHomeEntity getUserHomeMeta(ArrayList<UserHomeEntity> resultList) {
        // Example: with a list of homes with homeId 1 and 2 and a login homeId of 2, the second is
        // returned; with a login homeId of 3, the first. Entries that are null or have an empty
        // homeId never match.
        UserHomeEntity metaResult = null;
        if (Assert.notEmpty(resultList)) {
            if (null != mLoginEntity) {
                for (UserHomeEntity meta : resultList) {
                    if (null != meta && Assert.notEmpty(meta.homeId) && meta.homeId.equals(mLoginEntity.homeId)) {
                        metaResult = meta;
                        break;
                    }
                }
            }
            // 如果没有获取到之前选中的房产，则默认获取第一个房产数据
            if (null == metaResult) {
                // Also used when mLoginEntity is null, so the first home is the fallback in every
                // no-match case.
                metaResult = resultList.get(0);
            }
        }
        return metaResult;
    }

    /**
     * 如果用户扫描到设备wifi，跳转到连接设备wifi页面
     */
    private boolean handleConnectMicro() {
        // Returns true only when it has left for WifiUnlockActivity. In that case it also stops
        // AppClientService and finishes this activity, so callers must do nothing further.
        boolean isConnect = false;
        // 判断网络是不是处在wifi
        final int netType = NetState.getActiveNetworkType();
        if (NetState.isWIFINetworkType(netType)) {
            final WifiInfo info = WifiAdmin.getInstance().getWifiInfo();
            // The match uses WifiScaner.startsWith with the given string; the failure branch of
            // handleAutoLogin calls the one-argument form instead.
            if (null != info && WifiScaner.startsWith(info, "JZGM")) {
                // 如果连接网关微物理开关机，跳转到门锁连接
                Intent intent = new Intent(this, WifiUnlockActivity.class);
                intent.putExtra("wifi_info", info);
                startActivity(intent);
                Intent clientSrv = new Intent(E.sAppContext, AppClientService.class);
                stopService(clientSrv);
                finish();
                isConnect = true;
            }
        }
        return isConnect;
    }

    /**
     * 自动登陆
     */
    private void handleAutoLogin() {
        // Auto-login is skipped entirely when handleConnectMicro has already redirected.
        if (!handleConnectMicro()) {
            // 自动登陆
            LoginEntity.LoginInfo loginInfo = LoginEntity.LoginInfo.obtainLoginInfo();
            // Both a stored account and a stored password are required; otherwise the login page
            // is forced.
            if (null != loginInfo && Assert.notEmpty(loginInfo.account) && Assert.notEmpty(loginInfo.password)) {
                // The stored password goes through Session.encryptPassword before it is sent.
                SSOClient.ssoLogin(loginInfo.account, Session.encryptPassword(loginInfo.password),
                        new SSOClient.LoginCallback() {

                            @Override
                            public void onFinish(ResultEntity result) {
                                // On failure, the Wi‑Fi check is repeated without stopping
                                // AppClientService. It opens WifiUnlockActivity on a match and
                                // otherwise forces login with (false, true).
                                if (Assert.check(result)) {
                                    // 如果登陆成功，重新处理登录数据
                                    Session.isKick = false;
                                    // Setting from_main makes the re-entered handlePrepareData take the
                                    // logged-in branch and re-read userInfo from the session.
                                    mActionFrom = Constants.flag.from_main;
                                    handlePrepareData();
                                } else {
                                    // 如果是门锁wifi，直接跳转到连接wifi页面
                                    final int netType = NetState.getActiveNetworkType();
                                    if (NetState.isWIFINetworkType(netType)) {
                                        final WifiInfo info = WifiAdmin.getInstance().getWifiInfo();
                                        if (null != info && WifiScaner.startsWith(info)) {
                                            // 如果连接网关微物理开关机，跳转到门锁连接
                                            Intent intent = new Intent(MainActivity.this, WifiUnlockActivity.class);
                                            intent.putExtra("wifi_info", info);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Session.forceLogin(false, true);
                                        }
                                    } else {
                                        // 否则直接去登陆页面
                                        Session.forceLogin(false, true);
                                    }
                                }

                            }

                        });
            } else {
                // 登录页面
                Session.forceLogin();
            }
        }
    }

    /**
     * @Description 处理ViewPager初始化
     */
    private void handleInitViewPaper() {
        // 配置tab业务
        if (null != mLoginEntity && null != mViewPager) {
            // Tabs are appended in a fixed order: guard, IM, community, discovery, security, me.
            // Each module accepted by Assert.as for mType is added, index is increased and that
            // tab's index is recorded; a rejected module gets -1 and its button is hidden.
            // Example: with IM, discovery and me enabled, imTabIndex is 0, discoveryTabIndex is 1,
            // meTabIndex is 2, the rest are -1, and index ends at 2.
            int index = -1;
            NavigationFragment per = null;
            ArrayList<NavigationFragment> fragments = new ArrayList<NavigationFragment>();
            // 门禁
            if (Assert.as(mLoginEntity.mType, Constants.AppModType.GUARD.type)) {
                if (null == mEntranceIndexFragment) {
                    mEntranceIndexFragment = new EntranceIndexFragment();
                    mEntranceIndexFragment.setNavigationBar(mNavigationBar);
                }
                per = mEntranceIndexFragment;
                fragments.add(per);
                index += 1;
                entranceTabIndex = index;
                // The guard module also reveals the global share button, which the page listener
                // then hides on other pages.
                ViewUtils.visible(mMainTabGuard, mIBGlobalShare);
            } else {
                entranceTabIndex = -1;
                ViewUtils.gone(mMainTabGuard);
            }

            // 消息
            if (Assert.as(mLoginEntity.mType, Constants.AppModType.IM.type)) {
                if (null == imIndexFragment) {
                    // 消息-----对象的实例化
                    imIndexFragment = new IMIndexFragment();
                    imIndexFragment.setNavigationBar(mNavigationBar);
                }
                per = imIndexFragment;
                fragments.add(per);
                index += 1;
                imTabIndex = index;
                ViewUtils.visible(mMainTabIm);
            } else {
                imTabIndex = -1;
                ViewUtils.gone(mMainTabIm);
            }

            // 交互
            if (Assert.as(mLoginEntity.mType, Constants.AppModType.COMMUNITY.type)) {
                if (null == wsqIndexFragment) {
                    // 交互-------对象的实例化
                    wsqIndexFragment = new WsqIndexFragment();
                    wsqIndexFragment.setNavigationBar(mNavigationBar);
                }
                per = wsqIndexFragment;
                fragments.add(per);
                index += 1;
                communityTabIndex = index;
                ViewUtils.visible(mMainTabCommunity);
            } else {
                communityTabIndex = -1;
                ViewUtils.gone(mMainTabCommunity);
            }

            // 发现
            if (Assert.as(mLoginEntity.mType, Constants.AppModType.DISCOVERY.type)) {
                if (null == discoveryFragment) {
                    // 发现-------对象的实例化
                    discoveryFragment = new DiscoveryFragment();
                    discoveryFragment.setNavigationBar(mNavigationBar);
                }
                per = discoveryFragment;
                fragments.add(per);
                index += 1;
                discoveryTabIndex = index;
                ViewUtils.visible(mMainTabDiscovery);
            } else {
                discoveryTabIndex = -1;
                ViewUtils.gone(mMainTabDiscovery);
            }

            // 安防
            if (Assert.as(mLoginEntity.mType, Constants.AppModType.SECURITY.type)) {
                if (null == mSecurityFragment) {
                    // 安防------对象的实例化
                    mSecurityFragment = new SecurityFragment();
                    mSecurityFragment.setNavigationBar(mNavigationBar);
                }
                per = mSecurityFragment;
                fragments.add(per);
                index += 1;
                mSecurityTabIndex = index;
                ViewUtils.visible(mMainTabSecurity);
            } else {
                mSecurityTabIndex = -1;
                ViewUtils.gone(mMainTabSecurity);
            }

            // 我的
            if (Assert.as(mLoginEntity.mType, Constants.AppModType.ME.type)) {
                if (null == meFragment) {
                    // 我的---对象的实例化
                    meFragment = new MeFragment();
                    meFragment.setNavigationBar(mNavigationBar);
                }
                per = meFragment;
                fragments.add(per);
                index += 1;
                meTabIndex = index;
                ViewUtils.visible(mMainTabSelf);
            } else {
                meTabIndex = -1;
                ViewUtils.gone(mMainTabSelf);
            }
            // 设置第一个被选中的Tab
            if (index >= 0) {
                // 默认从0开始计数，+1才是总数
                mViewPager.addOnPageChangeListener(mTabPageChangeListener);
                // A new adapter replaces the old one each time this runs, which includes each
                // resident switch.
                mFragmentAdapter = new FragmentAdapter(iSupportFragmentManager(), fragments);
                mViewPager.setAdapter(mFragmentAdapter);
                // index equals the tab count minus 1, so every other page stays alive; with 3 tabs
                // the limit is 2.
                mViewPager.setOffscreenPageLimit(index);
                // Selection resets to the first page on every rebuild.
                mViewPager.setCurrentItem(0);
                // 选中第一个tab
                if (null != mMainTabGroup && mMainTabGroup.getChildCount() > 0) {
                    // Child 0 of the radio group is checked so the buttons match page 0.
                    View subView = mMainTabGroup.getChildAt(0);
                    if (Assert.isInstanceOf(RadioButton.class, subView)) {
                        ((RadioButton) subView).setChecked(true);
                    }
                }
            }
        } else {
            // 用户登录数据未获取到，回到登录页面，重新赋值mLoginEntity
            Log.e(TAG, "handleInitViewPaper fail!");
            // Reached when there is no login entity or no pager; the user is sent back to log in.
            Session.forceLogin();

        }
    }

    /**
     * 关闭导览页
     */
    private void handleHideGuideView() {
        // Hiding, destroying and clearing the reference makes later calls no-ops.
        if (null != mEntryGuide) {
            mEntryGuide.hideGuideView();
            mEntryGuide.destory();
            mEntryGuide = null;
        }
    }

    // Uptime of the back press that last showed the exit toast; 0 means no such press yet.
    private long mLastExitTime;
    private static final int RE_DO_DELAY_TIME = 6000;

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
        // A configuration change also retries creating the shortcut.
        createShortcut();

        // Landscape removes the content's bottom margin and hides the tab and button panels;
        // portrait restores a bottom margin of tab_simple_height and shows them. Other orientation
        // values leave the layout unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横向
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFlContentPanel.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            mFlContentPanel.setLayoutParams(layoutParams);
            mLLTabPanel.setVisibility(View.GONE);
            mLLGlobalButtonPanel.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖向
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFlContentPanel.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, (int) E.getDimension(R.dimen.tab_simple_height));
            mFlContentPanel.setLayoutParams(layoutParams);
            mLLTabPanel.setVisibility(View.VISIBLE);
            mLLGlobalButtonPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.global_share: {
                Intent intent = new Intent(this, VisitorPassActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.global_telphone: {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                if (dialIntent.resolveActivity(getPackageManager()) != null) {
                    //防止没有安装com.android.phone，导致程序强制关闭。
                    String telno = "4000000000";//业主/管理员电话，默认为服务专员电话
                    // Priority: the current home's service number, then the login entity's, then
                    // the default above.
                    if (Session.currUserHomeEntity != null
                            && Assert.notEmpty(Session.currUserHomeEntity.serverTelNum)) {
                        telno = Session.currUserHomeEntity.serverTelNum;
                    } else if (null != mLoginEntity && Assert.notEmpty(mLoginEntity.serverTelNum)) {
                        telno = mLoginEntity.serverTelNum;
                    }

                    dialIntent.setData(Uri.parse("tel:" + telno));
                    startActivity(dialIntent);
                }
                break;
            }
            case R.id.main_tab_guard: {
                // Switches to the guard page without animation; the entrance icon is left as it
                // is, so the selected icon set by the ib_entrance case stays.
                if (entranceTabIndex != -1 && mViewPager != null) {
                    mViewPager.setCurrentItem(entranceTabIndex, false);
                }
            }

            break;
            case R.id.main_tab_im: {
                if (imTabIndex != -1) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(imTabIndex, false);
                    }
                    // Every tab other than guard resets the entrance button to its unselected
                    // drawable.
                    ibEntrance.setImageResource(R.drawable.tab_access);
                }
            }
            break;
            case R.id.main_tab_community: {
                if (communityTabIndex != -1) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(communityTabIndex, false);
                    }
                    ibEntrance.setImageResource(R.drawable.tab_access);
                }
            }
            break;
            case R.id.main_tab_security: {
                if (mSecurityTabIndex != -1) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(mSecurityTabIndex, false);
                    }
                    ibEntrance.setImageResource(R.drawable.tab_access);
                }
            }
            break;
            case R.id.main_tab_discovery: {
                if (discoveryTabIndex != -1) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(discoveryTabIndex, false);
                    }
                    ibEntrance.setImageResource(R.drawable.tab_access);
                }
            }
            break;
            case R.id.main_tab_self: {
                if (meTabIndex != -1) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(meTabIndex, false);
                    }
                    ibEntrance.setImageResource(R.drawable.tab_access);
                }
            }
            break;
            case R.id.ib_entrance:
                // The entrance button shows its selected icon and then reuses the guard tab's
                // click path to change the page.
                ibEntrance.setImageResource(R.drawable.tab_access_select);
                mMainTabGuard.performClick();
                break;
        }
    }

    // Pages come from the list handed over at construction; positions match the tab indices
    // assigned in handleInitViewPaper.
    private class FragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<NavigationFragment> fragments;

        public FragmentAdapter(FragmentManager fm, ArrayList<NavigationFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        /**
         * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
         */
        @Override
        public NavigationFragment getItem(int pos) {
            // Returns null instead of throwing for a position outside the list; callers in this
            // class check for null.
            return Assert.checkIndex(fragments, pos) ? fragments.get(pos) : null;
        }


        @Override
        public long getItemId(int position) {
            Fragment fragment = null;
            if (Assert.checkIndex(fragments, position)) {
                fragment = fragments.get(position);
            }

            // FragmentPagerAdapter keys the fragments it keeps by this id, so a different fragment
            // instance at the same position gets a different id. When no fragment exists there,
            // the position is used as the id.
            return null != fragment ? fragment.hashCode() : position;
        }

        /**
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return null == fragments ? 0 : fragments.size();
        }

        public void notifyDataSetChanged(ArrayList<NavigationFragment> fragments) {
            // The list is replaced before the pager is notified, so the pager reads the new count.
            this.fragments = fragments;
            super.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断当前state是否已经保存，保存后不能再提交fragment事务
            if (!this.isStateSaved()) {
                final FragmentManager fm = iSupportFragmentManager();
                // A fragment on the back stack is popped first; the exit logic runs only when
                // there is no manager or nothing was popped.
                if (null == fm || !fm.popBackStackImmediate()) {
                    // 双击退出
                    long currentTime = SystemClock.uptimeMillis();
                    // Example: a press at 10000 ms after one at 9000 ms (1000 < 1500) calls
                    // onBackPressed; a press at 11000 ms after one at 9000 ms shows the toast
                    // again and becomes the new reference.
                    if (mLastExitTime > 0 && currentTime - mLastExitTime < 1500) {
                        onBackPressed();
                    } else {
                        ToastConsole.show(R.string.toast_exit);
                        mLastExitTime = currentTime;
                    }
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the double-press
        // exit keeps the activity alive.
        this.moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only resyncs the stored resident id with the login entity; nothing else reacts to the
        // change here.
        if (mLoginEntity != null && (mDefaultOrgId == null || !mDefaultOrgId.equals(mLoginEntity.getResidentId()))) {//小区切换
            mDefaultOrgId = mLoginEntity.getResidentId();
        }
    }

    /**
     * 创建快捷方式
     */
    private void createShortcut() {
        // A shortcut is created only when the launcher reports none with this label and the
        // setting flag is not 1; afterwards the flag and the label are stored.
        boolean isShortCutExist = LauncherUtil.isShortCutExist(E.sAppContext, getString(R.string.label_one_key_unlock));
        if (!isShortCutExist && Setting.create().get(IS_CREATE_SHORTCUT, 0) != 1) {
            // 已创建过则不再创建
            LauncherUtil.createShortcut(E.sAppContext, getString(R.string.label_one_key_unlock), Host.getDrawableId("widget_bg_def", R.drawable.icon));
            Setting.create().put(IS_CREATE_SHORTCUT, 1);
            Setting.create().put("create_shortcut_name", getString(R.string.label_one_key_unlock));
        }
    }

    // Tab positions assigned by handleInitViewPaper, -1 for modules that are off. onClick and the
    // page listener read them; until the first build they hold Java's default 0.
    private int mSecurityTabIndex;
    private int entranceTabIndex;
    private int imTabIndex;
    private int communityTabIndex;
    private int discoveryTabIndex;
    private int meTabIndex;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations from onCreate, removes the Wi‑Fi receiver only if it was
        // registered, and clears the session's current home.
        EventBusUtils.unregister(mOnEventArrivedListener);
        MEBridge.unsubscribeMEEvent(mOnMEArrivedListener);
        if (mIsRegisterWifiConn) {
            unregisterReceiver(wifiConnReceiver);
            mIsRegisterWifiConn = false;
        }
        Session.currUserHomeEntity = null;
        android.log.Log.e(TAG, "SmartHome is destroy");
    }

    public OnEBArrivedListener mOnEventArrivedListener = new OnEBArrivedListener() {
        @EventSubscribe(tmode = ThreadMode.MainThread)
        public void onSwitchResident(final EventTrigger trig) {
            // Runs on the main thread. The login entity is reloaded from the session for every
            // trigger, but only SWITCH rebuilds the tabs and reposts the chosen home.
            mLoginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
            if (EventTrigger.SWITCH == trig) {
                //小区切换了
                ArrayList<UserHomeEntity> userHomeDatas = (ArrayList<UserHomeEntity>) Session.getAppSessionByKey("homeAddrAndIds", UserHomeEntity.class);
                // Uses the list saved by pullAllUserHomesUrl under "homeAddrAndIds" and the same
                // matching on homeId.
                final UserHomeEntity meta = getUserHomeMeta(userHomeDatas);
                Session.currUserHomeEntity = meta;
                handleInitViewPaper();
                EventBusUtils.post(meta);
            }

        }

    };


    public void initBadgeView(Activity mContext, View tabWidget, int index) {
        // The badge is created once; later calls are ignored while it exists. It starts with the
        // text "0".
        if (mMsgBadgeView == null) {
            mMsgBadgeView = new BadgeView(mContext, tabWidget, index);
            mMsgBadgeView.setBadgePosition(2);
            mMsgBadgeView.setText("0");
            mMsgBadgeView.setTextSize(11f);
            mMsgBadgeView.setTypeface(Typeface.DEFAULT);
        }
    }

    public void showBadgeView(long count) {
        if (mMsgBadgeView != null) {
            // A positive count shows that number; zero or a negative count hides the badge.
            if (count > 0) {
                mMsgBadgeView.setText(String.valueOf(count));
                mMsgBadgeView.show();
            } else {
                mMsgBadgeView.hide();
            }
        } else {
            // Without a badge, one is attached to the tab group at index 0 and the call repeats
            // once, now taking the branch above.
            initBadgeView(MainActivity.this, mMainTabGroup, 0);
            showBadgeView(count);
        }
    }

    private BadgeView mMsgBadgeView;

    // Keeps the radio buttons in step with the selected page and shows the share button only on
    // the guard page.
    private ViewPager.OnPageChangeListener mTabPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Enabled tabs have distinct non-negative positions and disabled ones are -1, so at
            // most one branch matches a real page position.
            if (position == entranceTabIndex) {
                RadioButton select = mMainTabGuard;
                select.setChecked(true);
            } else if (position == imTabIndex) {
                RadioButton select = mMainTabIm;
                select.setChecked(true);
            } else if (position == communityTabIndex) {
                RadioButton select = mMainTabCommunity;
                select.setChecked(true);
            } else if (position == discoveryTabIndex) {
                RadioButton select = mMainTabDiscovery;
                select.setChecked(true);
            } else if (position == mSecurityTabIndex) {
                RadioButton select = mMainTabSecurity;
                select.setChecked(true);
            } else if (position == meTabIndex) {
                RadioButton select = mMainTabSelf;
                select.setChecked(true);
            }
            // When the guard module is off, entranceTabIndex is -1, so the share button stays
            // hidden on every page.
            ViewUtils.setVisibility(position == entranceTabIndex ? View.VISIBLE : View.GONE, mIBGlobalShare);
        }
    };


}
