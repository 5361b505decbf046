/*
 * Community page that shows either a list of notices or an embedded web fragment, chosen by the
 * flag in the notice response. handleWSQView runs when the activity is created and again, forced,
 * on each reload event from the bus. It requests the notices and, for logins whose name passes
 * Regex.isMobile, the menu items. The notice callback stores the flag in mFlagWSQList, which most
 * lifecycle, navigation bar, click, key and waiting methods read. When it is 1 they forward to
 * mWebFragment; otherwise they use the list, the menu popup and the superclass behaviour.
 * onDestroy cancels both running requests and unregisters the bus listener that onCreate
 * registered.
 */
package com.evtetec.smarthome.wsq;

import android.annotation.inject.FindView;
import android.assist.Assert;
import android.assist.DateFormatUtils;
import android.assist.Regex;
import android.bus.EventBusUtils;
import android.bus.OnEBArrivedListener;
import android.bus.ThreadMode;
import android.bus.annotation.EventSubscribe;
import android.content.Context;
import android.content.Intent;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.pullover.DataPullover;
import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.math.Maths;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.smarthome.EventTrigger;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.entity.CommunityMenuListEntity;
import com.evtetec.smarthome.entity.CommunityNotifListEntity;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.service.NewWebViewFragment;
import com.evtetec.smarthome.shell.WebViewActivity;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.NavigationFragment;
import com.smarthome.common.entity.LoginEntity;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * 论坛Index页面
 *
 */
public class WsqIndexFragment extends NavigationFragment {
    private static final String TAG = "WsqIndexFragment";
    /**
     * Passed to the child web fragment as its "WebAction" argument.
     */
    private static final String TAG_WEB_ACTION = "__wsq_web_action";
    /**
     * listview数据
     */
    private final ArrayList<CommunityNotifListEntity.NotifData> mNotifDataList = new ArrayList<>();
    /**
     * Filled by the menu request; it is also the list object that the popup's adapter holds, and
     * whether it is empty decides the right icon in list mode.
     */
    private final ArrayList<CommunityMenuListEntity.MenuData> mMenuDatas =new ArrayList<>();
    @FindView(R.id.list_resident)
    private ListView listResident;
    @FindView(R.id.panel_web_shell)
    private FrameLayout mPanelWebShell;

    private DataPullover mDataPullover;
    /**
     * Each request future is kept so a newer request can cancel one still running and onDestroy
     * can cancel both.
     */
    private Future<CommunityNotifListEntity> notifDataFuture;
    private Future<CommunityMenuListEntity> menuDataFuture;

    /**
     * Created anew and swapped into the web panel on each notice response whose flag is 1; null
     * until the first such response.
     */
    private NewWebViewFragment mWebFragment;//WebFragment

    private ListResidentAdapter mListResidentAdapter;
    /**
     * In web mode this is the waiting state reported by isWaitting, and it keeps showWaitting from
     * restarting the animation.
     */
    private boolean mIsShowLoading;
    private Animation mIBRefreshAnimation;

    /**
     * json的标识 0:列表显示 ，1：webview显示
     */
    private int mFlagWSQList;
    /**
     * Built on the first right click in list mode, then reused, shown or dismissed on each later
     * click.
     */
    private PopupWindow popupWindow;

