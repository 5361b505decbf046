/*
 * Discovery tab that shows a mall web page for the logged-in user's resident id, with a
 * placeholder image until a non-empty mall URL has been fetched. The navigation bar drives the web
 * view: the left icon goes back through its history, the right icon reloads or refetches, and the
 * second icon opens a scanner. Scan results are published through MEBridge to a TV topic and can
 * open a goods page. mIsShowLoading tracks the refresh animation, which the web view's progress
 * callbacks turn on and off. An event-bus listener registered in onCreate and removed in onDestroy
 * refetches the mall URL. The class also builds a paged services grid and an ads list from their
 * own pull requests.
 */
package com.evtetec.smarthome.service;

import android.annotation.inject.FindView;
import android.assist.Assert;
import android.bus.EventBusUtils;
import android.bus.OnEBArrivedListener;
import android.bus.ThreadMode;
import android.bus.annotation.EventSubscribe;
import android.collection.IProperties;
import android.content.Context;
import android.content.Intent;
import android.extend.view.module.ToastConsole;
import android.framework.E;
import android.framework.IRuntime;
import android.framework.builder.PropertiesBuilder;
import android.framework.pullover.DataPullover;
import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.framework.push.MEBridge;
import android.graphics.drawable.Drawable;
import android.log.Log;
import android.math.Maths;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evtetec.smarthome.EventTrigger;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.entity.DiscoveryADsListEntity;
import com.evtetec.smarthome.entity.MallDataEntity;
import com.evtetec.smarthome.entity.ModulesListEntity;
import com.evtetec.smarthome.jsapi.jsbridge.BridgeWebViewClient;
import com.evtetec.smarthome.me.GoodsPlayMessage;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.module.SmartHomeConfig;
import com.evtetec.smarthome.shell.CaptureActivity;
import com.evtetec.smarthome.shell.ServiceWebActivity;
import com.evtetec.smarthome.util.SystemHelp;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.IWebView;
import com.evtetec.smarthome.view.NavigationFragment;
import com.smarthome.common.entity.LoginEntity;
import com.smarthome.common.mq.MECons;

