package com.evtetec.smarthome.unlock;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.framework.E;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.context.AppClientService;
import com.evtetec.smarthome.wifi.WifiHost;
import com.smarthome.common.entity.LoginEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** AppClientService's unlock (shake, shortcut) on a gate's Wi-Fi: the AP gate and the micro gate. */
@RunWith(RobolectricTestRunner.class)
public class ServiceUnlockTest {

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	@Test
	public void serviceUnlockOpensTheGateOfTheWifiThePhoneIsOn() throws Exception {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		ServiceController<AppClientService> service = Robolectric.buildService(AppClientService.class).create();
		LoginEntity.LoginInfo.saveSessionInfo("13800000001");
		WifiHost.connect("JZG-B2", "02:00:00:00:00:02");
		unlock(service, app, R.string.toast_unlock_success);
		WifiHost.connect("JZGM-01", "02:00:00:00:00:01");
		unlock(service, app, R.string.toast_unlock_success);
		LoginEntity.LoginInfo.saveSessionInfo("13800000002");
		unlock(service, app, R.string.toast_unlock_error_authority);
	}

	/** Sends the unlock the shake sensor and the shortcut send; the toast says expected. */
	private static void unlock(ServiceController<AppClientService> service, String app, int expected) throws Exception {
		ShadowToast.reset();
		service.withIntent(new Intent(AppClientService.ACTION_UNLOCK).setPackage(app).putExtra("app_id", E.sAppId)).startCommand(0, 1);
		String text = E.getString(expected);
		assertTrue("toast " + text + ", was " + WifiHost.toastText(), WifiHost.idleUntil(() -> text.equals(WifiHost.toastText())));
	}
}
