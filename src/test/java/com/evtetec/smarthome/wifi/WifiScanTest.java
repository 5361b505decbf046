/*
 * Drives the Wi-Fi scan screen as the Me tab's Wi-Fi setting opens it, against scan results seeded
 * on Robolectric's WifiManager shadow. After Next, the list must show only the two networks whose
 * names start with JZG, in scan order, with the lock icon shown for the secured one and hidden for
 * the open one. Tapping the secured gate must make the app add a configured network with its
 * pre-shared key. Once the phone is reported joined, that row's title turns blue. The nav bar's
 * refresh icon then rescans, and the list shows only the new result.
 */
package com.evtetec.smarthome.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.shell.WifiScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

/** The Me tab's Wi-Fi setting: scan for the gates' Wi-Fi ("JZG…") and join one. */
@RunWith(RobolectricTestRunner.class)
public class WifiScanTest {

	/**
	 * Same BSSID in the gate's scan result and in the later join, so the joined network matches
	 * the listed row.
	 */
	private static final String GATE_BSSID = "02:00:00:00:00:02";

	@Test
	public void wifiSettingScansAndJoinsAGate() throws Exception {
		StandIns.newProcess();
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Three results: one WPA2 gate, one open gate and a home network whose name lacks the JZG
		// prefix, which the list must leave out.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("JZG-B2", GATE_BSSID, "[WPA2-PSK-CCMP][ESS]", -50, 2412),
				ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:09", "[WPA2-PSK-CCMP][ESS]", -40, 2437),
				ShadowScanResult.newInstance("JZGM-01", "02:00:00:00:00:01", "[ESS]", -70, 2462)));
		// the intent the Me tab's "Wi-Fi setting" sends (MeFragment)
		Activity scan = Robolectric.buildActivity(WifiScanActivity.class,
				new Intent(app, WifiScanActivity.class).putExtra("wifi_setting_action", 40)).setup().get();
		scan.findViewById(R.id.btn_next).performClick();

		// The list may not exist or be filled right after the click, so the test polls until it
		// has exactly two rows.
		AppHost.until("the gates' Wi-Fi", () -> scan.findViewById(R.id.lv_wifi_list) != null
				&& ((ListView) scan.findViewById(R.id.lv_wifi_list)).getChildCount() == 2);
		ListView list = (ListView) scan.findViewById(R.id.lv_wifi_list);
		assertEquals("JZG-B2", title(list, 0).getText().toString());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_lock).getVisibility());
		assertEquals("JZGM-01", title(list, 1).getText().toString());
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.iv_lock).getVisibility());

		list.performItemClick(list.getChildAt(0), 0, 0);
		// SSID and key are compared with their surrounding double quotes, the form
		// WifiConfiguration stores them in.
		AppHost.until("the app adds the gate's network", () -> wifi.getConfiguredNetworks().stream()
				.anyMatch(c -> "\"JZG-B2\"".equals(c.SSID) && "\"12345678\"".equals(c.preSharedKey)));
		// WifiHost.connect sets the shadow's connection info and sends the connectivity broadcast;
		// the blue title is only expected after it.
		WifiHost.connect("JZG-B2", GATE_BSSID);
		AppHost.until("the joined gate's row is marked", () -> title(list, 0).getCurrentTextColor() == Color.BLUE);

		// the nav bar's refresh icon scans again
		assertTrue(scan.findViewById(R.id.btn_layout_right_icon).isShown());
		// The results are replaced before the tap, so a single JZG-C3 row can only come from a
		// fresh scan.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("JZG-C3", "02:00:00:00:00:03", "[ESS]", -60, 2437)));
		scan.findViewById(R.id.layout_right).performClick();
		AppHost.until("the new scan", () -> list.getChildCount() == 1 && "JZG-C3".equals(title(list, 0).getText().toString()));
	}

	private static TextView title(ListView list, int row) {
		return (TextView) list.getChildAt(row).findViewById(R.id.tv_title);
	}
}
