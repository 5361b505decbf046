/*
 * Joins the access point described by one ScanResult. newConnect turns WIFI on if needed, deletes
 * saved configurations with the same quoted SSID, builds a WifiConfiguration whose key settings
 * follow the scan result's capabilities text, then adds, enables, saves and reconnects. The
 * WifiManager comes from the application context and the ScanResult is fixed at construction.
 */
package android.network.wifi;

import android.assist.Assert;
import android.content.Context;
import android.log.Log;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 连接扫描到的WIFI热点：按热点的加密方式(WPA/WEP/无密码)添加网络配置并启用
 */
@SuppressWarnings("deprecation")
public class WifiHandle {

	private static final String TAG = "WifiHandle";

	private final WifiManager mWifiManager;
	private final ScanResult mScanResult;

	public WifiHandle(Context context, ScanResult scanResult) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mScanResult = scanResult;
	}

	/**
	 * 用密码连接热点(阻塞调用，在工作线程执行)
	 * 
	 * @param password 密码，无密码热点忽略
	 * @return true 网络已添加并启用
	 */
	public boolean newConnect(String password) {
		boolean success = false;
		if (mWifiManager != null && mScanResult != null && Assert.notEmpty(mScanResult.SSID)) {
			if (!mWifiManager.isWifiEnabled()) {
				mWifiManager.setWifiEnabled(true);
			}
			// WifiConfiguration keeps SSIDs in double quotes, so MyNet becomes "MyNet";
			// removeConfiguration compares against this same quoted form.
			String ssid = "\"" + mScanResult.SSID + "\"";
			// Saved entries for this SSID are removed before adding, so the configuration built
			// below is the one left for it.
			removeConfiguration(ssid);

			WifiConfiguration config = createConfiguration(ssid, password);
			int networkId = mWifiManager.addNetwork(config);
			// addNetwork returns -1 when the configuration is rejected; then nothing is enabled
			// and the result stays false.
			if (networkId != -1) {
				// Passing true asks the system to disable other networks and try this one; success
				// reflects only this call, not the save or the reconnect.
				success = mWifiManager.enableNetwork(networkId, true);
				mWifiManager.saveConfiguration();
				mWifiManager.reconnect();
			}
			Log.d(TAG, "WW: connect %s: id %d: %s", ssid, networkId, success);
		}
		return success;
	}

	/**
	 * 删除同名热点已有的网络配置
	 */
	private void removeConfiguration(String ssid) {
		List<WifiConfiguration> configs = null;
		try {
			// A failure reading the configured networks is logged and treated as having nothing to
			// remove.
			configs = mWifiManager.getConfiguredNetworks();
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		if (Assert.notEmpty(configs)) {
			for (WifiConfiguration existing : configs) {
				if (existing != null && ssid.equals(existing.SSID)) {
					mWifiManager.removeNetwork(existing.networkId);
				}
			}
		}
	}

	private WifiConfiguration createConfiguration(String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.BSSID = mScanResult.BSSID;
		String capabilities = mScanResult.capabilities != null ? mScanResult.capabilities : "";
		// WPA is tested before WEP, so capabilities naming both are set up as WPA; anything else
		// is configured as open and the password goes unused.
		if (capabilities.contains("WPA")) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else if (capabilities.contains("WEP")) {
			// The quoted password is treated as ASCII text and placed in key slot 0, which
			// wepTxKeyIndex then selects for sending.
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}
}
