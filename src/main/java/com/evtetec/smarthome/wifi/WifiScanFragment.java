/*
 * Shows nearby Wi-Fi networks whose SSID starts with JZG and joins the one the user taps. A
 * WifiScaner runs each scan on a pool thread, and its listener posts the outcome to mScanHandler.
 * A WIFIStateReceiver, registered in onActivityCreated and unregistered in onDestroy, turns
 * connectivity broadcasts for JZG networks into WIFI_CONNECTED or WIFI_DISCONNECTED messages on
 * that same handler. The fields currConnedNo (BSSID of the current network) and conningWifiInfo
 * (network being joined) link the tap handler, the join task and the handler. Once a connection is
 * confirmed, mScanAction decides whether to open WifiUnlockActivity, close the host activity, or
 * stay.
 */
package com.evtetec.smarthome.wifi;

import android.annotation.inject.FindView;
import android.app.AlertDialog;
import android.assist.Assert;
import android.assist.ThreadPoolManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.extend.view.module.ToastConsole;
import android.framework.E;
import android.log.Log;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.network.NetState;
import android.network.WIFIStateReceiver;
import android.network.wifi.WifiAdmin;
import android.network.wifi.WifiHandle;
import android.network.wifi.WifiUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.shell.WifiUnlockActivity;
import com.evtetec.smarthome.view.NavigationFragment;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 扫描WIFI
 */
public class WifiScanFragment extends NavigationFragment {
    private static final String TAG = "WifiScanFragment";

    /**
     * 设置操作标记
     * <br/>
     */
    public static final String TAG_WIFI_SETTING_ACTION = "wifi_setting_action";
    /**
     * 扫描连接WIFI关闭
     * <br/>
     */
    public static final int ACTION_SCAN_TO_CLOSE = 0x1;
    /**
     * 扫描连接WIFI解锁
     * <br/>
     */
    public static final int ACTION_SCAN_TO_UNLOCK = 0x4;
    /**
     * 扫描WIFI信息
     * <br/>
     */
    public static final int ACTION_SCAN_INFO = 0x20;
    /**
     * 是否显示返回按钮
     * <br/>
     */
    public static final int ACTION_SHOW_BACK_BUTTON = 0x8;
    /**
     * Read from the TAG_WIFI_SETTING_ACTION argument in onPrepareData and defaults to 0. The
     * action constants are 1, 4, 8 and 32, each a distinct single bit, and they are tested with
     * Assert.as in onPrepareNavigationBar, onLeftClicked and handleWifiConnected.
     */
    public int mScanAction;
    /**
     * 显示WIFI的控件
     */
    @FindView(R.id.lv_wifi_list)
    private ListView mWifiListView;
    /**
     * Holds either mWifiListView or tvNoWifiResult, and refreshList swaps one for the other
     * depending on whether the scan found anything.
     */
    @FindView(R.id.ll_show_wifi)
    private LinearLayout llShowWifi;

    /**
     * 扫描得到的WIFI信息
     */
    private ArrayList<ScanResult> mWifiScanResultList = new ArrayList<>();

    /**
     * WIFI信息适配器
     */
    private WifiListAdapter mWifiListAdapter;

    /**
     * A row whose BSSID equals this value counts as already connected when tapped. The value is
     * also passed to the adapter so that row can be marked.
     */
    private volatile String currConnedNo;
    /**
     * 添加网络进程
     */
    private Future<Boolean> addNetworkFuture;

    /**
     * Network from the last tap whose join is neither confirmed nor failed yet. The handler uses
     * it to ignore CONNECTED events for other BSSIDs and to name the network in the settings
     * dialog on failure, and clears it after either outcome.
     */
    private volatile ScanResult conningWifiInfo;

    /**
     * 扫描WIFI线程
     * <br/>
     */
    private WifiScaner wifiScaner;

    /**
     * Keeps the last attempted network after conningWifiInfo has been cleared.
     */
    private volatile ScanResult mLastConningWifiInfo;

    /**
     * 没有搜索到wifi结果视图
     */
    private TextView tvNoWifiResult;


