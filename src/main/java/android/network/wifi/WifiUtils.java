/*
 * Opens the system WIFI settings screen, adding FLAG_ACTIVITY_NEW_TASK when the context is not an
 * Activity, which Android requires, and logging rather than throwing when no screen can be
 * started.
 */
package android.network.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.log.Log;
import android.provider.Settings;

/**
 * WIFI工具
 */
public final class WifiUtils {

	private static final String TAG = "WifiUtils";

	private WifiUtils() {
	}

	/**
	 * 打开系统WIFI设置界面
	 */
	public static void startWIFISettingActivity(Context context) {
		if (context != null) {
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}
}
