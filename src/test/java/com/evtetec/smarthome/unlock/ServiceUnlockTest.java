/*
 * Checks that a service unlock opens the gate whose Wi-Fi the phone has joined. With the app
 * client service started, one logged-in number unlocks the JZG-B2 gate and then the JZGM-01 gate,
 * each call given the toast it must produce. setUp starts StandIns before building the
 * ServiceHost, and tearDown destroys the host before stopping them.
 */
package com.evtetec.smarthome.unlock;

import android.framework.E;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.context.ServiceHost;
import com.evtetec.smarthome.wifi.WifiHost;
import com.smarthome.common.entity.LoginEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AppClientService's unlock (shake, shortcut) on a gate's Wi-Fi: the AP gate and the micro gate. */
@RunWith(RobolectricTestRunner.class)
public class ServiceUnlockTest {

	private ServiceHost mServices;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mServices = new ServiceHost();
	}

	@After
	public void tearDown() {
		mServices.destroy();
		StandIns.stop();
	}

	@Test
	public void serviceUnlockOpensTheGateOfTheWifiThePhoneIsOn() throws Exception {
		mServices.appClient();
		LoginEntity.LoginInfo.saveSessionInfo("13800000001");
		WifiHost.connect("JZG-B2", "02:00:00:00:00:02");
		mServices.unlock(E.sAppId, R.string.toast_unlock_success);
		WifiHost.connect("JZGM-01", "02:00:00:00:00:01");
		mServices.unlock(E.sAppId, R.string.toast_unlock_success);
		// The Wi-Fi stays on JZGM-01 here, so only the logged-in number changes, and the expected
		// result turns into the authority error.
		LoginEntity.LoginInfo.saveSessionInfo("13800000002");
		mServices.unlock(E.sAppId, R.string.toast_unlock_error_authority);
	}
}
