/*
 * Answers network-status questions by asking ConnectivityManager and WifiManager, which it gets
 * from the static E.sAppContext (getMacAddress uses the caller's context instead). A missing
 * context, service or NetworkInfo falls through to a neutral answer: false, TYPE_NONE,
 * NetworkInfo.State.UNKNOWN or null. The two type predicates take a ConnectivityManager.TYPE_*
 * value, so getActiveNetworkType can feed them, as isWAPConnected does.
 */
package android.network;

import android.content.Context;
import android.framework.E;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态，通过E.sAppContext读取ConnectivityManager和WifiManager
 */
public final class NetState {

	private static final String TAG = "NetState";

	/**
	 * 没有活动网络时的网络类型
	 */
	public static final int TYPE_NONE = -1;

	private NetState() {
	}

	private static ConnectivityManager getConnectivityManager() {
		return E.sAppContext != null ? (ConnectivityManager) E.sAppContext.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
	}

	private static WifiManager getWifiManager(Context context) {
		// The service is fetched from the application context, so the WifiManager is not tied to
		// an Activity that may be passed in.
		return context != null ? (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) : null;
	}

	private static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = getConnectivityManager();
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	@SuppressWarnings("deprecation")
	private static NetworkInfo getWIFINetworkInfo() {
		ConnectivityManager cm = getConnectivityManager();
		// getNetworkInfo(TYPE_WIFI) reports the WIFI network even while another network is the
		// active one, unlike getActiveNetworkInfo.
		return cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
	}

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前活动网络类型(ConnectivityManager.TYPE_*)，没有活动网络时为-1
	 */
	public static int getActiveNetworkType() {
		NetworkInfo info = getActiveNetworkInfo();
		// A network that exists but is not connected, for example one still connecting, also gives
		// TYPE_NONE.
		return info != null && info.isConnected() ? info.getType() : TYPE_NONE;
	}

	/**
	 * 是否WIFI网络类型
	 */
	public static boolean isWIFINetworkType(int type) {
		return type == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 是否手机网络类型
	 */
	@SuppressWarnings("deprecation")
	public static boolean isMobileNetworkType(int type) {
		switch (type) {
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
			return true;
		default:
			return false;
		}
	}

	/**
	 * WIFI是否已连接
	 */
	public static boolean isWIFIConnected() {
		NetworkInfo info = getWIFINetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * WIFI是否打开
	 */
	public static boolean isWIFIEnable() {
		WifiManager wifiManager = getWifiManager(E.sAppContext);
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	/**
	 * 是否通过手机网络(WAP/移动数据)连接，流量计费
	 */
	public static boolean isWAPConnected() {
		// Only the connected active network counts: on WIFI the type is TYPE_WIFI and this is
		// false, and with no connection TYPE_NONE (-1) matches no mobile case.
		return isMobileNetworkType(getActiveNetworkType());
	}

	/**
	 * WIFI网络状态，未知时为UNKNOWN
	 */
	public static NetworkInfo.State getWIFIState() {
		NetworkInfo info = getWIFINetworkInfo();
		// A null NetworkInfo, including when E.sAppContext is null, yields UNKNOWN rather than
		// DISCONNECTED.
		return info != null ? info.getState() : NetworkInfo.State.UNKNOWN;
	}

	/**
	 * WIFI网卡MAC地址，读取不到时为null
	 */
	public static String getMacAddress(Context context) {
		// Stays null when the context, the WifiManager or the connection info is missing.
		String mac = null;
		WifiManager wifiManager = getWifiManager(context);
		if (wifiManager != null) {
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null) {
				mac = info.getMacAddress();
			}
		}
		return mac;
	}
}