import java.util.ArrayList;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class DiscoveryFragment extends NavigationFragment {

    private static final String TAG = "DiscoveryFragment";

    @FindView(R.id.wv_ads)
    private IWebView mADWebView;

    /**
     * Last resident id used for the mall fetch; a different non-empty id marks a change of
     * community.
     */
    private String mResidentId;

    private ModulePagerAdapter servicesPagerAdapter;
    @FindView(R.id.vp_services)
    private ViewPager vpServices;

    @FindView(R.id.ll_page_controller)
    private LinearLayout llpageController;
    /**
     * One dot per services page; null when all services fit on one page, which
     * setPageControllerIndex checks before touching it.
     */
    private ArrayList<ImageView> pageControllerPoints;
    private int curPageIndex;
    private int prePageIndex;

    @FindView(R.id.iv_place_holder)
    private ImageView ivPlaceHolder;

    @FindView(R.id.lv_ad)
    private ListView lvADs;

    /**
     * Shared by every pull in this class and created lazily by whichever request runs first.
     */
    private DataPullover dataPullover;
    private ArrayList<ModulesListEntity.ModuleData> serviceArray;
    private ArrayList<DiscoveryADsListEntity.ADData> adArray;

    /**
     * Kept so that a repeated request can cancel the one still running, and so that onDestroy can
     * cancel both.
     */
    private Future<ModulesListEntity> servicesFuture;
    private Future<DiscoveryADsListEntity> adsFuture;

    private Animation mIBRefreshAnimation;
    /**
     * Guards showWaitting so the refresh animation is not restarted while it already runs.
     */
    private boolean mIsShowLoading;
    /**
     * Last URL loaded from the mall or ads response; the refresh button loads it again when the
     * web view has no back history.
     */
    private String mUrl;
    /**
     * Set once a page with a non-empty URL reaches 100%; until then progress updates show no
     * spinner, so the first load stays quiet. It is cleared when the resident changes.
     */
    private boolean mIsUrlLoaded;


    private final static int REQ_SCAN_ZXIN = 0x01;
    private final static String KEY_SCAN_RESULT = "key_scan_result";
    /**
     * Maps a scanned play name to a goods id; read from assets in onCreate before any scan result
     * can arrive.
     */
    private IProperties mGoodsProperties; // 商品PALYER组成的属性信息

    private static final String FORMAT_GOODS_URL = "http://mall.example:81/shop/goods-%1$s.html";

    /**
     * First part of the topic name that scan messages are published to.
     */
    private static final String TV_NAME = "tv";
    private SmartHomeConfig config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (SmartHomeConfig) IRuntime.obtainAppConfig();
        // 初始化执行转换业务
        PropertiesBuilder builder = PropertiesBuilder.create(E.getInputStreamFromAssets("goods.properties"));
        mGoodsProperties = builder.getProperties();
        // Paired with the unregister in onDestroy; the listener reloads the mall page on each
        // event.
        EventBusUtils.register(mReloadWebviewEBArrivedListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_discovery, container, false);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle,
                              boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);

        // Loaded here so that showWaitting and onPrepareNavigationBar have an animation to start.
        mIBRefreshAnimation = AnimationUtils.loadAnimation(getAttachedActivity(), R.anim.progress);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First mall fetch, with isForce false; the refresh button passes true for the same flag.
        handleMallUrlByHome(false);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        // Clients are installed here so that title, progress and error callbacks are in place
        // before any URL is loaded.
        initWebView();
    }

    @Override
    public void onPrepareNavigationBar() {
        super.onPrepareNavigationBar();

        setRightIcon(R.drawable.wifi_ding_shuaxin);
        setRightSecondIcon(R.drawable.btn_navigate_scan);
        setLeftIcon(R.drawable.icon_top_return_normal);

        // The back icon appears only when the web view has history, and it is labelled with the
        // current page title.
        if (mADWebView != null && mADWebView.canGoBack()) {
            showLeftIcon();
            setLeftLabel(mADWebView.getTitle());
        } else {
            hideLeftIcon();
        }

        // Restarts the spinner if a load was still running when the bar was rebuilt.
        if (isWaitting()) {
            startRightAnimation(mIBRefreshAnimation);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending pulls are cancelled and the web view destroyed before the event listener is
        // removed.
        if (servicesFuture != null) {
            servicesFuture.cancel(true);
        }
        if (adsFuture != null) {
            adsFuture.cancel(true);
        }
        if (mADWebView != null) {
            mADWebView.destroy();
        }

        EventBusUtils.unregister(mReloadWebviewEBArrivedListener);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is used first to step back through web history; only when there is none does the
        // fragment's default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mADWebView != null && mADWebView.canGoBack()) {
            mADWebView.goBack();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public void hideWaitting() {
        clearRightAnimation();
        if (mIBRefreshAnimation != null) {
            mIBRefreshAnimation.cancel();
        }
        // Cleared even when no animation was running, so the next showWaitting always starts it
        // again.
        this.mIsShowLoading = false;
    }

    @Override
    public void showWaitting() {
        if (!mIsShowLoading) {
            startRightAnimation(mIBRefreshAnimation);
            mIsShowLoading = true;
        }
    }

    @Override
    public boolean isWaitting() {
        return mIsShowLoading;
    }

    @Override
    public void onLeftClicked(View v) {
        if (mADWebView.canGoBack()) {
            mADWebView.goBack();
        }
    }

    @Override
    public void onRightClicked(View v) {
        // There are three cases. With back history, the current page is reloaded. At the root with
        // a known URL, that URL is loaded again. With no URL yet, the mall URL is fetched again
        // with force set.
        if (mADWebView != null) {
            mADWebView.stopLoading();
            if (!mADWebView.canGoBack()) {
                if (Assert.notEmpty(mUrl)) {
                    mADWebView.loadUrl(mUrl);
                } else {
                    // 刷新
                    handleMallUrlByHome(true);
                }
            } else {
                mADWebView.reload();
            }
        }
    }

    @Override
    public void onRightSecondClicked(View v) {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        // The scan result comes back in onActivityResult under REQ_SCAN_ZXIN.
        startActivityForResult(intent, REQ_SCAN_ZXIN);
    }

    @Override
    protected void hideLeftIcon() {
        super.hideLeftIcon();
        // Restores mLastTitle as the label in place of the web page title.
        setLeftLabel(mLastTitle);
    }

    private void initServicesGridViewPager(
            ArrayList<ModulesListEntity.ModuleData> dataList) {

        int itemCount = dataList.size();
        // Services are shown eight per page. Example: 19 items give ceil(19/8) = 3 pages holding
        // 8, 8 and 3 items, with three dots.
        int pageSize = (int) Math.ceil(itemCount / 8f);
        llpageController.removeAllViews();

        ArrayList<ArrayList<ModulesListEntity.ModuleData>> datas = new ArrayList<>();
        // Only more than eight items produce dots and several pages. Otherwise there is a single
        // page, 180dp high for 5 to 8 items and 90dp for up to 4.
        if (itemCount > 8) {

            pageControllerPoints = new ArrayList<ImageView>();
            int padding = Maths.dipInt(5);
            for (int i = 0; i < pageSize; i++) {
                ImageView spot = new ImageView(getAttachedActivity());
                spot.setPadding(padding, padding, padding, padding);
                spot.setImageResource(R.drawable.icon_banner_spot_normal);

                llpageController.addView(spot);
                pageControllerPoints.add(spot);
            }

            vpServices.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Maths.dipInt(180)
            ));

            ArrayList<ModulesListEntity.ModuleData> childData = new ArrayList<ModulesListEntity.ModuleData>();
            for (int i = 0; i < itemCount; i++) {
                // A new chunk starts at each multiple of eight; the list created before the loop
                // is replaced at i = 0.
                if (i % 8 == 0) {
                    childData = new ArrayList<ModulesListEntity.ModuleData>();
                    childData.add(dataList.get(i));
                    datas.add(childData);
                } else {
                    childData.add(dataList.get(i));
                }
            }
        } else {
            pageControllerPoints = null;
            if (itemCount > 4) {
                vpServices.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Maths.dipInt(180)
                ));
            } else {
                vpServices.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Maths.dipInt(90)
                ));
            }
            // A single page reuses the caller's list itself rather than a copy.
            datas.add(dataList);
        }


        servicesPagerAdapter = new ModulePagerAdapter(iFragmentManager(),
                datas);
        vpServices.setAdapter(servicesPagerAdapter);
        // Page changes move the highlighted dot.
        vpServices
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        setPageControllerIndex(position);
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
    }

    private void setPageControllerIndex(int index) {
        if (pageControllerPoints != null) {
            // The dot of the previous page is reset before the new one is highlighted. Example:
            // moving from page 0 to 2 turns dot 0 normal and dot 2 selected.
            prePageIndex = curPageIndex;
            curPageIndex = index;
            pageControllerPoints.get(prePageIndex).setImageResource(R.drawable.icon_banner_spot_normal);
            pageControllerPoints.get(curPageIndex).setImageResource(R.drawable.icon_banner_spot_selected);
        }
    }

    private void initADsListView(final ArrayList<DiscoveryADsListEntity.ADData> dataList) {
        final ADsListViewAdapter adapter = new ADsListViewAdapter(getAttachedActivity(), dataList);
        lvADs.setAdapter(adapter);
        lvADs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens ServiceWebActivity with the clicked ad's url and title, taken from the
                // list the adapter was built with.
                DiscoveryADsListEntity.ADData item = dataList.get(position);
                Intent webSerInt = new Intent(getActivity(), ServiceWebActivity.class);
                webSerInt.putExtra("url", item.url);
                webSerInt.putExtra("serviceName", item.title);
                startActivity(webSerInt);
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void initWebView() {
        mADWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (IWebView.checkWebViewTitle(view, title)) {
                    setLeftLabel(title);
                }
                showLeftIcon();
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {

                // At 100% the page counts as loaded only if it has a URL, and the spinner stops.
                // Below 100% the spinner starts only after a first URL has loaded.
                if (progress == 100) {
                    if (Assert.notEmpty(view.getUrl())) {
                        mIsUrlLoaded = true;
                    }
                    hideWaitting();
                } else {
                    if (!isWaitting() && mIsUrlLoaded) {
                        showWaitting();
                    }
                }
            }
        });
        mADWebView.setWebViewClient(new BridgeWebViewClient(mADWebView) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After every page, the label and the back icon follow the web view's title and
                // history.
                setLeftLabel(view.getTitle());
                if (mADWebView != null) {

                    if (mADWebView.canGoBack()) {
                        showLeftIcon();
                    } else {
                        hideLeftIcon();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);

                if (mADWebView != null) {
                    // Any load error replaces the page with the bundled offline page, loaded
                    // through loadUrlBySuper, and the back icon state is recalculated.
                    mADWebView.loadUrlBySuper("file:///android_asset/html/offline/off_line.html");

                    if (mADWebView.canGoBack()) {
                        showLeftIcon();
                    } else {
                        hideLeftIcon();
                    }
                }
            }
        });
    }

    private void getDiscoveryInfoListRequest() {
        // Cancels an unfinished earlier request so that only the newest response rebuilds the
        // pager.
        if (servicesFuture != null && !servicesFuture.isDone())
            servicesFuture.cancel(true);

        if (this.dataPullover == null) {
            this.dataPullover = new DataPullover(getAttachedActivity());
        }
        this.servicesFuture = dataPullover.pullData(
                21,
                URLProvider.getDiscoveryInfoListURL(),
                ModulesListEntity.class,
                null,
                new Pullover.OnPullListener<ModulesListEntity>() {
                    @Override
                    public void onPulled(int requestCode,
                                         ModulesListEntity data, String originalResponseJSON) {
                        // The pager is rebuilt only when the response carries a module list;
                        // errors are shown as a toast.
                        if (data.mallModuleList != null) {
                            serviceArray = data.mallModuleList;
                            initServicesGridViewPager(serviceArray);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        ToastConsole.show(errorMessage);
                    }
                },
                false,
                true);
    }

    private void displayWebView(boolean isShow) {

        // The web view and the placeholder are mutually exclusive.
        if (!isShow) {
            mADWebView.setVisibility(View.GONE);
            ivPlaceHolder.setVisibility(View.VISIBLE);
        } else {
            mADWebView.setVisibility(View.VISIBLE);
            ivPlaceHolder.setVisibility(View.GONE);
        }
    }

    private void handleMallUrlByHome(final boolean isForce) {

        // 默认不显示
        displayWebView(false);

        // Login data comes from the session under "userInfo"; without it nothing is fetched, the
        // placeholder stays and an error is logged.
        LoginEntity loginEntity = (LoginEntity) Session
                .getAppSessionByKey("userInfo",
                        LoginEntity.class);

        if (loginEntity != null) {
            if (dataPullover == null) {
                dataPullover = new DataPullover(getAttachedActivity());
            }

            String residentId = loginEntity.getResidentId();
            // 切换小区，刷新
            if (Assert.notEmpty(residentId) && !residentId.equals(mResidentId)) {
                mIsUrlLoaded = false;
            }


            mResidentId = residentId;

            // A login type of 0 is passed to the URL builder as the default type.
            boolean isDefaultType = loginEntity.getLoginType() == 0;
            dataPullover.pullData(-1,
                    URLProvider.getMallUrlByHomeURL(mResidentId, isDefaultType),
                    MallDataEntity.class, null,
                    new Pullover.OnPullListener<MallDataEntity>() {
                        @Override
                        public void onPulled(int requestCode, MallDataEntity data, String originalResponseJSON) {
                            // An empty mall value keeps the placeholder showing. Errors are
                            // ignored here, so the placeholder also stays on failure.
                            if (Assert.notEmpty(data.mall)) {
                                mUrl = data.mall;
                                if (mADWebView != null) {
                                    mADWebView.loadUrl(mUrl);
                                }
                                displayWebView(true);
                            } else {
                                displayWebView(false);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                        }
                    }, false, isForce);
        } else {
            Log.e(TAG, "LE: LoginEntity is null", new Object[0]);
        }

    }

    private void getDiscoveryADListRequest() {
        // Same cancel-then-pull pattern as the services request.
        if (adsFuture != null && !adsFuture.isDone())
            adsFuture.cancel(true);

        if (this.dataPullover == null) {
            this.dataPullover = new DataPullover(getAttachedActivity());
        }
        this.adsFuture = dataPullover
                .pullData(22,
                        URLProvider.getDiscoveryADListURL(),
                        DiscoveryADsListEntity.class,
                        null,
                        new Pullover.OnPullListener<DiscoveryADsListEntity>() {

                            @Override
                            public void onPulled(int requestCode,
                                                 DiscoveryADsListEntity data,
                                                 String originalResponseJSON) {

                                if (Assert.notEmpty(data.url)) {
                                    // Shares mUrl with the mall fetch, so whichever response
                                    // arrives last decides what a refresh reloads.
                                    mUrl = data.url;
                                    if (mADWebView != null) {
                                        mADWebView.loadUrl(mUrl);
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode,
                                                String errorMessage) {
                                ToastConsole.show(errorMessage);
                            }
                        }, false, true
                );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // -1 is Activity.RESULT_OK.
        if (resultCode == -1 && requestCode == REQ_SCAN_ZXIN) {
            // 扫描结果回调
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString(KEY_SCAN_RESULT, "");

            if (Assert.notEmpty(scanResult)) {
                // The scan text is split on commas; a single field matches neither branch and
                // shows the "scan a correct code" toast.
                String[] res = scanResult.split(",");

                if (Assert.notEmpty(res)) {
                    // 格式1：主机号,play名称，需要把play名称转换为商品ID
                    // 格式2：主机号,商品id,play名称
                    boolean isPublishSuccess = false;
                    // Two fields mean host number and play name. The goods id comes from
                    // goods.properties and stays null when the name is missing or the table is
                    // empty; then the play name is published without a goods id and no goods page
                    // is loaded. Example: "h1,p1" publishes goods id = properties["p1"].
                    if (res.length == 2) {
                        // 转换为商品ID
                        GoodsPlayMessage goodsPlayMessage = new GoodsPlayMessage();
                        goodsPlayMessage.playName = res[1];
                        if (Assert.notEmpty(mGoodsProperties)) {
                            goodsPlayMessage.goodsId = mGoodsProperties
                                    .get(goodsPlayMessage.playName);
                        }

                        JSONObject dataJsonObject = goodsPlayMessage
                                .toJSONObject();
                        String data2 = dataJsonObject.toString();

                        // The topic is built from TV_NAME and the host number, and the payload is
                        // the message serialised as a JSON string.
                        MEBridge.publish(MECons.getProjectTopicName(
                                TV_NAME, res[0]), data2, 1);

                        // 加载商品详情页
                        if (mADWebView != null && Assert.notEmpty(goodsPlayMessage.goodsId)) {
                            mADWebView.loadUrl(String.format(FORMAT_GOODS_URL,
                                    goodsPlayMessage.goodsId));
                        }

                        isPublishSuccess = true;
                    } else if (res.length >= 3) {
                        // Example: "h1,g9,p1" publishes goods id g9 and play name p1 to host h1's
                        // topic, then loads the goods page for g9. Fields after the third are
                        // ignored.
                        GoodsPlayMessage goodsPlayMessage = new GoodsPlayMessage();
                        goodsPlayMessage.goodsId = res[1];
                        goodsPlayMessage.playName = res[2];

                        JSONObject dataJsonObject = goodsPlayMessage
                                .toJSONObject();
                        String data2 = dataJsonObject.toString();

                        MEBridge.publish(MECons.getProjectTopicName(
                                TV_NAME, res[0]), data2, 1);

                        // 加载商品详情页
                        if (mADWebView != null) {
                            mADWebView.loadUrl(String.format(FORMAT_GOODS_URL,
                                    goodsPlayMessage.goodsId));
                        }

                        isPublishSuccess = true;
                    }
                    if (!isPublishSuccess) {
                        ToastConsole.show("请扫描正确的二维码");
                    }
                }
            } else {
                // An empty scan result gets its own toast.
                ToastConsole.show(R.string.toast_scan_nothing);
            }

            // Logged for every OK scan result, whether or not it was published.
            Log.d(TAG, "TV: " + scanResult);
        }
    }

    /**
     * 收到事件后重新加载商城页面
     */

    private final OnEBArrivedListener mReloadWebviewEBArrivedListener = new OnEBArrivedListener() {

        // Delivered on the main thread because the handler toggles views and starts a pull.
        @EventSubscribe(tmode = ThreadMode.MainThread)
        public void onLoadGateList(EventTrigger trig) {
            handleMallUrlByHome(false);
        }
    };

    /**
     * Its JavascriptInterface method can be called from page script once the object has been added
     * to a web view; it shows the phone-binding dialog with the text passed in.
     */
    public class JsInteration {
        @JavascriptInterface
        public void toBindingPhone(String desc) {
            SystemHelp.showBingdingDialog(getAttachedActivity(), desc, iFragmentManager(), DiscoveryFragment.class.getName());
        }
    }

    /**
     * Builds one image row per ad and fetches each ad's banner asynchronously.
     */
    private class ADsListViewAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<DiscoveryADsListEntity.ADData> dataList;
        /**
         * One drawable loader per adapter, used for every row's image.
         */
        private DrawablePullover drawablePullover;

        public ADsListViewAdapter(Context context, ArrayList<DiscoveryADsListEntity.ADData> dataList) {
            this.context = context;
            this.dataList = dataList;
            this.drawablePullover = new DrawablePullover();
        }

        @Override
        public int getCount() {
            return this.dataList == null ? 0 : this.dataList.size();
        }

        @Override
        public DiscoveryADsListEntity.ADData getItem(int position) {
            // Returns null only for a null list; positions outside the list are not checked.
            return this.dataList == null ? null : this.dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DiscoveryADsListEntity.ADData item = getItem(position);
            Holder holder;

            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.item_listview_ads, null);
                holder = new Holder();
                holder.ivAD = (ImageView) convertView.findViewById(R.id.iv_ad);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            if (drawablePullover != null) {
                final Holder adHolder = holder;
                // The image URL is the base URL followed by item.img. The row shows the default
                // banner until the drawable for the URL still bound to it arrives.
                final String imgUrl = URLProvider.getBaseURL() + item.img;
                adHolder.ivAD.setTag(imgUrl);
                // The default banner is set before every pull, so a recycled row never shows the
                // previous ad's image while it waits.
                adHolder.ivAD.setImageResource(R.drawable.banner_tu1);
                drawablePullover.pullDrawable(null,
                        imgUrl, 0, new Pullover.OnPullListener<Drawable>() {
                            @Override
                            public void onPulled(int requestCode, Drawable drawable, String url) {
                                if (drawable != null && imgUrl.equals(adHolder.ivAD.getTag())) {
                                    adHolder.ivAD.setImageDrawable(drawable);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                            }
                        }
                );
            }

            return convertView;
        }

        private class Holder {
            private ImageView ivAD;
        }
    }

}
