package com.evtetec.smarthome.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evtetec.smarthome.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part for the Wi-Fi tests: the Wi-Fi the phone is on, as Android's WifiManager and
 * ConnectivityManager report it (and the broadcast they send), and the user's drag on the unlock card.
 */
public final class WifiHost {

	private WifiHost() {
	}

	/** The phone joins the Wi-Fi ssid: Android reports it connected and broadcasts the change. */
	public static WifiInfo connect(String ssid, String bssid) {
		Context app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		return info;
	}

	/** Drags the card of the unlock view (view_unlock) down onto the lock and lets go; earlier toasts are forgotten. */
	public static void dragCardOntoLock(View unlockView) {
		ShadowToast.reset();
		View card = unlockView.findViewById(R.id.fl_drag_unlock);
		float height = unlockView.getHeight();
		touch(card, MotionEvent.ACTION_DOWN, 0);
		touch(card, MotionEvent.ACTION_MOVE, height / 2);
		touch(card, MotionEvent.ACTION_UP, height);
	}

	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 0, y, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}
}
