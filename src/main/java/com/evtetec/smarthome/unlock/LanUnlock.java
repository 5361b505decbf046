/*
 * Unlocks a gate over the local network, choosing the handler from the Wi-Fi SSID prefix after an
 * optional check that the SSID matches the gate's. It also holds a connectivity receiver that
 * wakes threads waiting on mCondition when Wi-Fi connects or disconnects, and a helper that scans
 * for an access point by SSID.
 */
package com.evtetec.smarthome.unlock;

import android.assist.Assert;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.framework.E;
import android.log.Log;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.network.NetState;

import com.evtetec.smarthome.entity.GetGateListEntity;
import com.evtetec.smarthome.wifi.WifiScaner;
import com.smarthome.common.entity.LoginEntity;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LanUnlock extends UnlockHandle {

	private static final String TAG = "Unlock";

	private final Context mContext;
	
	private final LoginEntity mLoginEntity;

	private final GetGateListEntity.GateMeta mGateMeta;

	private final String mWifiSSID;

	/**
	 * When true, unlock() fails with UNLOCK_WIFI_UNMATCH unless mWifiSSID equals the gate's ssid.
	 */
	private final boolean mCheckSSID;
	
	/**
	 * mWifiStateChangedReceiver calls signalAll on this lock's condition to wake any thread
	 * awaiting a Wi-Fi state change.
	 */
	private final Lock mLock;

	private final Condition mCondition;
	
	public LanUnlock(LoginEntity loginEntity , GetGateListEntity.GateMeta gateMeta ,String wifiSSID,boolean match) {
		mLoginEntity = loginEntity;
		mGateMeta = gateMeta;
		mWifiSSID = wifiSSID;
		mCheckSSID = match;
		// The context comes from the global application context, not from a parameter.
		mContext = E.sAppContext;
		mLock = new ReentrantLock();
		mCondition = mLock.newCondition();
	}

	@Override
	public UnlockResult unlock() {
		// A null login yields RESULT_FAIL without touching Wi-Fi.
		UnlockResult finalResult = UnlockHandle.RESULT_FAIL;
		if(mLoginEntity!= null){
			int res =0;
			// mWifiSSID must be non-null when mCheckSSID is true, since equals is called on it.
			if(mCheckSSID && !mWifiSSID.equals(mGateMeta.ssid)){//检查Wifi ssid
				res = UnlockHandle.UNLOCK_WIFI_UNMATCH;
			}else{
				// "JZGM" is tested before "JZG" because every "JZGM" name also starts with "JZG".
				// For example, "JZGM_01" takes the micro path and "JZG_A1" the AB path. Any other
				// prefix leaves res at 0, which is UNLOCK_ERROR.
				if(WifiScaner.startsWith(mWifiSSID, "JZGM")){
					res = UnlockUtils.handleMicroTypeUnlock(mLoginEntity.loginName);
				}else if(WifiScaner.startsWith(mWifiSSID, "JZG")){
					res = UnlockUtils.handleABTypeUnlock(LoginEntity.LoginInfo.getAccount());
				}
			}
			// The result carries the code with an empty message.
			finalResult = UnlockResult.create(res);
		}
		return finalResult;
	}
	
	private BroadcastReceiver mWifiStateChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
					&& mLock != null && mCondition != null) {
				
				boolean noConnectivity = false;
				NetworkInfo.State state = NetState.getWIFIState();
				
				noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
						false);

				// Waiters are signalled only on a consistent pair: no-connectivity with
				// DISCONNECTED, or connectivity with CONNECTED. Intermediate states are only
				// logged.
				if (noConnectivity) {
					if (state == NetworkInfo.State.DISCONNECTED) {
						Log.d(TAG, "check wifi no connected");
						try {
							// signalAll must be called while holding the lock, otherwise the
							// condition throws IllegalMonitorStateException. The finally block
							// releases it.
							mLock.lock();
							mCondition.signalAll();// 通知监听线程
						} catch (Exception e) {
							Log.v(TAG, e);
						} finally {
							mLock.unlock();
						}
					}
				} else {
					if (state == NetworkInfo.State.CONNECTED) {
						Log.d(TAG, "check wifi connected");
						try {
							mLock.lock();
							mCondition.signalAll();// 通知监听线程
						} catch (Exception e) {
							Log.v(TAG, e);
						} finally {
							mLock.unlock();
						}
					}
				}

				Log.d(TAG, "noConnectivity : " + noConnectivity + "==ConnectState : "
						+ state.name());

			}
		}
	};

	/**
	 * Register and unregister synchronize on this instance. Context.unregisterReceiver throws
	 * IllegalArgumentException for a receiver that was never registered, so the two calls must be
	 * paired.
	 */
	synchronized private void registerWifiStateChangedReceiver() {
		if (mContext != null && mWifiStateChangedReceiver != null) {
			mContext.registerReceiver(mWifiStateChangedReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	synchronized private void unregisterWifiStateChangedReceiver() {
		if (mContext != null && mWifiStateChangedReceiver != null) {
			mContext.unregisterReceiver(mWifiStateChangedReceiver);
		}
	}

	/**
	 * Starts a scan and keeps results whose formatted SSID equals ssid, returning the first or
	 * null. An empty ssid matches nothing and gives null.
	 */
	private ScanResult scanMatchWifi(final String ssid) {
		WifiScaner mWifiScaner = new WifiScaner(E.sAppContext, null).scan();
		ArrayList<ScanResult> results = mWifiScaner
				.getScanResult(new WifiScaner.ScanResultFilter() {

					@Override
					public boolean filter(ScanResult info) {
						if (Assert.notEmpty(ssid) && info != null) {
							return ssid.equals(WifiScaner.formatSSID(info.SSID));
						}
						return false;
					}
				});

		if (Assert.notEmpty(results)) {
			return results.get(0);
		}
		return null;
	}

	

	
}