    /**
     * 获取消息事件
     */
    private final Handler mScanHandler = new Handler() {
        // new Handler() binds to the looper of the thread that constructs the fragment.
        // Pool-thread callbacks therefore reach the views through these messages.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WifiScaner.SCAN_WIFI_TIMEOUT:
                    ToastConsole.show(getString(R.string.toast_scan_wifi_timeout));
                    break;
                case WifiScaner.SCAN_WIFI_UNFOUND:
                    ToastConsole.show(getString(R.string.toast_scan_wifi_unfound));
                    break;
                case WifiScaner.SCAN_WIFI_SUCC:
                    ArrayList<ScanResult> scanResults = (ArrayList<ScanResult>) msg.obj;
                    refreshList(scanResults);
                    break;
                case WIFI_CONNECTED: {
                    WifiInfo wifiInfo = WifiAdmin.getInstance().getWifiInfo();
                    if (wifiInfo != null) {
                        String bssid = wifiInfo.getBSSID();
                        // A CONNECTED event for a different JZG network while a join is pending
                        // returns here, before hideWaitting, so the pending attempt stays open and
                        // the waiting indicator stays up.
                        if (null != conningWifiInfo && !bssid.equals(conningWifiInfo.BSSID)) {
                            return;
                        }

                        currConnedNo = wifiInfo.getBSSID();
                        if (mWifiListAdapter != null) {
                            mWifiListAdapter.notifyDataSetChanged(currConnedNo);
                        }
                        mLastConningWifiInfo = conningWifiInfo;
                        conningWifiInfo = null;
                        // Passes the SSID with its quotes already stripped by getFormatSsid.
                        handleWifiConnected(WifiScaner.getFormatSsid(wifiInfo));
                    }
                    break;
                }
                case WIFI_DISCONNECTED: {
                    // A disconnect while a join is pending means that join failed. This includes
                    // the message the join task sends when newConnect returns false, so the user
                    // is offered system settings for that SSID.
                    if (null != conningWifiInfo) {
                        showWIFIConnectSettingDialog(WifiScaner.formatSSID(conningWifiInfo.SSID));
                    }
                    mLastConningWifiInfo = conningWifiInfo;
                    conningWifiInfo = null;
                    currConnedNo = null;
                    if (mWifiListAdapter != null) {
                        mWifiListAdapter.notifyDataSetChanged(currConnedNo);
                    }
                    break;
                }
            }
            // Every message that reaches here ends the waiting indicator, whether it was a scan
            // outcome or a connection event.
            hideWaitting();
        }
    };

    /**
     * Codes 4 and 5 follow WifiScaner's codes 1 to 3, so scan and connection messages share one
     * switch without clashing.
     */
    private static final int WIFI_CONNECTED = 4;

    private static final int WIFI_DISCONNECTED = 5;


    /**
     * WIFI改变监听器
     */
    private final WIFIStateReceiver mWIFIStateReceiver = new WIFIStateReceiver() {

        @Override
        public void onStateChanged(@NonNull Context context, @NonNull Intent intent, @NonNull WifiInfo wifiInfo, @NonNull NetworkInfo.State wifiState) {
            String ssid = WifiScaner.formatSSID(wifiInfo.getSSID());
            // Events for SSIDs without the JZG prefix are dropped, and any state other than
            // CONNECTED is treated as a disconnect.
            if (WifiScaner.isJZGWIFIConnected(ssid)) {
                if (wifiState == NetworkInfo.State.CONNECTED) {
                    mScanHandler.sendEmptyMessage(WIFI_CONNECTED);
                } else {
                    mScanHandler.sendEmptyMessage(WIFI_DISCONNECTED);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_wifi_scan, container, false);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        // With no argument the value is 0, so no flag is set: no back label is shown, and
        // handleWifiConnected neither opens the unlock screen nor finishes.
        mScanAction = getArgumentValue(TAG_WIFI_SETTING_ACTION, 0);
        WifiInfo wifiInfo = WifiAdmin.getInstance().getWifiInfo();
        // currConnedNo is seeded only when Wi-Fi is actually connected, so a WifiInfo from an idle
        // radio does not mark any row.
        if (null != wifiInfo && NetState.getWIFIState() == NetworkInfo.State.CONNECTED) {
            currConnedNo = wifiInfo.getBSSID();
        }
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();

        onPrepareNavigationBar();
        if (null != mWifiListView) {
            mWifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the same list the adapter was built on, so it maps directly
                    // to the tapped row.
                    final ScanResult scanResult = mWifiScanResultList.get(position);
                    String ssid = WifiScaner.formatSSID(scanResult.SSID);
                    if (scanResult != null && currConnedNo != null && currConnedNo.equals(scanResult.BSSID)) {
                        ToastConsole.show(getString(R.string.toast_wifi_conned) + ssid);
                    } else {
                        WifiAdmin.getInstance().openWifi();
                        // Tapping again on the network already being joined only repeats the
                        // toast; no second task is started.
                        if (null != conningWifiInfo && conningWifiInfo.BSSID.equals(scanResult.BSSID)) {
                            ToastConsole.show(getString(R.string.toast_wifi_conning) + ssid);
                        } else {
                            ToastConsole.show(getString(R.string.toast_wifi_conning) + ssid);
                            conningWifiInfo = scanResult;
                            // Only one join runs at a time. The previous task is cancelled with
                            // interruption before conningWifiInfo's new join is submitted.
                            if (null != addNetworkFuture) {
                                addNetworkFuture.cancel(true);
                            }
                            showWaitting();
                            addNetworkFuture = ThreadPoolManager.getInstance().submit(new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    // Runs on a pool thread. A false result is reported as
                                    // WIFI_DISCONNECTED, which shows the settings dialog because
                                    // conningWifiInfo is still set. A true result sends nothing
                                    // here, and success arrives instead through the connectivity
                                    // broadcast.
                                    boolean res = new WifiHandle(getContext(), scanResult).newConnect("12345678");
                                    Log.d(TAG, "添加网络" + scanResult.SSID + ":" + res);
                                    if (!res && mScanHandler != null) {
                                        mScanHandler.sendEmptyMessage(WIFI_DISCONNECTED);
                                    }
                                    return res;
                                }
                            });
                            // The previous connection stops counting as current while the new join
                            // is in progress.
                            currConnedNo = null;
                        }
                    }
                }
            });
        }
        // The adapter shares mWifiScanResultList, which is why refreshList refills that list in
        // place instead of replacing it.
        mWifiListAdapter = new WifiListAdapter(getActivity(), mWifiScanResultList, mWifiListView);
        mWifiListAdapter.setCurrConnedNo(currConnedNo);
        mWifiListView.setAdapter(mWifiListAdapter);

        // The scanner and its listener are built once per fragment instance. Later calls only
        // start another scan.
        if (null == wifiScaner) {
            wifiScaner = new WifiScaner(getActivity(), new WifiScaner.ScanWifiListener() {
                @Override
                public void onSearchWifiFailed(int errorType) {
                    // errorType is SCAN_WIFI_TIMEOUT or SCAN_WIFI_UNFOUND, and these values double
                    // as handler message codes.
                    mScanHandler.sendEmptyMessage(errorType);
                    hideWaitting();
                }

                @Override
                public void onSearchWifiSuccess(ArrayList<ScanResult> list) {
                    // A null list becomes an empty one so that refreshList shows the no-result
                    // view. refreshList copies the entries, so the adapter never holds the
                    // scanner's list, which is cleared at the next scan.
                    mScanHandler.sendMessage(mScanHandler.obtainMessage(WifiScaner.SCAN_WIFI_SUCC, list == null ? new ArrayList<ScanResult>() : list));
                    hideWaitting();
                }
            });
            wifiScaner.setWIFIScanFilter(new WIFIScanFilter() {
                @Override
                public boolean accept(ScanResult wifi) {
                    // Only results with a non-empty SSID beginning with JZG reach the list.
                    return null != wifi && Assert.notEmpty(wifi.SSID) && wifi.SSID.startsWith("JZG");
                }
            });
        }

        // asyncScan ignores this call while an earlier scan task is still running.
        wifiScaner.asyncScan();

        showWaitting();
    }

    @Override
    public void onPrepareNavigationBar() {
        super.onPrepareNavigationBar();
        if (Assert.as(mScanAction, ACTION_SHOW_BACK_BUTTON)) {
            setLeftLabel(R.string.label_select_wifi);
            setLeftIcon(R.drawable.icon_top_return_normal);
        }
        // The right icon triggers a rescan through onRightClicked.
        setRightIcon(R.drawable.wifi_ding_shuaxin);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        register();
    }

    @Override
    public void onLeftClicked(View v) {
        super.onLeftClicked(v);
        // Without ACTION_SHOW_BACK_BUTTON a left tap closes the host activity; with the flag set,
        // only the base class handling runs.
        if (!Assert.as(mScanAction, ACTION_SHOW_BACK_BUTTON)) {
            finish();
        }
    }

    @Override
    public void onRightClicked(View v) {
        super.onRightClicked(v);
        // If a scan is already running, asyncScan skips this one, and the running scan's result is
        // what hides the indicator.
        showWaitting();
        if (wifiScaner != null) {
            wifiScaner.asyncScan();
        }
    }

    /**
     * 获取相关连接WIFI信息,进入系统设置连接WIFI
     * <br/>
     *
     * @param ssid 连接WIFI名称
     */
    private void showWIFIConnectSettingDialog(String ssid) {
        View dialogView = E.inflate(R.layout.dialog_alert);
        ((TextView) dialogView.findViewById(R.id.tv_content)).setText(getString(R.string.message_wifi_connect_by_setting, ssid));
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        alertDialog.show();
        dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings screen and then dismisses the dialog.
                WifiUtils.startWIFISettingActivity(getActivity());
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * 处理WIFI已连接操作
     * <br/>
     *
     * @param ssid 如果当已连接的是被设置连接,则跳转到相应的页面
     */
    private void handleWifiConnected(String ssid) {
        // The unlock check comes first, so the close branch is reached only when it fails.
        if (Assert.as(mScanAction, ACTION_SCAN_TO_UNLOCK)) {
            Log.d(TAG, "WF: startType=START_TYPE_SCAN");
            if (WifiScaner.isJZGWIFIConnected(ssid)) {
                // After 1000 ms, opens WifiUnlockActivity with the current WifiInfo and the same
                // action value, then finishes the host activity.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getAttachedActivity(), WifiUnlockActivity.class);
                        intent.putExtra("wifi_info", WifiAdmin.getInstance().getWifiInfo());
                        intent.putExtra(TAG_WIFI_SETTING_ACTION, mScanAction);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
            }
        } else if (Assert.as(mScanAction, ACTION_SCAN_TO_CLOSE)) {
            finish();
        }
    }

    /**
     * 刷新WIFI列表
     *
     * @param wifiList WIFI列表
     */
    private void refreshList(ArrayList<ScanResult> wifiList) {
        if (null == mWifiScanResultList) {
            mWifiScanResultList = new ArrayList<>();
        }
        if (Assert.notEmpty(wifiList)) {
            // The indexOfChild checks keep each view attached at most once, so repeated refreshes
            // with the same outcome change nothing.
            if (null != tvNoWifiResult && llShowWifi.indexOfChild(tvNoWifiResult) != -1) {
                llShowWifi.removeView(tvNoWifiResult);
            }
            if (null != mWifiListView && llShowWifi.indexOfChild(mWifiListView) == -1) {
                llShowWifi.addView(mWifiListView);
            }
            // The list is refilled in place, so the adapter's reference stays valid before it is
            // notified.
            mWifiScanResultList.clear();
            mWifiScanResultList.addAll(wifiList);
            mWifiListAdapter.notifyDataSetChanged();
        } else {
            if (null == tvNoWifiResult) {
                // Inflated only on the first empty result and reused after that.
                tvNoWifiResult = (TextView) E.inflate(R.layout.view_no_wifi);
            }

            if (null != tvNoWifiResult && llShowWifi.indexOfChild(tvNoWifiResult) == -1) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = (int) E.getDimension(R.dimen.margin_interval_d4);
                llShowWifi.addView(tvNoWifiResult, lp);
            }
            if (null != mWifiListView && llShowWifi.indexOfChild(mWifiListView) != -1) {
                llShowWifi.removeView(mWifiListView);
            }
        }
    }

    /**
     * 注册WIFI改变广播
     * <br/>
     */
    private synchronized void register() {
        if (null != getAttachedActivity()) {
            try {
                // Failures are logged rather than rethrown, so a registration problem does not
                // break fragment setup.
                getAttachedActivity().registerReceiver(mWIFIStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            } catch (Exception e) {
                Log.v(TAG, e);
            }
        }
    }

    /**
     * 取消注册WIFI改变广播
     * <br/>
     */
    private synchronized void unRegister() {
        if (null != getAttachedActivity()) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // and the catch absorbs that case.
                getAttachedActivity().unregisterReceiver(mWIFIStateReceiver);
            } catch (Exception e) {
                Log.v(TAG, e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegister();
    }

    @Override
    public void finish() {
        // Closes the whole host activity, and does nothing once the fragment is detached.
        if (null != getAttachedActivity()) {
            getAttachedActivity().finish();
        }
    }

}
