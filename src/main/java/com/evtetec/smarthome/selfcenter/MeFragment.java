/*
 * Drives the personal "me" screen: it shows the user's nickname, community address and head image,
 * the app version with an update badge, and server-supplied module channel lists, and it routes
 * taps to the matching settings or detail activities. The current login entity lives in
 * mLoginEntity. It is re-read from Session in onPrepareView and onResume and replaced by events on
 * the me bus, and the click, head-image and badge code all read it. onPrepareData creates the two
 * pullovers, and getHeadImage and pullPersonalModuleList skip their work while those are still
 * null. Both bus listeners are registered in onCreate and removed in onDestroy, and onDestroy also
 * recycles the head bitmap.
 */
package com.evtetec.smarthome.selfcenter;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.app.Activity;
import android.assist.Assert;
import android.bus.EventBusUtils;
import android.bus.OnEBArrivedListener;
import android.bus.ThreadMode;
import android.bus.annotation.EventSubscribe;
import android.content.Context;
import android.content.Intent;
import android.extend.view.ViewUtils;
import android.extend.view.module.BitmapUtils;
import android.extend.view.module.ToastConsole;
import android.framework.E;
import android.framework.IRuntime;
import android.framework.entity.VersionEntity;
import android.framework.module.VersionUtils;
import android.framework.pullover.DataPullover;
import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.log.Log;
import android.math.Maths;
import android.opengl.GLES10;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.context.AppClientService;
import com.evtetec.smarthome.entity.ModulesListEntity;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.plugin.Plugin;
import com.evtetec.smarthome.service.ModulePagerAdapter;
import com.evtetec.smarthome.shell.AboutActivity;
import com.evtetec.smarthome.shell.AdviceActivity;
import com.evtetec.smarthome.shell.EntranceSettingActivity;
import com.evtetec.smarthome.shell.MySelfInfoActivity;
import com.evtetec.smarthome.shell.SharkLockActivity;
import com.evtetec.smarthome.shell.ShortcutSettingActivity;
import com.evtetec.smarthome.shell.SwitchResidentActivity;
import com.evtetec.smarthome.shell.WebViewActivity;
import com.evtetec.smarthome.shell.WifiScanActivity;
import com.evtetec.smarthome.util.SystemHelp;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.NavigationFragment;
import com.evtetec.smarthome.view.roundedimageview.RoundedImageView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.smarthome.common.Environment;
import com.smarthome.common.entity.LoginEntity;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * Each id listed here has its own case in onClick, so a new clickable entry needs both an id in
 * this list and a case there.
 */
@SetOnClickListener({ R.id.ll_community_switch, R.id.panel_abot, R.id.panel_advice, R.id.panel_check_version, R.id.ll_me_info,
        R.id.ll_binding_phone_group, R.id.tv_guard_setting, R.id.tv_shark_lock, R.id.tv_shortcut_setting, R.id.tv_wifi_setting
})
public class MeFragment extends NavigationFragment implements View.OnClickListener {
    // The same name is used to register and unregister mEBArrivedListener, so LoginEntity updates
    // for this screen must be posted under exactly this string.
    public static final String ME_EVENT_BUS_NAME = "__me_bus";
    // Compared with mFrom, which comes from the "__from" extra; when they are equal,
    // pullPersonalModuleList does not request the module list.
    public static final int FROM_ME_ACTIVITY = 0x02;
    // Request code for MySelfInfoActivity; onActivityResult reloads the head image only for this
    // code together with RESULT_OK.
    public static final int REQUEST_CODE_USER = 100;
    private static final String BADGE_VERSION_NEW = "NEW";
    // The test-build badge label carries a space on each side, unlike the update label.
    private static final String BADGE_VERSION_TEST = " T ";
    private static final String TAG = "MeFragment";
    // These fields are bound by id from the fragment_me layout; some are null-checked before use
    // and others, such as tvCommunity and llBindingPhoneGroup, are used directly.
    @FindView(R.id.label_version_title)
    private TextView mLabelVersionTitle;
    @FindView(R.id.label_version_content)
    private TextView mLabelVersionContent;
    @FindView(R.id.panel_check_version)
    private LinearLayout mPanelCheckVersion;
    @FindView(R.id.panel_abot)
    private LinearLayout mPanelAbout;
    @FindView(R.id.label_my_name)
    private TextView mLabelMyName;
    @FindView(R.id.panel_mall_channel_item)
    private LinearLayout mMallChannelItemPanel;
    @FindView(R.id.panel_community_channel_item)
    private LinearLayout mCommunityChannelItemPanel;
    @FindView(R.id.vp_modules)
    private ViewPager vpModules;
    @FindView(R.id.ll_me_main)
    private LinearLayout llMain;
    @FindView(R.id.ll_community_switch)
    private LinearLayout llCommunitySwitch;
    @FindView(R.id.iv_head)
    private RoundedImageView ivHeadImageView;
    @FindView(R.id.tv_community)
    private TextView tvCommunity;
    @FindView(R.id.ll_page_controller)
    private LinearLayout llpageController;
    @FindView(R.id.ll_binding_phone_group)
    private LinearLayout llBindingPhoneGroup;
    @FindView(R.id.tv_guard_setting)
    private TextView mTVGuardSetting;
    @FindView(R.id.tv_shark_lock)
    private TextView mTVSharkLock;
    @FindView(R.id.tv_shortcut_setting)
    private TextView mTVShortcutSetting;
    @FindView(R.id.tv_wifi_setting)
    private TextView mTVWIFISetting;

