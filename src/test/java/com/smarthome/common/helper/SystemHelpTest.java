package com.smarthome.common.helper;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/** The wake locks of both screen helpers, this one and the app's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemHelpTest {

	/** A new wake lock releases one still held, and turning the screen lock off after a release does not release again. */
	@Test
	public void eachAcquireReleasesTheHeldLock() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SystemHelp.weakUpScreenOn(context);
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		SystemHelp.keepScreenOn(context, true);
		assertFalse(first.isHeld());
		SystemHelp.releaseWeakLock();
		SystemHelp.keepScreenOn(context, false);

		com.evtetec.smarthome.util.SystemHelp.weakUpScreenOn(context);
		first = ShadowPowerManager.getLatestWakeLock();
		com.evtetec.smarthome.util.SystemHelp.keepScreenOn(context, true);
		assertFalse(first.isHeld());
		com.evtetec.smarthome.util.SystemHelp.releaseWeakLock();
		com.evtetec.smarthome.util.SystemHelp.keepScreenOn(context, false);
	}
}
