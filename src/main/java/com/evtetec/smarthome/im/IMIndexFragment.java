/*
 * Runs the IM home tab: a rotating ad banner, a community notice bar fed by an HTTP pull and a
 * push topic, and a list of recent group conversations limited to the groups listed in the
 * resident's home record. Work is driven by event-bus callbacks in OnEventArrived: IM status
 * events log in and retry, and a user-home event fills residentGroupIds and calls
 * loadRecentContent. That method fetches group details, picks each group's newest non-deleted
 * message and inserts RecentEntity rows in timestamp order. All list redraws go through
 * refreshRecentListView. mCurrDataVersion is bumped on every reload so results from older loads
 * are dropped. A one-time guide overlay is drawn over the first list row until the user confirms
 * it, and that choice is saved in preferences.
 */
package com.evtetec.smarthome.im;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.bus.EventBusUtils;
import android.bus.OnEBArrivedListener;
import android.bus.ThreadMode;
import android.bus.annotation.EventSubscribe;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.extend.view.module.BitmapUtils;
import android.extend.view.module.ToastConsole;
import android.framework.Setting;
import android.framework.pullover.DataPullover;
import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.framework.push.MEBridge;
import android.framework.push.OnMEArrivedSubscriber;
import android.framework.push.entity.ResultMEEntity;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.json.JSONUtils;
import android.log.Log;
import android.math.Maths;
import android.network.NetState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.context.AppClientService;
import com.evtetec.smarthome.entity.AdListEntity;
import com.evtetec.smarthome.entity.CommunityMenuListEntity;
import com.evtetec.smarthome.entity.NoticeListEntity;
import com.evtetec.smarthome.im.adapter.ADPagerAdapter;
import com.evtetec.smarthome.im.adapter.RecentListAdapter;
import com.evtetec.smarthome.im.entity.RecentEntity;
import com.evtetec.smarthome.im.utils.PushUtil;
import com.evtetec.smarthome.me.IMMessage;
import com.evtetec.smarthome.me.NoticeMEEntity;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.shell.WebViewActivity;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.AutoScrollViewPager;
import com.evtetec.smarthome.view.ChatInfoPopMenu;
import com.evtetec.smarthome.view.IMShadowLayerView;
import com.evtetec.smarthome.view.NavigationFragment;
import com.evtetec.smarthome.view.PopMenu;
import com.smarthome.common.Environment;
import com.smarthome.common.SuperSession;
import com.smarthome.common.entity.LoginEntity;
import com.smarthome.common.entity.UserHomeEntity;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsElemGroupInfo;
import com.tencent.TIMGroupTipsGroupInfoType;
import com.tencent.TIMGroupTipsType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * onClick at the end of this class handles tv_add_group, the one id listed in this annotation.
 */
@SetOnClickListener({R.id.tv_add_group})
public class IMIndexFragment extends NavigationFragment implements View.OnClickListener {

    // Used as the log tag for this fragment's Log.d calls.
    public static final String TAG = "ImIndexFragment";

    //社区公告保存最后一次请求的通知tag
    private static final String TAG_COMMUNITY_NOTIFY_COUNT = "tag_community_notify_count";

    // Ids for the long-press conversation menu; they are stored in each PopMenuHolder and compared
    // in onMenuItemClick, so the three values must stay distinct.
    public static final int MENU_CHAT_MARK_READ = 1;
    public static final int MENU_CHAT_DEL = 2;
    public static final int MENU_CHAT_CANCEL = 3;

    //最近会话的列表
    @FindView(R.id.slv_recent)
    private ListView mSlvRecent;

    //引导图层
    @FindView(R.id.ll_main)
    private LinearLayout llMain;

    //无会话时显示的空视图
    @FindView(R.id.im_empty_panel)
    private LinearLayout mIMEmptyPanel;

    //数据读取时等待动画
    @FindView(R.id.img_data_loading)
    private View mIMGDataLoading;

    //数据与图片拉取
    private DataPullover mDataPullover;
    // Loads banner images one ad at a time; mDataPullover fetches the ad list and the notice JSON.
    private DrawablePullover mDrawablePullover;

    //banner点
    @FindView(R.id.ll_pager_points)
    private LinearLayout mPagerPoints;

    //banner集合
    @FindView(R.id.av_ads)
    private AutoScrollViewPager mAds;
    // Filled through init() with the ImageViews built in initAds, either one per ad or a single
    // default banner.
    private ADPagerAdapter mAdAdapter;

    //banner轮播点集合
    private ArrayList<ImageView> mPointList;

    //当前选定的位置
    private int mCurPosition;

    //前一个选定的位置
    private int mPrePosition;

    //banner位数
    private int mPageSize;

    //请求的通知数量
    private int mCommunityNotifyCount;

    //小区公告栏目
    @FindView(R.id.panel_community_notify)
    private View mCommunityNotifyPanel;

    @FindView(R.id.tv_community_notify)
    private TextView mTvCommunityNotify;

    @FindView(R.id.tv_add_group)
    private TextView mTvAddGroup;

    //公告内容
    @FindView(R.id.tv_notify_content)
    private TextView mNotifyContent;

    // The notice text and URL are written by refreshNoticeView and read when the notice panel is
    // clicked; both become empty strings on a failed or empty pull.
    private String mCommunityNofifyContent;
    private String mCommunityNotifyURL;
    // Push topic for the current resident; it is unsubscribed before each initNotice computes a
    // new one, and again in onDestroy.
    private String mResidentTopicName;

    //功能菜单
    private PopMenu mMenuPopWindow;

    //会话长按菜单
    private ChatInfoPopMenu mChatInfoPopMenu;

    //登录信息
    private LoginEntity mLoginEntity;

    //小区用户详情
    private UserHomeEntity mUserHomeMeta;

    //最近会话内容实体
    private ArrayList<RecentEntity> mRecentEntitys;
    //最近会话内容适配器
    private RecentListAdapter mRecentListAdapter;

    // Passed to showPopMenu as the anchor coordinates of the long-press menu.
    private int mTouchX;
    private int mTouchY;
    // Loaded from the "isIMShowLayer" preference (default true) and written back as false once the
    // guide overlay is confirmed, so the guide appears until the user dismisses it once.
    private boolean isShowLayer;
    // Set after the overlay is attached, which stops both the layout listener and
    // setUserVisibleHint from drawing it a second time in this fragment instance.
    private boolean hasShowLayer;