    // Current user. It is null when the session holds no "userInfo", and every reader checks for
    // that before use.
    private LoginEntity mLoginEntity;
    // Kept so the badge can be relabelled or hidden later instead of stacking a second one; null
    // means no badge is shown.
    private BadgeView mCheckVersionBadgeView;
    // One dot per module page, filled only when there are more than 8 modules; null otherwise,
    // which turns setPageControllerIndex into a no-op.
    private ArrayList<ImageView> pageControllerPoints;// 分页点
    private int mFrom;
    private ModulesListEntity mModulesListEntity;
    private DataPullover dataPullover;
    // Holds the running module-list request so a new pull can cancel one that has not finished.
    private Future<ModulesListEntity> modulesFuture;
    private View view;
    // curPageIndex and prePageIndex both start at 0, so the first page change resets dot 0 before
    // marking the new one.
    private int curPageIndex;// 当前页面
    private int prePageIndex;// 前面页面
    private DrawablePullover drawablePullover;
    // Whichever bitmap is currently shown in the head image, so onDestroy can recycle it.
    private Bitmap headBitmap;

    // These tags are compared with equals against each module's code, so they must match the
    // server's code strings exactly to pick a local icon.
    private static final String TAG_AFFAIRS = "affairs";// 政务
    private static final String TAG_CART = "cart";// 购物车
    private static final String TAG_OTDER = "otder";// 全部订单
    private static final String TAG_ADDRESS = "address";// 收货地址

    private OnEBArrivedListener mEBArrivedListener = new OnEBArrivedListener() {

        @EventSubscribe(tmode = ThreadMode.MainThread)
        public void onMeInfoArrived(LoginEntity info) {
            if (info != null) {
                mLoginEntity = info;
                if (mLabelMyName != null) {
                    mLabelMyName.setText(mLoginEntity.nickName);
                }
            }
        }

    };

