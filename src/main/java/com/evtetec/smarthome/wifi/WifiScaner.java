/*
 * Runs one Wi-Fi scan at a time on a pool thread and hands filtered results to a ScanWifiListener.
 * The worker blocks until the system reports results or six seconds pass. asyncScan submits
 * scan(), which enables Wi-Fi, registers mWiFiScanReceiver, calls startScan and waits on
 * mCondition; the receiver sets mIsWifiScanCompleted under mLock and signals. scanResultList is
 * reused across scans and emptied at the start of each one. Static helpers strip quotes from
 * SSIDs, test for the JZG prefix and classify security from the capabilities string.
 */
package com.evtetec.smarthome.wifi;

import android.assist.Assert;
import android.assist.ThreadPoolManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.framework.E;
import android.log.Log;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * WIFI扫描线程
 * <br/>
 */
public class WifiScaner {
    private static final String TAG = "WifiScaner";

    /**
     * 超时
     */
    private static final int WIFI_SEARCH_TIMEOUT = 6;

    /**
     * 扫描超时
     */
    public static final int SCAN_WIFI_TIMEOUT = 1;
    /**
     * 未发现wifi
     */
    public static final int SCAN_WIFI_UNFOUND = 2;
    /**
     * 扫描成功
     */
    public static final int SCAN_WIFI_SUCC = 3;