    // The guide overlay while it is attached; set back to null when the user confirms it.
    private IMShadowLayerView meShadowLayerView;
    // Reused between showMenu calls and cleared each time a valid row is long-pressed.
    ArrayList<ChatInfoPopMenu.PopMenuHolder> menuHolds;

    // Kept so that initPaintIMGuideLayer removes the listener from the same observer it was added
    // to.
    ViewTreeObserver viewTreeObserver;

    // Mirrors onHiddenChanged so onResume can skip the local reload while this tab is hidden.
    private boolean mHidden = false;

    // Static, so it is shared by every instance; loadRecentContent sets it to the number of
    // resident groups being requested.
    private static long mConversationNum = 0;
    // Upper bound on how many recent messages processConversationMessage fetches from one
    // conversation while looking for a non-deleted one.
    private static final int MAX_CONVERSION_CHECK = 50;
    // Group ids copied from the user-home record in onRefreshUserHome; an empty set blocks
    // loadLocalRecentContent and the server branch of loadRecentContent.
    HashSet<String> residentGroupIds = new HashSet<>();
    // Becomes true once the first user-home record has arrived, which lets loadRecentContent tell
    // "no groups yet" apart from "no groups at all".
    private boolean isResidentPulled = false;
    // Generation counter for list loads: each loadRecentContent increments it, and callbacks
    // carrying an older value leave the list alone.
    private volatile long mCurrDataVersion = 0;
    // Set only when networkReceiver is registered, so onDestroy unregisters it only then;
    // unregistering a receiver that was never registered throws IllegalArgumentException.
    private boolean isRegistNetWorkReceiver = false;
    // Delay in milliseconds before a failed IM login is retried while the network is up.
    private static final int RE_DO_DELAY_TIME = 6000;
    // Created with the fragment, so the delayed login retry and the token retry run on the thread
    // that built it.
    private Handler mInitHandler = new Handler();
    // Lets a failed token fetch retry immediately once; a second failure resets it instead of
    // retrying again.
    private boolean mTokenRetried = false;
    // Group id to server-side group details from the latest successful loadRecentContent;
    // processNewMsg and loadLocalRecentContent only act on groups found here.
    private HashMap<String, TIMGroupDetailInfo> currResidentAddedGroupMap = new HashMap<>();
    // Kept as a field so initPaintIMGuideLayer can remove this exact listener once the overlay is
    // shown.
    ViewTreeObserver.OnGlobalLayoutListener onChatListViewGlobalLayoutListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_im_index, container, false);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        // Both pullers are created here, before onPrepareView, because initAds and initNotice use
        // them straight away.
        mDataPullover = new DataPullover();
        mDrawablePullover = new DrawablePullover();
        // The login record from the app session; when it is null the IM user id is left unset and
        // loginIM does nothing.
        mLoginEntity = SuperSession.getAppSessionByKey("userInfo", LoginEntity.class);
        if (mLoginEntity != null) {
            IMProxy.getInstance().setMyUserId(mLoginEntity.getLoginName());
        }

        // Registered during data preparation, before any view is set up, so status and message
        // events posted from now on reach OnEventArrived.
        EventBusUtils.register(mOnEventArrived, 90);

        SharedPreferences preferences = Setting.getSharedPreferences("system.xml");
        if (preferences != null) {
            // When the preferences object is null, isShowLayer keeps its field default of false,
            // so no guide is drawn.
            isShowLayer = preferences.getBoolean("isIMShowLayer", true);
        }
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        // Order matters: initRecentChat creates mRecentEntitys and its adapter, which the replayed
        // onRefreshUserHome below needs through loadRecentContent; initAds and initNotice read
        // mLoginEntity fields directly.
        initPopMenu();
        initRecentChat();
        initAds();
        initNotice();
        initLayer();
        // The home may have been posted before this page registered for it.
        if (Session.currUserHomeEntity != null) {
            mOnEventArrived.onRefreshUserHome(Session.currUserHomeEntity);
        }
    }

    // Draws the guide overlay after a layout pass that finds the list filled and the fragment
    // visible; the listener is added only while isShowLayer is true and removed once the overlay
    // has been shown.
    private void initLayer() {
        viewTreeObserver = mSlvRecent.getViewTreeObserver();
        onChatListViewGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A layout pass can happen before any conversation is loaded, so the overlay waits
                // until mRecentEntitys has at least one row to anchor to.
                if (isShowLayer && Assert.notEmpty(mRecentEntitys) && mIsVisibleToUser) {
                    showNavigationBar();
                    View view = getFirstVisableItem();
                    initPaintIMGuideLayer(view);
                }
            }
        };
        if (isShowLayer) {
            viewTreeObserver.addOnGlobalLayoutListener(onChatListViewGlobalLayoutListener);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only recorded here; onResume reads it to decide whether to reload the cached
        // conversations.
        mHidden = hidden;
    }

    //初始化社区引导菜单页
    public void initPopMenu() {
        // Builds a two-item menu from JSON text holding the icon resource ids and localized
        // titles; the order of the two entries fixes positions 0 and 1 handled in onItemClick.
        int addIconRes = R.drawable.bomb_icon_add;
        int helpIconRes = R.drawable.bomb_icon_help;
        CommunityMenuListEntity menuEntity = new CommunityMenuListEntity();
        JSONObject jsonData = JSONUtils.from("{'datas':[{'icon' : '" + addIconRes
                + "','title':'" + android.framework.E.getString(R.string.title_add_groups_more) + "'},{'icon' : '" + helpIconRes + "','title':'" + android.framework.E.getString(R.string.title_im_userhelper) + "'}]}");
        CommunityMenuListEntity menuDatas = menuEntity.parse(jsonData);

        mMenuPopWindow = new PopMenu(getActivity(), menuDatas.menuDataList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://添加更多组织
                        Intent intent = new Intent(getActivity(), GroupAddActivity.class);
                        startActivity(intent);
                        mMenuPopWindow.dismiss();
                        break;
                    case 1://使用帮助
                        WebViewActivity.loadUrl(getAttachedActivity(), URLProvider.getIMHelpUrl());
                        mMenuPopWindow.dismiss();
                        break;
                }
            }
        });
    }

    @Override
    public void onPrepareNavigationBar() {
        super.onPrepareNavigationBar();

        setRightIcon(R.drawable.btn_navigate_add);

        if (mLoginEntity != null && Assert.notEmpty(mLoginEntity.residentName)) {
            mNavigationBar.setLeftLabel(mLoginEntity.residentName);
        } else {
            mNavigationBar.setLeftLabel(R.string.app_name);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        //在显示IM页面时，重新加载本地会话
        if (!mHidden) {
            // Rebuilds the rows from the group details cached by the last server load, without a
            // network call, so unread counts show their current values when the user returns to
            // this tab.
            loadLocalRecentContent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // Undoes what the fragment set up: the notice push topic, the event-bus registration and, only
    // when it was registered, the connectivity receiver.
    @Override
    public void onDestroy() {
        super.onDestroy();
        MEBridge.unsubscribe(mResidentTopicName);
        EventBusUtils.unregister(mOnEventArrived);
        if (isRegistNetWorkReceiver && getAttachedActivity() != null) {
            getAttachedActivity().unregisterReceiver(networkReceiver);
        }
    }

    // The navigation bar's right button opens the add-group/help menu as a drop-down under that
    // button.
    @Override
    public void onRightClicked(View v) {
        if (mMenuPopWindow != null) {
            mMenuPopWindow.showAsDropDown(v);
        }
    }

    // Builds the long-press menu for one row: "mark read" appears only when the row has unread
    // messages, while delete and cancel are always added. When position is out of range the list
    // is not rebuilt, so the previous menuHolds (null before the first valid call) is passed on.
    public void showMenu(View v, final int position) {
        if (mChatInfoPopMenu == null) {
            mChatInfoPopMenu = new ChatInfoPopMenu(getActivity());
        }

        if (Assert.notEmpty(mRecentEntitys) && mRecentEntitys.size() > position) {
            RecentEntity re = mRecentEntitys.get(position);

            if (menuHolds == null) {
                menuHolds = new ArrayList<>();
            } else {
                menuHolds.clear();
            }

            if (re.getCount() > 0) {
                menuHolds.add(new ChatInfoPopMenu.PopMenuHolder(MENU_CHAT_MARK_READ, R.string.label_menu_mark_read));
            }
            menuHolds.add(new ChatInfoPopMenu.PopMenuHolder(MENU_CHAT_DEL, R.string.label_menu_del));
            menuHolds.add(new ChatInfoPopMenu.PopMenuHolder(MENU_CHAT_CANCEL, R.string.label_menu_cancel));
        }
        // The handlers look the row up again by the captured position when an item is clicked, not
        // when the menu was opened.
        mChatInfoPopMenu.showPopMenu(v, menuHolds, new ChatInfoPopMenu.OnPopMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int clickMenuPos) {
                switch (clickMenuPos) {
                    case MENU_CHAT_MARK_READ:
                        if (Assert.notEmpty(mRecentEntitys)) {
                            RecentEntity entity = mRecentEntitys.get(position);
                            //处理数据
                            TIMConversation conversation;
                            // Group rows map to a Group conversation and all others to C2C, using
                            // the row id as the peer.
                            if (entity.getIsGroupMsg()) {
                                conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, entity.getId());
                            } else {
                                conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, entity.getId());
                            }
                            // The SDK conversation is marked read first; the app-wide unread total
                            // is then reduced by this row's count, and the count is zeroed so the
                            // same messages are not subtracted twice.
                            if (conversation != null) {
                                conversation.setReadMessage();
                                if (entity.getCount() > 0) {
                                    IMProxy.getInstance().minusUnReadContactNum(entity.getCount());
                                    entity.setCount(0);
                                }
                            }
                            refreshRecentListViewItem(entity);
                        }
                        break;
                    case MENU_CHAT_DEL:
                        if (Assert.notEmpty(mRecentEntitys)) {
                            RecentEntity entity = mRecentEntitys.get(position);

                            // The row is removed, and its unread count subtracted, only when the
                            // SDK reports that the conversation was deleted; the full refresh
                            // below runs either way and also dismisses this menu.
                            boolean result = TIMManager.getInstance().deleteConversation(entity.getIsGroupMsg() ? TIMConversationType.Group : TIMConversationType.C2C, entity.getId());

                            if (result) {
                                IMProxy.getInstance().minusUnReadContactNum(entity.getCount());
                                mRecentEntitys.remove(position);
                            }
                            refreshRecentListView();
                        }
                        break;
                    case MENU_CHAT_CANCEL:
                        mChatInfoPopMenu.dismiss();
                        break;
                }
            }
        }, new int[]{mTouchX, mTouchY});
    }

    /**
     * IM 状态、新消息及社区信息事件监听
     */
    public OnEventArrived mOnEventArrived = new OnEventArrived();

    // Event-bus subscriber for new IM messages, IM status changes and user-home updates; every
    // method is marked to run on the main thread, so it can touch views and the list directly.
    public class OnEventArrived implements OnEBArrivedListener {

        /**
         * A new message first updates the recent list, then raises a system notification that
         * opens ChatNewActivity.
         */
        @EventSubscribe(tmode = ThreadMode.MainThread)
        public void updateMessage(TIMMessage msg) {
            processNewMsg(msg);
            PushUtil.pushNotify(msg, android.framework.E.sAppContext, ChatNewActivity.class, R.drawable.icon);
        }

        /**
         * Drives the IM start-up: a fetched token leads to login, a failed login is retried, and a
         * finished message and profile sync reloads the list.
         */
        @EventSubscribe(tmode = ThreadMode.MainThread)
        public void initImRes(IMMessage.IM_STATUS res) {
            switch (res) {
                case IM_LOGIN:
                    // The result is read from the shared IM_LOGIN constant, which loginIM's
                    // callbacks post as succ() or failed().
                    if (IMMessage.IM_STATUS.IM_LOGIN.getResult()) {
                        //IM登录成功
                        Log.d("IM", "im login");
                        IMProxy.getInstance().getSelfProfile();
                    } else {
                        // With a connection, the login is retried after RE_DO_DELAY_TIME (6 s);
                        // without one, networkReceiver waits for connectivity and logs in from
                        // there.
                        if (NetState.isConnected()) {//如果当前有网络，延时重试登录
                            mInitHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loginIM();
                                }
                            }, RE_DO_DELAY_TIME);

                        } else {//网络不可连，等网络可用后重试
                            if (getAttachedActivity() != null) {
                                //给个观察者，等网络可用时立刻重试
                                getAttachedActivity().registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                                isRegistNetWorkReceiver = true;
                            }
                        }
                    }
                    break;
                case IM_GET_TOKEN:
                    Log.d("IM", "im get token");
                    // A successful token resets the one-retry flag, so a later token failure gets
                    // its own immediate retry.
                    if (IMMessage.IM_STATUS.IM_GET_TOKEN.getResult()) {
                        mTokenRetried = false;
                        loginIM();
                    } else {
                        //拉取token失败，立刻尝试重试一次
                        if (mInitHandler != null && !mTokenRetried) {
                            // Example: a first failure sets the flag and re-pulls the token; if
                            // that pull fails too, the else branch clears the flag and gives up
                            // until the next failure.
                            mTokenRetried = true;
                            mInitHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pullIMToken();
                                }
                            });
                        } else {
                            // The retry failed too: the next failed request gets its own retry.
                            mTokenRetried = false;
                        }
                    }
                    break;
                // The list needs both a login and a finished sync (see the checks in
                // loadRecentContent), so it is reloaded when the sync ends.
                case IM_ASYNC_MESSAGE_AND_PROFILE:
                    //收到消息拉取成功后，通知刷新列表
                    Log.d("IM", "im sync message and profile");
                    loadRecentContent();
                    break;
                default:
                    break;
            }
        }

        /**
         * Stores the new home record, updates the navigation label, replaces the resident group
         * set, then reloads the conversations and the notice for this resident.
         */
        @EventSubscribe(tmode = ThreadMode.MainThread)
        public void onRefreshUserHome(UserHomeEntity userHomeMeta) {
            //当基类收到刷新社区信息的通知后，需要刷新页面View等
            mUserHomeMeta = userHomeMeta;
            setLeftLabel(mUserHomeMeta != null ? mUserHomeMeta.getResidentName() : android.framework.E.getString(R.string.app_name));
            // The set is cleared before the refill so ids of groups no longer listed in the home
            // record are dropped.
            residentGroupIds.clear();
            residentGroupIds.addAll(loadResidentGroups());
            isResidentPulled = true;
            //拉取服务器群组信息
            loadRecentContent();
            // 主要更新通知消息内容
            initNotice();
        }
    }

    // Registered only after a login failure while offline. On each connectivity change with a
    // connection up, it logs in again only if the SDK is initialized, IM_INIT succeeded and no
    // login is active.
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetState.isConnected()) {
                //当前已初始化并登录失败时再登录
                if (IMSdkHelper.getInstance().isInit() && IMMessage.IM_STATUS.IM_INIT.getResult() && !IMSdkHelper.getInstance().isLogined()) {
                    loginIM();
                }
            }
        }
    };

    //下载IM群组信息后刷新视图
    private Runnable refreshRecentTask = new Runnable() {
        // The single place that redraws the whole list: it closes the long-press menu, refreshes
        // the adapter, shows the empty panel when there are no rows, and hides the loading
        // spinner.
        @Override
        public void run() {
            Log.d(TAG, "Recent View refresh");
            if (mChatInfoPopMenu != null) {
                mChatInfoPopMenu.dismiss();
            }
            if (mRecentListAdapter != null) {
                mRecentListAdapter.refresh();
            }
            if (mIMEmptyPanel != null) {
                mIMEmptyPanel.setVisibility(Assert.notEmpty(mRecentEntitys) ? View.GONE : View.VISIBLE);
                mIMGDataLoading.setVisibility(View.GONE);
            }
        }
    };

    private void processNewMsg(TIMMessage msg) {
        // Messages already marked HasDeleted are ignored entirely.
        if (msg != null && msg.status() != TIMMessageStatus.HasDeleted) {

            //判断是否为群资料变更或自身进出群的消息
            boolean isRefreshGroup = false;
            // Finds out whether any element changes a group's name or notice, or adds or removes
            // this user from a group; such changes need a full server reload rather than an update
            // of one row.
            for (int i = 0; i < msg.getElementCount(); i++) {
                TIMElem elem = msg.getElement(i);
                //获取当前元素的类型
                TIMElemType elemType = elem.getType();

                // Tips elements count only for name or notification edits, or for join, quit and
                // kick events whose user list includes this user.
                if (elemType == TIMElemType.GroupTips) {
                    TIMGroupTipsElem tipsElem = (TIMGroupTipsElem) elem;
                    if (tipsElem.getTipsType() == TIMGroupTipsType.ModifyGroupInfo) {
                        for (int j = 0; j < tipsElem.getGroupInfoList().size(); j++) {
                            TIMGroupTipsElemGroupInfo info = tipsElem.getGroupInfoList().get(j);
                            if (info.getType() == TIMGroupTipsGroupInfoType.ModifyName
                                    || info.getType() == TIMGroupTipsGroupInfoType.ModifyNotification) {
                                isRefreshGroup = true;
                                break;
                            }
                        }
                    } else if (tipsElem.getTipsType() == TIMGroupTipsType.Join
                            || tipsElem.getTipsType() == TIMGroupTipsType.Quit
                            || tipsElem.getTipsType() == TIMGroupTipsType.Kick) {
                        for (String userId : tipsElem.getUserList()) {
                            if (IMProxy.getInstance().isSelf(userId)) {
                                isRefreshGroup = true;
                                break;
                            }
                        }
                    }
                } else if (elemType == TIMElemType.GroupSystem) {
                    // System elements for group deletion, accepted join, kick, quit or revoke
                    // always trigger a reload; the break stops scanning the remaining elements.
                    TIMGroupSystemElem tipsElem = (TIMGroupSystemElem) elem;
                    if (tipsElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE
                            || tipsElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE
                            || tipsElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE
                            || tipsElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE
                            || tipsElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_REVOKE_GROUP_TYPE) {
                        isRefreshGroup = true;
                        break;
                    }
                }
            }
            // 如果是群资料变更消息则去拉取所欲群信息刷新数据
            if (isRefreshGroup) {
                // A full reload re-fetches all resident groups, which picks up the renamed group
                // or the changed membership.
                loadRecentContent();
            } else {
                // Only groups loaded in the current pass get their row updated; messages from
                // other groups or from C2C chats change nothing here, though updateMessage still
                // posts a notification for them.
                TIMGroupDetailInfo gdi = currResidentAddedGroupMap.get(msg.getConversation().getPeer());
                if (msg.getConversation() != null && msg.getConversation().getType() == TIMConversationType.Group && gdi != null) {
                    onProcessGroupMsg(gdi, msg);
                    refreshRecentListView();
                }
            }
        }
    }

    /**
     * 加载本地最近会话缓存
     */
    public void loadLocalRecentContent() {
        // Does nothing when no resident groups are known. Otherwise it clears the list and
        // rebuilds it from currResidentAddedGroupMap at the current data version, so before the
        // first server result arrives the list ends up empty.
        if (Assert.notEmpty(residentGroupIds)) {
            mRecentEntitys.clear();
            for (String groupId : residentGroupIds) {
                TIMGroupDetailInfo gdi = currResidentAddedGroupMap.get(groupId);
                if (gdi != null) {
                    TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
                    processConversationMessage(gdi, conversation, mCurrDataVersion);
                }
            }
            refreshRecentListView();
        }
    }

    /**
     * 加载最近会话内容
     */
    public void loadRecentContent() {
        // Incremented first so that callbacks from earlier loads compare unequal and are dropped.
        // Example: load A runs with version 3 and load B starts with 4; when A's onFunish arrives,
        // 3 != 4, so its groups are skipped.
        mCurrDataVersion += 1;
        final long dataVersion = mCurrDataVersion;
        // The rows and the group map are cleared before the new request, so the list shows empty
        // until the new results arrive.
        mRecentEntitys.clear();
        mRecentListAdapter.refresh();
        currResidentAddedGroupMap.clear();
        // A server load needs a successful login, a finished message and profile sync, the home
        // record and a non-empty group set; otherwise only the empty-panel case below is handled,
        // and the later status events call this method again.
        if (IMMessage.IM_STATUS.IM_LOGIN.getResult() && IMMessage.IM_STATUS.IM_ASYNC_MESSAGE_AND_PROFILE.getResult()
                && isResidentPulled && Assert.notEmpty(residentGroupIds) && mUserHomeMeta != null) {
            if (NetState.isConnected()) {
                // A local set read fresh from the home record; it hides the field of the same name
                // inside this branch and its callbacks.
                final HashSet<String> residentGroupIds = mUserHomeMeta.getResidentGroupIds();
                if (Assert.isEmpty(residentGroupIds)) {
                    mIMEmptyPanel.setVisibility(View.VISIBLE);
                    mIMGDataLoading.setVisibility(View.GONE);
                } else {
                    mIMEmptyPanel.setVisibility(View.GONE);
                    // The resident group ids are sent to the IM proxy as a list, and its callback
                    // reports the group details.
                    mConversationNum = residentGroupIds.size();
                    IMProxy.getInstance().getJoinGroupListFromServer(Arrays.asList(residentGroupIds.toArray(new String[0])), new IMProxy.OnGetJoinGroupListFromServerCallBack() {
                        @Override
                        public void onFunish(List<TIMGroupDetailInfo> detailInfos) {
                            // Results are saved to the map and turned into rows only when they
                            // belong to the newest load; the refresh still runs either way.
                            if (detailInfos != null && dataVersion == mCurrDataVersion) {
                                for (TIMGroupDetailInfo groupDetailInfo : detailInfos) {
                                    if (groupDetailInfo != null) {
                                        // 保存服务器群组状态
                                        currResidentAddedGroupMap.put(groupDetailInfo.getGroupId(), groupDetailInfo);
                                        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupDetailInfo.getGroupId());
                                        processConversationMessage(groupDetailInfo, conversation, dataVersion);
                                    }
                                }
                            }
                            refreshRecentListView();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // On a server error the SDK's local cache of joined groups supplies
                            // the details. These groups are not put into
                            // currResidentAddedGroupMap, so new messages and local reloads skip
                            // them until a server load succeeds.
                            for (String groupId : residentGroupIds) {
                                //通过本地所群缓存获取群信息，如果群信息存在，则显示
                                TIMGroupCacheInfo groupCacheInfo = IMProxy.getInstance().getJoinGroupInfo(groupId);
                                if (groupCacheInfo != null && groupCacheInfo.getGroupInfo() != null) {
                                    TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
                                    processConversationMessage(groupCacheInfo.getGroupInfo(), conversation, dataVersion);
                                }
                            }
                            refreshRecentListView();
                        }
                    });
                }
            } else {
                ToastConsole.show(R.string.toast_network_not_avilable);
            }
        } else if (isResidentPulled && Assert.isEmpty(residentGroupIds)) {
            // The home record has arrived but lists no groups, so the empty panel replaces the
            // spinner.
            mIMEmptyPanel.setVisibility(View.VISIBLE);
            mIMGDataLoading.setVisibility(View.GONE);
        }
    }

    // Copies the home record's group ids into a new set, so later edits to the field do not reach
    // the record; returns an empty set when no home record is held.
    private HashSet<String> loadResidentGroups() {
        //获取小区用户详情中的所群id集合
        HashSet<String> recommendGroupIds = new HashSet<>();
        if (mUserHomeMeta != null) {
            recommendGroupIds.addAll(mUserHomeMeta.getResidentGroupIds());
        }
        return recommendGroupIds;
    }

    /**
     * 查找会话中最近一条未删除的消息并加入最近会话列表，数据版本已变化时不处理
     */
    private void processConversationMessage(TIMGroupDetailInfo groupDetailInfo, TIMConversation timConversation, long dataVersion) {
        // Looks back through growing windows of recent messages: counts of 1, 6, 11 and so on up
        // to 46 (ten fetches), checking only the messages added since the last fetch. Example:
        // fetch 1 and check index 0; if it is deleted, fetch 6 and check indexes 1 to 5; if those
        // are deleted too, fetch 11 and check 6 to 10.
        if (dataVersion != mCurrDataVersion) {
            return;
        }
        int currIndex = 0;
        for (int convIndex = 1; convIndex <= MAX_CONVERSION_CHECK; convIndex += 5) {
            List<TIMMessage> msgs = timConversation.getLastMsgs(convIndex);
            // When a fetch returns no more messages than were already checked, the conversation
            // has nothing left, so the group is added with no message. If all 46 messages fetched
            // are deleted, the loop ends without adding the group.
            if (msgs == null || msgs.size() == 0 || msgs.size() <= currIndex) {
                onProcessGroupMsg(groupDetailInfo, null);
                return;
            } else {
                TIMMessage imMsg = null;
                for (int i = currIndex; i < msgs.size(); i++) {
                    TIMMessage msg = msgs.get(i);
                    if (msg.status() != TIMMessageStatus.HasDeleted) {
                        imMsg = msg;
                        break;
                    }
                }
                // The version is checked again because the fetch loop can run after a newer load
                // has started.
                if (imMsg != null && dataVersion == mCurrDataVersion
                        && timConversation.getType() == TIMConversationType.Group) {
                    onProcessGroupMsg(groupDetailInfo, imMsg);
                    return;
                }
                currIndex = convIndex;
            }
        }
    }

    // Turns one group plus an optional message into a RecentEntity. Without a message, the row
    // shows the group introduction, has a zero count and sorts after rows that have messages. With
    // a message, any older row for that group is removed first and the new one takes its unread
    // count from the SDK conversation.
    private void onProcessGroupMsg(TIMGroupDetailInfo groupDetailInfo, TIMMessage msg) {
        if (groupDetailInfo != null) {
            if (msg == null) {
                RecentEntity entity = new RecentEntity();
                entity.setMessage(null);
                entity.setId(groupDetailInfo.getGroupId());
                entity.setFaceUrl(groupDetailInfo.getFaceUrl());
                entity.setIsGroupMsg(true);
                entity.setDisplayName(groupDetailInfo.getGroupName());
                entity.setCount(0);
                entity.setHot(IMProxy.getInstance().isHotGroup(groupDetailInfo));
                entity.setDefRecentMsg(Assert.notEmpty(groupDetailInfo.getGroupIntroduction()) ? groupDetailInfo.getGroupIntroduction() : "");
                entity.setGroupNotify(groupDetailInfo.getGroupNotification());
                addRecentList(entity);
            } else {
                TIMMessage tmpMsg = msg;

                // A fresh Group conversation handle is fetched by the group's id to read the
                // unread count, while the row id comes from the message's own conversation peer.
                TIMConversation conv = TIMManager.getInstance().getConversation(
                        TIMConversationType.Group,  //会话类型：群聊
                        groupDetailInfo.getGroupId());
                TIMConversation conversation = msg.getConversation();
                String strGroupID = conversation.getPeer();

                // 删除和会话ID一致的会话
                for (int i = 0; i < mRecentEntitys.size(); i++) {
                    if (mRecentEntitys.get(i).getId() != null && mRecentEntitys.get(i).getId().equals(strGroupID)) {
                        mRecentEntitys.remove(i);
                    }
                }

                TIMGroupDetailInfo gi = groupDetailInfo;
                RecentEntity entity = new RecentEntity();
                entity.setMessage(tmpMsg);
                entity.setId(strGroupID);
                entity.setFaceUrl(gi.getFaceUrl());
                entity.setIsGroupMsg(true);
                entity.setDisplayName(gi.getGroupName());
                entity.setCount(conv.getUnreadMessageNum());
                entity.setHot(IMProxy.getInstance().isHotGroup(groupDetailInfo));
                entity.setGroupNotify(groupDetailInfo.getGroupNotification());

                addRecentList(entity);
                // Asks the SDK for as many messages as are unread in this conversation; both
                // results are only logged, and the row is already added by this point.
                conv.getMessage((int) conversation.getUnreadMessageNum(), null, new TIMValueCallBack<List<TIMMessage>>() {
                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d(TAG, "ERROR");
                    }

                    @Override
                    public void onSuccess(List<TIMMessage> timMessages) {
                        Log.d(TAG, "SUCCESS");
                    }
                });

            }
        }
    }

    // Keeps the list ordered: rows with messages come first, newest timestamp first, and rows
    // without messages come after. Example: [t50, t30, P1] plus t40 gives [t50, t40, t30, P1];
    // adding a new placeholder P2 puts it before P1. On equal timestamps the new row goes first.
    private void addRecentList(RecentEntity entity) {
        for (int i = 0; i < mRecentEntitys.size(); i++) {
            if (mRecentEntitys.get(i).getMessage() != null && entity.getMessage() != null) {
                if (entity.getMessage().timestamp() >= mRecentEntitys.get(i).getMessage().timestamp()) {
                    mRecentEntitys.add(i, entity);
                    return;
                }
            } else if (mRecentEntitys.get(i).getMessage() == null) {
                mRecentEntitys.add(i, entity);
                return;
            }
        }
        mRecentEntitys.add(entity);
    }

    //初始化最近会话列表
    private void initRecentChat() {
        // mRecentEntitys is handed to the adapter here; the rest of the class changes this same
        // field and then calls the adapter's refresh.
        mRecentEntitys = new ArrayList<>();
        mRecentListAdapter = new RecentListAdapter(getActivity(), mRecentEntitys);

        mSlvRecent.setAdapter(mRecentListAdapter);

        // Opening a row starts ChatNewActivity; group rows add the type, id, name and notice
        // extras, while every row passes its list position as itemPos.
        mSlvRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                RecentEntity entity = mRecentListAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), ChatNewActivity.class);
                if (entity.getIsGroupMsg()) {
                    intent.putExtra("chat_type", IMConstants.value.CHATTYPE_GROUP);
                    intent.putExtra("group_id", entity.getId());
                    intent.putExtra("group_name", entity.getDisplayName());
                    intent.putExtra("group_notify", entity.getGroupNotify());
                }
                intent.putExtra("itemPos", position);
                startActivity(intent);
            }
        });
    }

    // Returns the on-screen row view for a conversation id, or null when the id is empty or the
    // row is scrolled out of view. ListView children cover only the visible rows, so list position
    // i maps to child i - first.
    private View getRecentListViewVisableItem(String id) {
        View view = null;
        if (mSlvRecent != null) {
            int start = mSlvRecent.getFirstVisiblePosition();
            int j = mSlvRecent.getLastVisiblePosition();
            for (int i = start; i <= j; i++) {
                RecentEntity refreshRecentEntity = (RecentEntity) mSlvRecent.getItemAtPosition(i);
                if (Assert.notEmpty(id) && refreshRecentEntity != null && id.equals(refreshRecentEntity.getId())) {
                    view = mSlvRecent.getChildAt(i - start);
                    return view;
                }
            }
            return view;
        }
        return view;
    }

    // Returns the first on-screen row, used as the overlay anchor; it is null while the list has
    // no children.
    private View getFirstVisableItem() {
        View view = null;
        if (mSlvRecent != null) {
            //子视图下标从第一个可见项开始计数
            view = mSlvRecent.getChildAt(0);
        }
        return view;
    }

    /**
     * 更新部分视图数据
     *
     * @param recentEntity
     */
    private void refreshRecentListViewItem(RecentEntity recentEntity) {
        // Redraws a single visible row through the ViewHolder stored in its tag, without
        // refreshing the whole adapter; if the row is off screen nothing is redrawn here.
        if (recentEntity != null) {
            View view = getRecentListViewVisableItem(recentEntity.getId());
            if (view != null && view != null && view.getTag() != null) {
                RecentListAdapter.ViewHolder viewHolder = (RecentListAdapter.ViewHolder) view.getTag();
                mRecentListAdapter.refreshItem(recentEntity, viewHolder);
            }
        }
    }


    /**
     * 更新整个视图数据
     */
    private void refreshRecentListView() {
        // Removing any pending instance before posting keeps at most one refreshRecentTask queued,
        // so several changes in a row cause one redraw.
        removeCallbacks(refreshRecentTask);
        post(refreshRecentTask);
    }

    /**
     * 重新拉取IM Token
     */
    private void pullIMToken() {
        //重新拉取IM Token
        if (mLoginEntity != null && Assert.notEmpty(mLoginEntity.getLoginName())) {
            // A token request is made only when a login name is known; otherwise a toast reports
            // that the login information is wrong.
            AppClientService.regetIMToken();
        } else {
            ToastConsole.show(R.string.toast_login_info_error);
        }
    }

    /**
     * IM 登录
     */
    public void loginIM() {
        // Logs in with the login name and the stored IM token. Both outcomes are posted as
        // IM_LOGIN status events, so initImRes decides on retries. Nothing happens when no login
        // record is held.
        Log.d(TAG, "login IM");
        if (mLoginEntity != null) {
            IMSdkHelper.getInstance().loginToIMServer(IMProxy.getInstance(), mLoginEntity.getLoginName(), Environment.sIMToken, new IMSdkHelper.IMLoginCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "login IM success");
                    EventBusUtils.post(IMMessage.IM_STATUS.IM_LOGIN.succ());
                    IMProxy.getInstance().initUnreadMessageNum();
                }

                @Override
                public void onError(String reason) {
                    Log.d(TAG, "login IM error,reason " + reason);
                    EventBusUtils.post(IMMessage.IM_STATUS.IM_LOGIN.failed());
                }
            });
        }
    }

    //初始化社区广告
    private void initAds() {

        // Sets up the banner: the page listener moves the highlighted dot, the pager scrolls on
        // its own, and the ad list is pulled for the user's home.
        mAds.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setPagerPoint(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mAdAdapter = new ADPagerAdapter(getActivity());
        mAds.setAdapter(mAdAdapter);
        mAds.setInterval(3000);

        if (mPageSize > 0) {
            mAds.setCurrentItem(0);
            setPagerPoint(0);
        }
        mAds.startAutoScroll();
        mPageSize = 0;

        final ArrayList<ImageView> adList = new ArrayList<>();

        // On a pull error or an empty ad list, one default banner is shown; each non-null ad
        // becomes a clickable ImageView that opens its URL when that URL is not empty.
        mDataPullover.pullData(URLProvider.getAdsURL(mLoginEntity.getHomeId()), AdListEntity.class, new Pullover.OnPullListener<AdListEntity>() {
            @Override
            public void onError(int errorCode, String message) {
                addDefaultADView();
            }

            @Override
            public void onPulled(int position, AdListEntity data, String url) {
                if (data != null && Assert.notEmpty(data.dataList)) {
                    int size = data.dataList.size();
                    for (int i = 0; i < size; i++) {
                        final AdListEntity.ADMeta ad = data.dataList.get(i);
                        if (ad != null) {
                            final ImageView iv = new ImageView(getActivity());
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Assert.notEmpty(ad.url)) {
                                        WebViewActivity.loadUrl(getAttachedActivity(), ad.url);
                                    }
                                }
                            });
                            adList.add(iv);
                            final int index = i;
                            // Each image load is tagged with the ad's index, and the callback
                            // checks that index, so a drawable is only set on the ImageView made
                            // for that ad; the banner resource is passed as the fallback.
                            mDrawablePullover.pullDrawable(index, null, ad.img, R.drawable.banner_tu1, new Pullover.OnPullListener<Drawable>() {
                                @Override
                                public void onPulled(int position, Drawable drawable, String url) {
                                    // Recycled bitmaps are skipped so a drawable that can no
                                    // longer be drawn is never set.
                                    if (index == position && iv != null && !BitmapUtils.isRecycled(drawable)) {
                                        iv.setImageDrawable(drawable);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                }
                            });
                        }
                    }
                    // The page count comes from the views actually built, so null entries in the
                    // ad list are not counted.
                    mPageSize = adList.size();
                    mAdAdapter.init(adList);
                    initPagerPoints();
                } else {
                    addDefaultADView();
                }
            }

            // Replaces anything already collected with a single full-size default banner; with one
            // page, initPagerPoints draws no dots.
            public void addDefaultADView() {
                adList.clear();
                ImageView iv = new ImageView(getActivity());
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                iv.setLayoutParams(layoutParams);
                iv.setImageDrawable(android.framework.E.getDrawable(R.drawable.banner_tu1));
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                adList.add(iv);
                mPageSize = adList.size();
                mAdAdapter.init(adList);
                initPagerPoints();
            }
        });
    }

    //初始化座标轮播点
    private void initPagerPoints() {
        // Draws one dot per page, 5 dp padding and at most 6 dp in size, only when there is more
        // than one page; otherwise mPointList is null, which turns setPagerPoint into a no-op.
        if (mPagerPoints != null) {
            mPagerPoints.removeAllViews();
            if (mPageSize > 1) {
                int padding = Maths.dipInt(5f);
                mPointList = new ArrayList<>();
                for (int i = 0; i < mPageSize; i++) {
                    ImageView point = new ImageView(getActivity());
                    point.setPadding(padding, padding, padding, padding);
                    point.setImageResource(R.drawable.icon_banner_spot_normal);
                    point.setMaxHeight(Maths.dipInt(6f));
                    point.setMaxWidth(Maths.dipInt(6f));
                    mPagerPoints.addView(point);
                    mPointList.add(point);
                }
            } else {
                mPointList = null;
            }
        }
    }

    //初始化社区通知
    private void initNotice() {
        // Pulls the resident's latest notice and, once that pull returns, subscribes to the
        // resident's push topic for updates; a failed pull leaves no subscription.
        mCommunityNotifyPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.loadUrl(getAttachedActivity(), mCommunityNotifyURL);
                // Saves the notice count under TAG_COMMUNITY_NOTIFY_COUNT when the notice is
                // opened.
                Setting.create().put(TAG_COMMUNITY_NOTIFY_COUNT, mCommunityNotifyCount);
            }
        });
        // The old topic is unsubscribed before the name is recomputed, so calling this again after
        // a user-home change does not leave the previous resident subscribed.
        MEBridge.unsubscribe(mResidentTopicName);
        mResidentTopicName = MEBridge.formatProjectTopicName(mLoginEntity.residentId);

        mDataPullover.pullData(URLProvider.getNoticeURL(mLoginEntity.residentId), NoticeListEntity.class, new Pullover.OnPullListener<NoticeListEntity>() {
            @Override
            public void onError(int errorCode, String message) {
                // An error clears the text and the URL but leaves the panel's visibility as it
                // was.
                mCommunityNotifyURL = "";
                mCommunityNofifyContent = "";
                mNotifyContent.setText(mCommunityNofifyContent);
            }

            @Override
            public void onPulled(int position, NoticeListEntity entity, String url) {
                if (entity != null) {
                    refreshNoticeView(true, entity.title, entity.url);
                } else {
                    refreshNoticeView(false, "", "");
                }

                if (mLoginEntity != null && Assert.notEmpty(mLoginEntity.residentId)) {
                    MEBridge.subscribe(mResidentTopicName, 0, mOnMEArrivedSubscriber, NoticeMEEntity.class);
                }
            }

            // Push arrivals replace the notice: a NoticeMEEntity shows its title and URL, and any
            // other entity hides the panel.
            private final OnMEArrivedSubscriber mOnMEArrivedSubscriber = new OnMEArrivedSubscriber() {
                @Override
                public boolean onArrived(ResultMEEntity entity) {
                    if (Assert.isInstanceOf(NoticeMEEntity.class, entity)) {
                        NoticeMEEntity noticeMEEntity = (NoticeMEEntity) entity;
                        refreshNoticeView(true, noticeMEEntity.title, noticeMEEntity.url);
                    } else {
                        refreshNoticeView(false, "", "");
                    }
                    // The arrival is reported as handled by returning true.
                    return true;
                }
            };
        });
    }

    //刷新通知视图
    private void refreshNoticeView(boolean notice, String notifyContent, String notifyURL) {
        // Panel visibility and the stored text and URL are updated together, so a click opens the
        // URL that matches the text on screen.
        mCommunityNotifyPanel.setVisibility(notice ? View.VISIBLE : View.GONE);
        mCommunityNotifyURL = notifyURL;
        mCommunityNofifyContent = notifyContent;
        mNotifyContent.setText(mCommunityNofifyContent);
    }

    // Un-highlights the previously selected dot and highlights the new one. Example: going from
    // page 0 to page 1 sets pre = 0 and cur = 1, so dot 0 becomes normal and dot 1 becomes
    // selected.
    private void setPagerPoint(int position) {
        if (mPointList != null) {
            mPrePosition = mCurPosition;
            mCurPosition = position;
            mPointList.get(mPrePosition).setImageResource(R.drawable.icon_banner_spot_normal);
            mPointList.get(mCurPosition).setImageResource(R.drawable.icon_banner_spot_selected);
        }
    }

    private void initPaintIMGuideLayer(View attachView) {
        // Draws the guide only once, only while the guide is still enabled, only while the
        // fragment is visible, and only when a row exists to anchor to.
        if (attachView != null && isShowLayer && !hasShowLayer && mIsVisibleToUser) {
            meShadowLayerView = new IMShadowLayerView(getAttachedActivity());
            meShadowLayerView.setResidentName(mLoginEntity.getResidentName());
            // The content is pushed down by the navigation bar, banner, notice bar and divider
            // heights, so the highlight lines up with the first conversation row under them.
            meShadowLayerView.setDrawContentMarginTop((int) (android.framework.E.getDimension(R.dimen.navigation_bar_height)
                    + android.framework.E.getDimension(R.dimen.im_banner_height)
                    + android.framework.E.getDimension(R.dimen.im_notify_height)
                    + android.framework.E.getDimension(R.dimen.im_split_panel)));
            meShadowLayerView.setOnAttachView(getActivity(), attachView);
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.gravity = Gravity.CENTER;

            // The overlay is added four parents above llMain so it covers the whole page; changing
            // how deeply the layout is nested changes which ancestor receives it.
            final ViewGroup viewParent = (ViewGroup) llMain.getParent().getParent().getParent().getParent();
            viewParent.addView(meShadowLayerView, layoutParams);
            meShadowLayerView.setFocusable(true);
            // Confirming removes the overlay and saves isIMShowLayer = false, so later launches
            // skip the guide.
            meShadowLayerView.setOnKnowConfirmListener(new IMShadowLayerView.OnKnowConfirmListener() {
                @Override
                public void knowConfirm() {
                    if (meShadowLayerView != null) {
                        meShadowLayerView.destroy();
                        viewParent.removeView(meShadowLayerView);
                        meShadowLayerView = null;
                    }
                    //指示图层展现后，让引导图不在展现状态
                    isShowLayer = false;
                    SharedPreferences preferences = Setting.getSharedPreferences("system.xml");
                    if (preferences != null) {
                        preferences.edit().putBoolean("isIMShowLayer", isShowLayer).commit();
                    }
                }
            });
            hasShowLayer = true;
            // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); on older versions the
            // listener stays, but hasShowLayer blocks a second draw.
            if (viewTreeObserver != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewTreeObserver.removeOnGlobalLayoutListener(onChatListViewGlobalLayoutListener);
            }
        }
    }

    // Covers the case where the tab becomes visible after the list is already filled and no new
    // layout pass would trigger the listener.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isShowLayer && !hasShowLayer && Assert.notEmpty(mRecentEntitys)) {
            showNavigationBar();
            View view = getFirstVisableItem();
            initPaintIMGuideLayer(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the same group-adding screen as the first entry of the navigation menu.
            case R.id.tv_add_group:
                Intent intent = new Intent(getActivity(), GroupAddActivity.class);
                startActivity(intent);
                break;
        }
    }
}
