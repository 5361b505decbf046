/*
 * Lazily creates one process-wide WifiManager wrapper from E.sAppContext on the first getInstance
 * call, which is synchronized so concurrent callers share that single instance.
 */
package android.network.wifi;

import android.content.Context;
import android.framework.E;
import android.log.Log;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * WIFI管理(单例)，使用应用上下文E.sAppContext
 */
public final class WifiAdmin {

	private static final String TAG = "WifiAdmin";

	private static WifiAdmin sInstance;

	private final WifiManager mWifiManager;

	private WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized WifiAdmin getInstance() {
		if (sInstance == null) {
			// E.sAppContext must be set before the first call, because the constructor
			// dereferences it.
			sInstance = new WifiAdmin(E.sAppContext);
		}
		return sInstance;
	}

	/**
	 * 当前WIFI连接信息
	 */
	public WifiInfo getWifiInfo() {
		return mWifiManager != null ? mWifiManager.getConnectionInfo() : null;
	}

	/**
	 * 打开WIFI
	 */
	@SuppressWarnings("deprecation")
	public void openWifi() {
		// setWifiEnabled is only called while WIFI is off; the logged boolean is what that call
		// returned.
		if (mWifiManager != null && !mWifiManager.isWifiEnabled()) {
			boolean enabled = mWifiManager.setWifiEnabled(true);
			Log.d(TAG, "WW: open wifi: %s", enabled);
		}
	}
}
