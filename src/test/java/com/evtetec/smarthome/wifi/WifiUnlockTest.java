/*
 * Covers three ways into the Wi-Fi unlock screen and the gate's answer. The first is the login
 * screen's emergency-door button while on JZG-B2. The second is a launcher start of MainActivity
 * while on JZGM-01, with the guide already marked shown. The third is a direct intent carrying the
 * WifiInfo. Each path checks that the intent names WifiUnlockActivity, waits for the gate's
 * address, drags the card onto the lock and waits for the toast. ALICE is let through by both
 * gates; BOB is refused by both with the authority toast.
 */
package com.evtetec.smarthome.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.module.EntryGuide;
import com.evtetec.smarthome.shell.EntryActivity;
import com.evtetec.smarthome.shell.MainActivity;
import com.evtetec.smarthome.shell.WifiUnlockActivity;
import com.smarthome.common.entity.LoginEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening a gate through its own Wi-Fi: the access-point gate "JZG…" (HTTP) and the micro gate
 * "JZGM…" (binary protocol), on the unlock screen the login screen and the start lead to.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiUnlockTest {

	/**
	 * The accepted and the refused number; each test saves one as the session before any screen
	 * starts.
	 */
	private static final String ALICE = "13800000001";
	private static final String BOB = "13800000002";

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	@Test
	public void emergencyDoorOnTheLoginScreenOpensTheGateOverItsWifi() throws Exception {
		LoginEntity.LoginInfo.saveSessionInfo(ALICE);
		WifiHost.connect("JZG-B2", "02:00:00:00:00:02");
		Activity entry = Robolectric.buildActivity(EntryActivity.class,
				new Intent("com.evtetec.smarthome.ENTRY_LAUNCHER")).setup().get();
		assertTrue(entry.findViewById(R.id.btn_urgency_door).isShown());
		entry.findViewById(R.id.btn_urgency_door).performClick();

		// Robolectric only records started activities, so the intent EntryActivity fired is taken
		// from its shadow and built for real by open.
		Activity unlock = open(shadowOf(entry).getNextStartedActivity());
		assertEquals("Sunny Garden Building 2", addressOf(unlock));
		WifiHost.dragCardOntoLock(unlock.findViewById(R.id.view_unlock));
		assertToast(unlock.getString(R.string.toast_unlock_success));
	}

	@Test
	public void startOnTheMicroGateWifiOpensTheBarrier() throws Exception {
		LoginEntity.LoginInfo.saveSessionInfo(ALICE);
		EntryGuide.setGuideShowed();
		WifiHost.connect("JZGM-01", "02:00:00:00:00:01");
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

		Activity unlock = open(shadowOf(main).getNextStartedActivity());
		assertEquals("Sunny Garden Barrier", addressOf(unlock));
		WifiHost.dragCardOntoLock(unlock.findViewById(R.id.view_unlock));
		assertToast(unlock.getString(R.string.toast_unlock_success));
	}

	@Test
	public void gatesRefuseAPhoneNotOnTheirList() throws Exception {
		LoginEntity.LoginInfo.saveSessionInfo(BOB);
		// Both gate types are tried with the same BSSID, which differs from the addresses the
		// gates use in the other tests.
		for (String ssid : new String[] { "JZGM-01", "JZG-B2" }) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiUnlockActivity.class)
					.putExtra("wifi_info", WifiHost.connect(ssid, "02:00:00:00:00:03")).putExtra("wifi_setting_action", 12);
			Activity unlock = open(intent);
			WifiHost.dragCardOntoLock(unlock.findViewById(R.id.view_unlock));
			assertToast(unlock.getString(R.string.toast_unlock_error_authority));
		}
	}

	/** Builds the unlock screen from the intent the previous screen sent; waits for the gate's name. */
	private static Activity open(Intent intent) throws Exception {
		// An intent that is null because nothing was started, or that has no component, stops here
		// with a NullPointerException rather than a failed assertion.
		assertEquals(WifiUnlockActivity.class.getName(), intent.getComponent().getClassName());
		Activity unlock = Robolectric.buildActivity(WifiUnlockActivity.class, intent).setup().get();
		// The address may still be empty right after setup, so the test polls until it has text.
		AppHost.until("the gate's name", () -> addressOf(unlock).length() > 0);
		return unlock;
	}

	private static String addressOf(Activity unlock) {
		return ((TextView) unlock.findViewById(R.id.tv_home_addr)).getText().toString();
	}

	private static void assertToast(String expected) throws Exception {
		// dragCardOntoLock has already reset the shadow's toasts, so only a toast shown after this
		// drag can match.
		AppHost.until("toast " + expected, () -> expected.equals(AppHost.toast()));
	}
}