    private OnEBArrivedListener mCheckVersionEBArrivedListener = new OnEBArrivedListener() {
        @EventSubscribe(tmode = ThreadMode.MainThread)
        public void onCheckVersionEBArrived(VersionEntity result) {
            if (!IRuntime.isDebugMode()) {
                if (Assert.check(result)) {
                    setCheckVersionBadgeView();

                    // The "already latest" decision reads the global Environment.sVersionEntity,
                    // not the result delivered to this method.
                    if (!VersionUtils.needToUpdate(Environment.sVersionEntity)) {
                        ToastConsole.show(R.string.toast_already_latest);
                    }
                } else if (result != null) {
                    if (Assert.notEmpty(result.message)) {
                        ToastConsole.show(result.message);
                    } else {
                        ToastConsole.show(R.string.toast_already_latest);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here and unregistering in onDestroy keeps both listeners alive for the whole
        // fragment lifetime, including while its view is torn down and rebuilt.
        EventBusUtils.register(ME_EVENT_BUS_NAME, mEBArrivedListener);
        EventBusUtils.register("__check_version_bus", mCheckVersionEBArrivedListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it; the root is also kept in the view field.
        view = inflater.inflate(R.layout.fragment_me, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBusUtils.unregister(ME_EVENT_BUS_NAME, mEBArrivedListener);
        EventBusUtils.unregister("__check_version_bus", mCheckVersionEBArrivedListener);
        // Recycles whichever head bitmap was last shown, whether it is the scaled copy or the
        // drawable's own bitmap.
        BitmapUtils.recycle(headBitmap);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        // Until these pullovers exist, getHeadImage and pullPersonalModuleList return without
        // loading anything.
        dataPullover = new DataPullover(getAttachedActivity());

        drawablePullover = new DrawablePullover();

        // A missing "__from" extra reads as 0, which differs from FROM_ME_ACTIVITY (2), so the
        // module list is then pulled.
        mFrom = extraBundle.getInt("__from");
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();

        mLoginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
        if (mLoginEntity != null) {
            if (mLabelMyName != null) {
                mLabelMyName.setText(mLoginEntity.nickName);
            }
            // Login type 1 hides the phone-binding entry; onClick separately treats type 0 as
            // needing a phone binding before some screens open.
            if (mLoginEntity.getLoginType() == 1) {
                llBindingPhoneGroup.setVisibility(View.GONE);
            }
        } else {
            Log.e(TAG, "LE: LoginEntity is null");
        }

        setCheckVersionBadgeView();

        if (mLabelVersionContent != null) {
            // Builds a two-line label; for example, version name "2.1", plugin version "1.0" and
            // code 35 give "2.1 (1.0)" over "Build 35".
            mLabelVersionContent.setText(
                String.format("%s (%s)\nBuild %d", VersionUtils.getAppVersionName(), Plugin.getVersion(), VersionUtils.getAppVersionCode()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the session each time the screen returns to the front, so the community address
        // reflects the session as it is at that moment.
        mLoginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
        if (mLoginEntity != null) {
            tvCommunity.setText(mLoginEntity.getHomeAddr());
        } else {
            Log.e(TAG, "LE: LoginEntity is null");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the profile screen reloads the head image; cancelled
        // results leave the current image in place.
        if (requestCode == REQUEST_CODE_USER && resultCode == Activity.RESULT_OK) {
            getHeadImage();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both loads depend on state set during preparation: the head image needs mLoginEntity,
        // and both need their pullover.
        getHeadImage();
        pullPersonalModuleList();
    }

    @Override
    public void onPrepareNavigationBar() {
        super.onPrepareNavigationBar();
        setLeftLabel(R.string.main_navigation_me);
    }

    // Debug builds always show the " T " badge. Release builds show "NEW" when
    // Environment.sVersionEntity needs an update and otherwise remove any badge, reusing an
    // existing badge rather than creating another.
    private void setCheckVersionBadgeView() {
        if (IRuntime.isDebugMode()) {
            if (mCheckVersionBadgeView != null) {
                mCheckVersionBadgeView.setText(BADGE_VERSION_TEST);
            } else {
                // 测试版本
                mCheckVersionBadgeView = ViewUtils.showBadgeView(getAttachedActivity(), mLabelVersionTitle, BADGE_VERSION_TEST);
            }
        } else {
            if (VersionUtils.needToUpdate(Environment.sVersionEntity)) {
                if (mCheckVersionBadgeView != null) {
                    mCheckVersionBadgeView.setText(BADGE_VERSION_NEW);
                } else {
                    mCheckVersionBadgeView = ViewUtils.showBadgeView(getAttachedActivity(), mLabelVersionTitle, BADGE_VERSION_NEW);
                }
            } else {
                if (mCheckVersionBadgeView != null) {
                    mCheckVersionBadgeView.hide();
                    // Clearing the reference makes the next needed badge be created anew, since
                    // this one has been hidden.
                    mCheckVersionBadgeView = null;
                }
            }
        }
    }

    // Loads the user's head image through drawablePullover and shows it, downscaling images that
    // exceed the GL maximum texture size.
    private void getHeadImage() {
        if (mLoginEntity == null || drawablePullover == null)
            return;
        drawablePullover.pullDrawable(null, mLoginEntity.getHeaderImgPath(), 0, new Pullover.OnPullListener<Drawable>() {

            @Override
            public void onPulled(int arg1, Drawable data, String arg3) {
                if (data != null) {
                    int hig = data.getIntrinsicHeight();
                    int wid = data.getIntrinsicWidth();
                    int[] maxSize = new int[1];
                    // Reads GL_MAX_TEXTURE_SIZE into maxSize[0]. With a 4096 limit, a 5000x3000
                    // image exceeds it in width and is scaled; a 600x600 image is shown as is.
                    GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
                    if (hig > maxSize[0] || wid > maxSize[0]) { // 图片尺寸过大
                        // Casting assumes the pulled drawable is a BitmapDrawable. The target is a
                        // square whose sides both use the me_head_ic_h dimension.
                        Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) data).getBitmap(),
                            (int) E.getDimension(R.dimen.me_head_ic_h), (int) E.getDimension(R.dimen.me_head_ic_h), false);
                        ivHeadImageView.setImageBitmap(bitmap);
                        // Stores the scaled copy, not the source bitmap, so onDestroy recycles
                        // what is actually displayed.
                        headBitmap = bitmap;
                    } else {
                        ivHeadImageView.setImageDrawable(data);
                        headBitmap = ((BitmapDrawable) data).getBitmap();
                    }
                }
            }

            @Override
            public void onError(int arg1, String arg2) {
                Log.d(getTag(), "cuowu");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_me_info:// 点击个人信息进入详情
            Intent mySelfInfoInt = new Intent(getAttachedActivity(), MySelfInfoActivity.class);
            startActivityForResult(mySelfInfoInt, REQUEST_CODE_USER);
            break;
        case R.id.ll_community_switch:
            if (mLoginEntity != null) {
                // A login type of 0 shows the phone-binding dialog and leaves the switch at that
                // inner break without opening the resident switcher. A null login entity falls
                // through and opens it.
                if (mLoginEntity.loginType == 0) {
                    SystemHelp.showBingdingDialog(getAttachedActivity(),
                        E.getString(R.string.bingding_phone_intro, "切换小区"), iFragmentManager(), MeFragment.class.getName());
                    break;
                }
            }
            Intent switchInt = new Intent(getAttachedActivity(), SwitchResidentActivity.class);
            startActivity(switchInt);
            break;
        case R.id.tv_guard_setting:
            if (mLoginEntity != null) {
                // Same gate as the community switch, but read through getLoginType(); type 0 shows
                // the binding dialog instead of opening the entrance settings.
                if (mLoginEntity.getLoginType() == 0) {
                    SystemHelp.showBingdingDialog(getAttachedActivity(),
                        E.getString(R.string.bingding_phone_intro, "门禁设置"), iFragmentManager(), MeFragment.class.getName());
                    break;
                }
            }
            Intent intent = new Intent(getActivity(), EntranceSettingActivity.class);

            startActivity(intent);

            break;
        case R.id.tv_shark_lock:
            // shortcutSetIntent is declared in this case and stays in scope for the next case,
            // which assigns it again.
            Intent shortcutSetIntent = new Intent(getAttachedActivity(), SharkLockActivity.class);
            startActivity(shortcutSetIntent);
            break;
        case R.id.tv_shortcut_setting:
            shortcutSetIntent = new Intent(getAttachedActivity(), ShortcutSettingActivity.class);
            startActivity(shortcutSetIntent);
            break;
        case R.id.tv_wifi_setting:
            Intent startSelIntent = new Intent(getAttachedActivity(), WifiScanActivity.class);
            startSelIntent.putExtra("wifi_setting_action", 40);
            startActivity(startSelIntent);
            break;
        case R.id.ll_binding_phone_group:// 绑定手机号
            Intent bdInt = new Intent(getAttachedActivity(), BindingPhoneActivity.class);
            startActivity(bdInt);
            break;
        case R.id.panel_check_version:

            // In debug builds the version check is not started and a toast is shown instead; the
            // version bus listener also ignores results in debug mode.
            if (!IRuntime.isDebugMode()) {
                AppClientService.checkVersion();
            } else {
                ToastConsole.show(R.string.toast_genuine_software);
            }

            break;

        case R.id.panel_abot:
            Intent aboutInt = new Intent(getAttachedActivity(), AboutActivity.class);
            startActivity(aboutInt);
            break;
        case R.id.panel_advice:
            startActivity(new Intent(getAttachedActivity(), AdviceActivity.class));
            break;

        default:
            break;
        }
    }

    private void pullPersonalModuleList() {
        // An older request still in flight is cancelled before a new one starts, so its late
        // response does not race the new one.
        if (modulesFuture != null && !modulesFuture.isDone()) {
            modulesFuture.cancel(true);
        }

        // Skipped when the screen was opened with the FROM_ME_ACTIVITY marker or before
        // dataPullover exists.
        if (mFrom != FROM_ME_ACTIVITY && dataPullover != null) {
            modulesFuture = dataPullover.pullData(-1,
                URLProvider.getPersonalModuleListURL(), ModulesListEntity.class, null, new Pullover.OnPullListener<ModulesListEntity>() {

                    @Override
                    public void onError(int serviceCode, String detail) {
                        // A null error detail falls back to the generic "failed to get personal
                        // info" toast.
                        if (detail == null) {
                            ToastConsole.show(R.string.toast_get_personal_info_faile);
                        } else {
                            ToastConsole.show(detail);
                        }
                    }

                    @Override
                    public void onPulled(int serviceCode, ModulesListEntity modulesListEntity, String url) {
                        // A null entity is stored as is, and refreshPersonalView then leaves both
                        // panels with whatever they held before.
                        mModulesListEntity = modulesListEntity;
                        refreshPersonalView();
                    }

                }, false, true);
        }
    }

    // Rebuilds the mall and community channel panels from the latest module list.
    private void refreshPersonalView() {
        if (mModulesListEntity != null) {
            createChannelItemLayout(mMallChannelItemPanel, mModulesListEntity.mallModuleList);
            createChannelItemLayout(mCommunityChannelItemPanel, mModulesListEntity.communityModuleList);
        }
    }

    /**
     * 创建 channel item 布局
     * 
     * @param channelItemPanel
     * @param mallModuleList
     */
    private void createChannelItemLayout(LinearLayout channelItemPanel, final ArrayList<ModulesListEntity.ModuleData> mallModuleList) {
        // Clears the panel first so a repeated pull does not duplicate rows. For 3 non-null
        // modules it adds item, line, item, line, item and then one separator: 6 views. An empty
        // list leaves the panel empty with its visibility unchanged.
        View layout;
        if (channelItemPanel != null) {
            channelItemPanel.removeAllViewsInLayout();
            if (Assert.notEmpty(mallModuleList)) {
                channelItemPanel.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Divider lines span the width but are inset on the left by the
                // margin_interval_d1_3 dimension.
                lineParams.leftMargin = (int) E.getDimension(R.dimen.margin_interval_d1_3);

                int size = mallModuleList.size();
                for (int i = 0; i < size; i++) {
                    final ModulesListEntity.ModuleData moduleData = mallModuleList.get(i);
                    if (moduleData != null) {
                        layout = E.inflate(R.layout.layout_me_chanel_item);
                        final TextView tvLayoutTitle = (TextView) layout.findViewById(R.id.tv_layout_title);
                        if (tvLayoutTitle != null) {
                            tvLayoutTitle.setText(moduleData.name);

                            // A module with an icon URL gets a remotely loaded icon; without one,
                            // or without a pullover, a local icon is chosen from its code.
                            if (Assert.notEmpty(moduleData.icon) && drawablePullover != null) {
                                drawablePullover.pullDrawable("", moduleData.icon, 0, new Pullover.OnPullListener<Drawable>() {

                                    @Override
                                    public void onPulled(int arg0, Drawable drawable, String arg2) {
                                        if (tvLayoutTitle != null) {
                                            // A drawable that has already been recycled is not
                                            // set; the default channel icon is used instead, as it
                                            // is on error.
                                            if (!BitmapUtils.isRecycled(drawable)) {
                                                tvLayoutTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                            } else {
                                                tvLayoutTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_lanmu2_ddtb, 0, 0, 0);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int arg0, String arg1) {
                                        if (tvLayoutTitle != null) {
                                            tvLayoutTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_lanmu2_ddtb, 0, 0, 0);
                                        }
                                    }
                                });
                            } else {
                                tvLayoutTitle.setCompoundDrawablesWithIntrinsicBounds(getChannelPanelIcon(moduleData.code), 0, 0, 0);
                            }
                        }

                        layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Tapping a row opens the module's url in the web view screen.
                                WebViewActivity.loadUrl(getAttachedActivity(), moduleData.url);
                            }
                        });

                        // Only the order module gets the extra "all orders" text on its row.
                        if (TAG_OTDER.equals(moduleData.code)) {
                            TextView tvText = (TextView) layout.findViewById(R.id.tv_layout_text);
                            tvText.setText(R.string.label_all_order);
                        }

                        channelItemPanel.addView(layout);
                        if (i < size - 1) {
                            channelItemPanel.addView(E.inflate(R.layout.view_model_line), lineParams);
                        }
                    }
                }
                channelItemPanel.addView(E.inflate(R.layout.view_channel_separator));
            }
        }
    }

    // Maps a module code to a local icon. Unknown or null codes fall back to the default icon,
    // which is also the order icon; calling equals on the constant keeps a null tag from throwing.
    private int getChannelPanelIcon(String tag) {
        int resId = R.drawable.my_lanmu2_ddtb;
        if (TAG_OTDER.equals(tag)) {
            resId = R.drawable.my_lanmu2_ddtb;
        } else if (TAG_ADDRESS.equals(tag)) {
            resId = R.drawable.my_lanmu2_dztb;
        } else if (TAG_CART.equals(tag)) {
            resId = R.drawable.my_lanmu2_gwctb;
        } else if (TAG_AFFAIRS.equals(tag)) {
            resId = R.drawable.my_lanmu3_zwtb;
        }
        return resId;
    }

    /**
     * 初始化模块gridviewpager
     */
    private void initModuleGridViewPager(ArrayList<ModulesListEntity.ModuleData> dataList) {
        int size = dataList.size();
        // Eight modules per page. For 19 modules: ceil(19 / 8.0) = 3 pages holding 8, 8 and 3
        // items, with 3 dots. For 0 modules: pageSize is 0 and one empty page is built at 90 dip.
        int pageSize = (int) Math.ceil(size / 8.0);
        llpageController.removeAllViews();
        ArrayList<ArrayList<ModulesListEntity.ModuleData>> datas = new ArrayList<ArrayList<ModulesListEntity.ModuleData>>();
        if (size > 8) {
            pageControllerPoints = new ArrayList<ImageView>();
            ImageView point;
            int padding = Maths.dipInt(5);
            for (int i = 0; i < pageSize; i++) {
                point = new ImageView(getAttachedActivity());
                point.setPadding(padding, padding, padding, padding);
                point.setImageResource(R.drawable.icon_banner_spot_normal);

                llpageController.addView(point);
                pageControllerPoints.add(point);
            }
            vpModules.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Maths.dipInt(180)));
            ArrayList<ModulesListEntity.ModuleData> items = new ArrayList<ModulesListEntity.ModuleData>();
            for (int i = 0; i < size; i++) {
                // Every index that is a multiple of 8 starts a new page list; the other indices
                // append to the current one.
                if (i % 8 == 0) {
                    items = new ArrayList<ModulesListEntity.ModuleData>();
                    items.add(dataList.get(i));
                    datas.add(items);
                } else {
                    items.add(dataList.get(i));
                }

            }
        } else {
            pageControllerPoints = null;
            // No dots are used here. More than 4 modules get the 180 dip height and 1 to 4 get 90
            // dip, and the whole list becomes the single page.
            if (size > 4) {
                vpModules.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Maths.dipInt(180)));
            } else {
                vpModules.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Maths.dipInt(90)));
            }
            datas.add(dataList);
        }

        final ModulePagerAdapter servicesPagerAdapter = new ModulePagerAdapter(iFragmentManager(), datas);
        vpModules.setAdapter(servicesPagerAdapter);
        // Page selection only moves the dot highlight; dots exist only in the multi-page case,
        // where the page count equals the dot count.
        vpModules.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                setPageControllerIndex(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 设置分页指示界面属性
     * 
     * @param index
     */
    private void setPageControllerIndex(int index) {
        // Unhighlights the previous dot, then highlights the one at index; no dot is marked
        // selected until the first page change.
        if (pageControllerPoints != null) {
            prePageIndex = curPageIndex;
            curPageIndex = index;
            pageControllerPoints.get(prePageIndex).setImageResource(R.drawable.icon_banner_spot_normal);
            pageControllerPoints.get(curPageIndex).setImageResource(R.drawable.icon_banner_spot_selected);

        }
    }

    // List adapter that shows each module's icon, resolved through E.getDrawable from item.icon,
    // next to its name, and reuses row views through a tagged Holder.
    private class OthersListViewAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<ModulesListEntity.ModuleData> dataList;

        public OthersListViewAdapter(Context context, ArrayList<ModulesListEntity.ModuleData> dataList) {
            this.context = context;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, so getView is never asked for an item in that case.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public ModulesListEntity.ModuleData getItem(int position) {
            return dataList == null ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            ModulesListEntity.ModuleData item = getItem(position);
            if (convertView == null) {
                // Inflated with a null parent, so the row's own layout params from the XML root
                // are not applied against the list.
                convertView = View.inflate(context, R.layout.item_listview_others, null);

                holder = new Holder();
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);

                convertView.setTag(holder);
            } else {
                // A recycled row carries its Holder in the tag, so its child views are not looked
                // up again.
                holder = (Holder) convertView.getTag();
            }
            holder.ivIcon.setImageDrawable(E.getDrawable(item.icon));
            holder.tvTitle.setText(item.name);

            return convertView;
        }

        /**
         * Caches the icon and title views of one row.
         */
        private class Holder {

            private ImageView ivIcon;
            private TextView tvTitle;
        }
    }
}
