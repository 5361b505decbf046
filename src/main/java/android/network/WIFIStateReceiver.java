/*
 * Base broadcast receiver that, for each broadcast with a non-null context and intent, reads the
 * current WifiInfo and the WIFI network state, logs them and hands both to the subclass's
 * onStateChanged.
 */
package android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.log.Log;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;

/**
 * WIFI状态变化监听，注册到ConnectivityManager.CONNECTIVITY_ACTION（或WIFI状态广播）。
 * 
 * 收到广播时取得当前的WifiInfo和WIFI网络状态，交给onStateChanged。
 */
public abstract class WIFIStateReceiver extends BroadcastReceiver {

	private static final String TAG = "WIFIStateReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context != null && intent != null) {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
			// Broadcasts arriving while no WifiInfo is available are dropped, so onStateChanged
			// only ever sees a non-null wifiInfo, as its @NonNull requires.
			if (wifiInfo != null) {
				// The state comes from NetState via E.sAppContext rather than the broadcast's
				// context, and is UNKNOWN when that is unavailable.
				NetworkInfo.State wifiState = NetState.getWIFIState();
				Log.d(TAG, "NN: WIFI %s: %s", wifiInfo.getSSID(), wifiState);
				onStateChanged(context, intent, wifiInfo, wifiState);
			}
		}
	}

	/**
	 * WIFI状态变化
	 * 
	 * @param context 上下文
	 * @param intent 广播
	 * @param wifiInfo 当前WIFI连接信息
	 * @param wifiState WIFI网络状态
	 */
	public abstract void onStateChanged(@NonNull Context context, @NonNull Intent intent, @NonNull WifiInfo wifiInfo,
			@NonNull NetworkInfo.State wifiState);
}