    /**
     * wifi管理器
     */
    private WifiManager mWifiManager;
    /**
     * 上下文件
     */
    private Context mContext;
    /**
     * 监听器
     */
    private ScanWifiListener mScanWifiListener;
    /**
     * 锁和条件
     */
    private Lock mLock;
    private Condition mCondition;
    /**
     * 扫描WIFI标识
     */
    private boolean mIsWifiScanCompleted = false;
    /**
     * 扫描结果列表
     */
    private final ArrayList<ScanResult> scanResultList = new ArrayList<ScanResult>();
    /**
     * WIFI扫描过滤器
     */
    private WIFIScanFilter mWIFIScanFilter;
    /**
     * 异步扫描
     */
    private Future<Void> mFuture;
    /**
     * WIFI扫描监听器
     */
    public final BroadcastReceiver mWiFiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Code to execute when SCAN_RESULTS_AVAILABLE_ACTION event occurs
            mLock.lock();
            // The flag is set before signalAll, both inside the lock. A broadcast that lands
            // before the worker starts waiting is therefore still seen through the flag check.
            mIsWifiScanCompleted = true;
            mCondition.signalAll();
            mLock.unlock();
        }
    };

    /**
     * 格式化SSID
     * <br/>
     *
     * @param ssid
     * @return
     */
    public static String formatSSID(String ssid) {
        // Removes every double quote, for example "\"JZG01\"" becomes "JZG01". Input that
        // Assert.notEmpty rejects gives "".
        return Assert.notEmpty(ssid) ? ssid.replace("\"", "") : "";
    }

    /**
     * 格式化SSID
     * <br/>
     *
     * @param wifiInfo
     * @return
     */
    public static String getFormatSsid(WifiInfo wifiInfo) {
        return wifiInfo != null ? formatSSID(wifiInfo.getSSID()) : "";
    }

    /**
     * 判断SSID是否JZGWIFI
     *
     * @param ssid
     * @return
     */
    public static boolean isJZGWIFIConnected(String ssid) {
        // Checks only the prefix of the given SSID, after quote stripping.
        return startsWith(ssid, "JZG");
    }

    /**
     * 判断SSID是否以JZGWIFI开头
     * <br/>
     *
     * @return
     */
    public static boolean isJZGWIFIConnected() {
        boolean result = false;
        // Reads the current connection through the application context. The result is true only
        // when connection info exists and its SSID starts with JZG.
        WifiManager mWifiManager = (WifiManager) E.sAppContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (null != wifiInfo) {
            result = isJZGWIFIConnected(wifiInfo.getSSID());
        }

        return result;
    }


    /**
     * 判断SSID是否以pattern为前缀
     * <br/>
     *
     * @param ssid
     * @param pattern
     * @return
     */
    public static boolean startsWith(String ssid, String pattern) {
        boolean result = false;
        if (Assert.notEmpty(ssid)) {
            String s = formatSSID(ssid);
            // An empty pattern falls back to "JZG". Quotes are stripped from the SSID but not from
            // the pattern.
            result = Assert.notEmpty(s) && s.startsWith(!Assert.notEmpty(pattern) ? "JZG" : pattern);
        }
        return result;
    }

    /**
     * 判断SSID是否以pattern为前缀
     * <br/>
     *
     * @param wifiInfo
     * @return
     */
    public static boolean startsWith(WifiInfo wifiInfo) {
        return startsWith(wifiInfo, "JZG");
    }

    /**
     * 判断WIFI信息的SSID是否以pattern为前缀
     *
     * @param wifiInfo
     * @param pattern
     * @return
     */
    public static boolean startsWith(WifiInfo wifiInfo, String pattern) {
        boolean result = false;
        if (null != wifiInfo) {
            String ssid = getFormatSsid(wifiInfo);
            // Same test as the String overload, but the SSID is taken from wifiInfo, and a null
            // wifiInfo gives false.
            result = Assert.notEmpty(ssid) && ssid.startsWith(!Assert.notEmpty(pattern) ? "JZG" : pattern);
        }
        return result;
    }

    /**
     * 获取加密方式
     * <br/>
     *
     * @return
     */
    public static int getCipherType(ScanResult ss) {
        // Returns -1 for missing capabilities, 3 if WPA appears in either case, 2 for WEP, and 1
        // otherwise. WPA is tested first, so "[WPA2-PSK][WEP]" gives 3 and "[ESS]" gives 1.
        if (ss == null || TextUtils.isEmpty(ss.capabilities)) {
            return -1;
        }

        if (ss.capabilities.contains("WPA") || ss.capabilities.contains("wpa")) {
            return 3;
        } else if (ss.capabilities.contains("WEP") || ss.capabilities.contains("wep")) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 构造函数
     */
    public WifiScaner(Context context, ScanWifiListener scanWifiListener) {
        mContext = context;
        mScanWifiListener = scanWifiListener;
        // The lock and its condition are created together, so the receiver and scan() always share
        // the same pair.
        mLock = new ReentrantLock();
        mCondition = mLock.newCondition();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 设置WIFI搜索过滤器
     * <br/>
     *
     * @param wifiScanFilter
     */
    public void setWIFIScanFilter(WIFIScanFilter wifiScanFilter) {
        mWIFIScanFilter = wifiScanFilter;
    }

    /**
     * 异步扫描
     * <br/>
     */
    public void asyncScan() {
        // A task is submitted only when none exists or the last one is done. A call made during a
        // running scan is dropped.
        if (null == mFuture || mFuture.isDone()) {
            mFuture = ThreadPoolManager.getInstance().submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    scan();
                    if (null != mScanWifiListener) {
                        // A non-empty list means success, an empty list with the completion flag
                        // means UNFOUND, and no broadcast means TIMEOUT. A failed startScan also
                        // ends up as TIMEOUT because the flag stays false.
                        if (scanResultList.size() > 0) {
                            // Passes the internal list itself, which the next scan clears.
                            mScanWifiListener.onSearchWifiSuccess(scanResultList);
                        } else if (mIsWifiScanCompleted) {
                            // 如果wifi列表为空
                            mScanWifiListener.onSearchWifiFailed(WifiScaner.SCAN_WIFI_UNFOUND);
                        }

                        // 为防止wifi可能出现一直搜索不到的情况(重新刷新数据时)，返回超时等相关操作
                        if (!mIsWifiScanCompleted) {
                            mScanWifiListener.onSearchWifiFailed(WifiScaner.SCAN_WIFI_TIMEOUT);
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * 扫描WIFI
     * <br/>
     */
    public WifiScaner scan() {
        if (null != scanResultList) {
            scanResultList.clear();
        }
        // An interrupted thread or a missing context returns the emptied list without scanning.
        if (Thread.currentThread().isInterrupted() || mContext == null) {
            return this;
        }
        //注册扫描监听器
        if (mWifiManager != null && !mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        mLock.lock();
        // The flag is reset before the receiver is registered, so a completion from an earlier
        // scan is not counted.
        mIsWifiScanCompleted = false;
        mLock.unlock();
        try {
            // The receiver is registered before startScan so the broadcast for this scan cannot
            // slip past.
            mContext.registerReceiver(mWiFiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        boolean scanSucc = mWifiManager.startScan();
        Log.d(TAG, "SC: 搜索%s", scanSucc ? "成功" : "失败");

        if (scanSucc) {
            mLock.lock();

            long begin = System.currentTimeMillis();
            try {
                if (!mIsWifiScanCompleted) {
                    // await releases mLock while waiting, which lets onReceive take it. The flag
                    // is rechecked afterwards because await also returns on timeout.
                    mCondition.await(WIFI_SEARCH_TIMEOUT, TimeUnit.SECONDS);
                }
                if (mIsWifiScanCompleted) {
                    fetchScanResult();
                }
            } catch (Exception e) {
                Log.e(TAG, e);
            } finally {
                long end = System.currentTimeMillis();
                // Integer division truncates, so 6400 ms logs as 6.
                Log.d(TAG, "SC: 搜索耗时: %ds", (end - begin) / 1000);
                mLock.unlock();
            }
        }

        try {
            // Runs on every path that registered. If registration had failed, the resulting
            // exception is caught here.
            mContext.unregisterReceiver(mWiFiScanReceiver);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return this;
    }

    /**
     * 获取扫描结果
     * <br/>
     */
    private void fetchScanResult() {
        // Appends results to scanResultList only when the filter accepts them, and keeps every
        // result when no filter is set.
        List<ScanResult> scanResults = mWifiManager.getScanResults();
        for (ScanResult result : scanResults) {
            if (null == mWIFIScanFilter || mWIFIScanFilter.accept(result)) {
                Log.d(TAG, result.toString());
                scanResultList.add(result);
            }
        }
    }

    /**
     * 获取扫描结果
     * <br/>
     *
     * @param filter
     * @return
     */
    public ArrayList<ScanResult> getScanResult(ScanResultFilter filter) {
        // A null filter or an empty list returns the internal list itself. Otherwise the result is
        // a new list of entries the filter accepts.
        if (null != filter && Assert.notEmpty(scanResultList)) {
            ArrayList<ScanResult> resLists = new ArrayList<>(scanResultList.size());
            for (ScanResult wi : scanResultList) {
                if (filter.filter(wi)) {
                    resLists.add(wi);
                }
            }
            return resLists;
        }
        return scanResultList;
    }

    /**
     * Both methods are called on the pool thread that runs asyncScan's task.
     */
    public interface ScanWifiListener {
        public void onSearchWifiFailed(int errorType);

        public void onSearchWifiSuccess(ArrayList<ScanResult> wifilists);
    }

    public interface ScanResultFilter {
        boolean filter(ScanResult res);
    }
}