    /**
     * 更新论坛页面通知
     */
    private final OnEBArrivedListener mReloadWSQEBArrivedListener = new OnEBArrivedListener() {
        @EventSubscribe(tmode = ThreadMode.MainThread)
        public void onLoadGateList(EventTrigger trig) {
            handleWSQView(true);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataPullover = new DataPullover();
        // Paired with the unregister in onDestroy.
        EventBusUtils.register(mReloadWSQEBArrivedListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_wsq_index, container, false);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();

        // The adapter reads mNotifDataList directly, so later updates only need
        // notifyDataSetChanged.
        mListResidentAdapter = new ListResidentAdapter(getAttachedActivity());
        listResident.setAdapter(mListResidentAdapter);
        listResident.setOnItemClickListener(mOnItemClickListener);
        mListResidentAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPrepareNavigationBar() {
        super.onPrepareNavigationBar();

        LoginEntity loginEntity = Session.getAppSessionByKey("userInfo", LoginEntity.class);
        // In web mode the child fragment sets up the bar. In list mode the "more" icon shows only
        // for login type 1 with menu data; for example, type 1 with an empty menu list, or type 0,
        // gets just the left label.
        if (mFlagWSQList == 1) {
            if (mWebFragment != null) {
                mWebFragment.onPrepareNavigationBar();
            }
        }else {
            if (loginEntity != null && loginEntity.getLoginType() == 1) {
                if (Assert.notEmpty(mMenuDatas)){
                    setLeftLabel(R.string.main_navigation_resident);
                    setRightIcon(R.drawable.btn_navigate_more);
                    hideRightSecondLayout();
                }else {
                    setLeftLabel(R.string.main_navigation_resident);
                    hideRightLayout();
                    hideRightSecondLayout();
                }
            } else {
                setLeftLabel(R.string.main_navigation_resident);
                hideRightLayout();
                hideRightSecondLayout();
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // In web mode the visibility hint goes to the child fragment instead of the superclass.
        if (mFlagWSQList == 1) {
            if (mWebFragment != null) {
                mWebFragment.setUserVisibleHint(isVisibleToUser);
            }
        } else {
            super.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle,
                              boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load passes false as the forcible flag, while the reload event passes true.
        handleWSQView(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only in web mode; list mode has nothing to receive them.
        if (mFlagWSQList == 1) {
            if (mWebFragment != null) {
                mWebFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The child fragment gets the back key first; if it does not consume it, or in list mode,
        // the superclass decides.
        if (keyCode == KeyEvent.KEYCODE_BACK && mFlagWSQList == 1) {
            if (mWebFragment != null) {
                if (mWebFragment.onKeyUp(keyCode, event)) {
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both requests still in progress are cancelled so no new data is pulled for a destroyed
        // fragment.
        if (notifDataFuture != null) {
            notifDataFuture.cancel(true);
        }
        if (menuDataFuture != null){
            menuDataFuture.cancel(true);
        }

        EventBusUtils.unregister(mReloadWSQEBArrivedListener);
    }

    @Override
    public void onLeftClicked(View v) {
        // The left click does something only in web mode, where the child handles it.
        if (mFlagWSQList == 1) {
            if (mWebFragment != null) {
                mWebFragment.onLeftClicked(v);
            }
        }
    }

    @Override
    public void onRightClicked(View v) {
        // In list mode the right click toggles the menu popup over the current menu items.
        if (mFlagWSQList == 1) {
            if (mWebFragment != null) {
                mWebFragment.onRightClicked(v);
            }
        } else {
            showMenuWindow(mMenuDatas);
        }
    }

    @Override
    public void onRightSecondClicked(View v) {

        // The second right button acts only in web mode.
        if (mFlagWSQList == 1) {
            if (mWebFragment != null) {
                mWebFragment.onRightSecondClicked(v);
            }
        }
    }

    @Override
    public void hideWaitting() {

        // In web mode waiting is shown by the navigation bar's right animation, not by the
        // superclass; the flag is reset in both modes.
        if (mFlagWSQList == 1) {
            if (mNavigationBar != null) {
                mNavigationBar.clearRightAnimation();
                if (mIBRefreshAnimation != null) {
                    mIBRefreshAnimation.cancel();
                }
            }
        } else {
            super.hideWaitting();
        }
        mIsShowLoading = false;
    }

    @Override
    public void showWaitting() {
        if (mFlagWSQList == 1) {
            // The animation starts only when waiting is not already shown, so repeated calls do
            // not restart it.
            if (!mIsShowLoading) {
                if (mNavigationBar != null) {
                    mNavigationBar.startRightAnimation(mIBRefreshAnimation);
                }
            }
        } else {
            super.showWaitting();
        }
        mIsShowLoading = true;
    }

    @Override
    public boolean isWaitting() {
        // Web mode answers from mIsShowLoading; list mode asks the superclass.
        if (mFlagWSQList == 1) {
            return mIsShowLoading;
        } else {
            return super.isWaitting();
        }
    }

    //请求网络
    private String homeID;//房子ID
    private boolean isUserCode;
    /**
     * Does nothing when the session holds no login entity. Login type 0 sets isUserCode, which
     * selects the notice URL variant. The menu request runs only when the login name passes
     * Regex.isMobile, so other logins keep whatever menu items are already stored.
     */
    private void handleWSQView(boolean mIsForcible) {
        LoginEntity loginEntity = Session.getAppSessionByKey("userInfo", LoginEntity.class);
        if (loginEntity != null) {
            homeID = loginEntity.getHomeId();
            isUserCode = loginEntity.getLoginType() == 0;
            pullCommunityNotifDataRequest(homeID, isUserCode, mIsForcible);
            if (Regex.isMobile(loginEntity.getLoginName())){
                pullCommunityMenuDataRequest(homeID,mIsForcible);
            }
        }
    }

    private void showMenuWindow(final ArrayList<CommunityMenuListEntity.MenuData> dataList){
        // There are three cases. The first call with a non-null list builds and shows the popup. A
        // click while it is showing dismisses it. A click while it is hidden shows the same popup
        // again. A null list with no popup does nothing.
        if (dataList != null && popupWindow == null) {
            final ListView listView = new ListView(getAttachedActivity());
            listView.setBackgroundResource(R.drawable.bg_popup_win);
            listView.setCacheColorHint(0);
            MenuListAdapter adapter = new MenuListAdapter(dataList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The clicked item's url opens in WebViewActivity, and the popup is dismissed
                    // either way.
                    CommunityMenuListEntity.MenuData item = dataList.get(position);
                    if (item != null) {
                        WebViewActivity.loadUrl(getAttachedActivity(), item.url);
                    }
                    popupWindow.dismiss();
                }
            });
            // The popup is 100 dp wide and wraps its height. The transparent background together
            // with focusable and outside-touchable lets a touch outside close it, and the y offset
            // places it 8 dp higher than a plain drop-down.
            popupWindow = new PopupWindow(listView, Maths.dipInt(100), LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            showAsRightLabelDropDown(popupWindow,0,0-Maths.dipInt(8));

        } else if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (popupWindow != null) {
            showAsRightLabelDropDown(popupWindow,0,0-Maths.dipInt(8));
        }
    }

    private void pullCommunityMenuDataRequest(String homeID,boolean mIsForcible) {
        // A menu request still running is cancelled before its future is replaced, so the fields
        // track only the latest one.
        if (menuDataFuture != null && !menuDataFuture.isDone()) {
            menuDataFuture.cancel(true);
        }
        menuDataFuture = mDataPullover.pullData(-1,
                URLProvider.getCommunityMenuDataURL(homeID),
                CommunityMenuListEntity.class,
                null,
                new Pullover.OnPullListener<CommunityMenuListEntity>() {
                    @Override
                    public void onPulled(int requestId, CommunityMenuListEntity data,
                                         String responseData) {
                        // The list is cleared first, so a null response or an empty menu list
                        // leaves no items and the next bar update hides the "more" icon.
                        if (mMenuDatas != null) {
                            mMenuDatas.clear();
                        }

                        if (data != null) {
                            if (Assert.notEmpty(data.menuDataList)) {
                                mMenuDatas.addAll(data.menuDataList);
                            }
                        }
                        // In list mode the "more" icon follows the list and the login rules of
                        // onPrepareNavigationBar.
                        if (mFlagWSQList != 1) {
                            onPrepareNavigationBar();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Error toasts show only while the fragment is attached to its container
                        // view.
                        if (isAttachToContainerView()) {
                            ToastConsole.show(message);
                        }
                    }
                }, false, mIsForcible);
    }

    /**
     * 社区公告
     */
    private void pullCommunityNotifDataRequest(String homeID, boolean isUserCode,
                                               boolean mIsForcible) {
        // Same pattern as the menu request: a notice request still running is cancelled before the
        // new one starts.
        if (notifDataFuture != null && !notifDataFuture.isDone()) {
            notifDataFuture.cancel(true);
        }
        notifDataFuture = mDataPullover.pullData(
                18,
                URLProvider.getCommunityNotifDataURL(homeID, isUserCode),
                CommunityNotifListEntity.class,
                null,
                new Pullover.OnPullListener<CommunityNotifListEntity>() {
                    @Override
                    public void onPulled(int requestId,
                                         CommunityNotifListEntity data,
                                         String responseData) {
                        // A null response changes nothing and keeps the current mode. Otherwise
                        // the response's flag sets the mode that the rest of the fragment follows.
                        if (data != null) {
                            mFlagWSQList = data.flag;
                            if (mFlagWSQList == 1) {
                                // Web mode hides the right buttons, shows the web panel and hides
                                // the list, then puts a new child fragment with the response url
                                // into the panel. commitAllowingStateLoss keeps the commit from
                                // throwing if the callback arrives after the state has been saved.
                                hideRightLayout();
                                ViewUtils.visible(mPanelWebShell);
                                ViewUtils.gone(listResident);
                                FragmentManager manager = iChildFragmentManager();
                                if (manager != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", data.url);
                                    bundle.putInt("__view_mode", 1);
                                    bundle.putString("WebAction", TAG_WEB_ACTION);
                                    mWebFragment = new NewWebViewFragment();
                                    mWebFragment.setArguments(bundle);
                                    mWebFragment.setNavigationBar(mNavigationBar);
                                    manager.beginTransaction().replace(R.id.panel_web_shell, mWebFragment,
                                            NewWebViewFragment.class.getName()).commitAllowingStateLoss();
                                }
                            } else {
                                // List mode shows the list and refreshes the bar. When the
                                // response has a list, only entries that are non-null and have a
                                // non-empty title are copied; for example, three entries with one
                                // untitled give two rows. A null list keeps the previous rows.
                                ViewUtils.gone(mPanelWebShell);
                                ViewUtils.visible(listResident);
                                onPrepareNavigationBar();
                                if (data.notifDataList != null) {
                                    mNotifDataList.clear();
                                    for (CommunityNotifListEntity.NotifData notifData : data.notifDataList) {
                                        if (notifData!= null && Assert.notEmpty(notifData.title)) {
                                            mNotifDataList.add(notifData);
                                        }
                                    }
                                    mListResidentAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (isAttachToContainerView()) {
                            // This shows a fixed message rather than the server's, unlike the menu
                            // request.
                            ToastConsole.show(R.string.toast_get_resident_info_faile);
                        }
                    }
                }, false, mIsForcible);
    }

    /**
     * Rows come straight from the outer mNotifDataList, so the adapter holds no data of its own.
     */
    private class ListResidentAdapter extends BaseAdapter {
        private Context context;
        private DrawablePullover drawablePullover;

        public ListResidentAdapter(Context context) {
            this.context = context;
            drawablePullover = new DrawablePullover();
        }

        @Override
        public int getCount() {
            return mNotifDataList == null ? 0 : mNotifDataList.size();
        }

        @Override
        public CommunityNotifListEntity.NotifData getItem(int position) {
            return mNotifDataList == null ? null : mNotifDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // For a null item the view passed in is returned untouched, so this can return null.
            CommunityNotifListEntity.NotifData item = getItem(position);
            if (item != null) {
                if (convertView == null) {
                    convertView = android.framework.E.inflate(R.layout.item_community_list);
                }

                Holder holder;
                // A recycled view without a holder gets one; later uses read it back from the tag.
                if (convertView.getTag() == null) {
                    holder = new Holder();
                    holder.ivIcon = (ImageView) convertView
                            .findViewById(R.id.iv_icon);
                    holder.ivNew = (ImageView) convertView
                            .findViewById(R.id.iv_new);
                    holder.tvTitle = (TextView) convertView
                            .findViewById(R.id.tv_title);
                    holder.tvDetail = (TextView) convertView
                            .findViewById(R.id.tv_details);
                    holder.tvDate = (TextView) convertView
                            .findViewById(R.id.tv_date);

                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                if (holder.tvTitle != null) {
                    holder.tvTitle.setText(item.title);
                }

                if (holder.tvDetail != null) {
                    // The detail text is rendered as HTML markup, not shown as plain text.
                    holder.tvDetail.setText(Html.fromHtml(item.detail));
                }

                if (holder.tvDate != null) {
                    // A date of zero or less shows empty text, so a recycled row does not keep an
                    // earlier date; otherwise it shows as, for example, "03/15 09:30".
                    if (item.date > 0) {
                        String dateString = DateFormatUtils.format(item.date,
                                "MM/dd HH:mm");
                        holder.tvDate.setText(dateString);
                    } else {
                        holder.tvDate.setText("");
                    }
                }
                if (holder.ivNew != null) {
                    // The "new" badge is set on both branches because rows are recycled.
                    if (item.isNew) {
                        holder.ivNew.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivNew.setVisibility(View.GONE);
                    }
                }
                if (drawablePullover != null) {

                    final Holder holder1 = holder;
                    final String iconUrl = URLProvider.getBaseURL() + item.icon;
                    holder1.ivIcon.setImageResource(R.drawable.icon_service_default);
                    holder1.ivIcon.setTag(iconUrl);
                    // The icon url is the base url followed by item.icon. The row's icon is reset
                    // to the default first and set only when a drawable arrives for the url still
                    // bound to the row, and errors are ignored.
                    drawablePullover.pullDrawable(
                            null,
                            iconUrl,
                            0,
                            new Pullover.OnPullListener<Drawable>() {
                                @Override
                                public void onPulled(int requestId,
                                                     Drawable output,
                                                     String responseData) {
                                    if (output != null && iconUrl.equals(holder1.ivIcon.getTag())) {
                                        holder1.ivIcon.setImageDrawable(output);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {

                                }
                            });
                }
            }

            return convertView;
        }

        private class Holder {
            private ImageView ivIcon;
            private ImageView ivNew;
            private TextView tvTitle;
            private TextView tvDetail;
            private TextView tvDate;
        }


    }

    /**
     * Holds the list it is given rather than a copy, here mMenuDatas.
     */
    private class MenuListAdapter extends BaseAdapter{
        private ArrayList<CommunityMenuListEntity.MenuData> dataList;
        private DrawablePullover drawablePullover;
        public MenuListAdapter(ArrayList<CommunityMenuListEntity.MenuData> dataList){
            this.dataList =dataList;
            drawablePullover = new DrawablePullover();
        }
        @Override
        public int getCount() {
            return dataList ==null?0:dataList.size();
        }

        @Override
        public CommunityMenuListEntity.MenuData getItem(int position) {
            return dataList ==null?null:dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommunityMenuListEntity.MenuData item = getItem(position);

            Holder holder;
            // A holder is made only with a new row; a recycled row must already carry one in its
            // plain tag.
            if (convertView == null) {
                convertView = android.framework.E.inflate(R.layout.item_spinner_list);
                holder = new Holder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_option);
                convertView.setTag(holder);
            }else {
                holder = (Holder) convertView.getTag();
            }
            // A positive count is appended in parentheses, so title "Repair" with count 3 shows
            // "Repair (3)"; a count of zero or less shows only the title.
            holder.tvTitle.setText(item.count > 0 ? item.title + " (" + item.count + ")" : item.title);
            final Holder holder1 = holder;
            final String iconUrl = URLProvider.getBaseURL() + item.icon;
            // tvTitle is the row itself and its plain tag holds the Holder, so a keyed tag is used.
            holder1.tvTitle.setTag(R.id.tv_option, iconUrl);
            // The icon url is built the same way as for the notice rows, with icon_top_default
            // passed to pullDrawable.
            drawablePullover.pullDrawable(
                    null,
                    iconUrl,
                    R.drawable.icon_top_default,
                    new Pullover.OnPullListener<Drawable>() {
                        @Override
                        public void onPulled(int requestId, Drawable output, String responseData) {
                            if (output != null && iconUrl.equals(holder1.tvTitle.getTag(R.id.tv_option))) {
                                // The drawable must be a BitmapDrawable. It is scaled to a 23 dp
                                // square and set as the row text's left drawable, but only while
                                // the row is still bound to the same icon url.
                                Bitmap bmp = ((BitmapDrawable)output).getBitmap();
                                int wh = Maths.dipInt(23);
                                Bitmap bitmapResized = Bitmap.createScaledBitmap(bmp, wh, wh, true);
                                holder1.tvTitle.setCompoundDrawablesWithIntrinsicBounds(
                                        new BitmapDrawable(getResources(), bitmapResized), null, null, null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });
            return convertView;
        }

        private class Holder {
            private TextView tvTitle;
        }
    }

    /**
     * Opens the clicked notice's url in WebViewActivity; the click does nothing while the notice
     * list is empty.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if (Assert.notEmpty(mNotifDataList)) {
                CommunityNotifListEntity.NotifData item = mNotifDataList.get(position);
                if (item != null) {
                   WebViewActivity.loadUrl(getAttachedActivity(), item.url);
                }
            }
        }

    };

}
