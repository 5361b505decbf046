/*
 * Checks the state that application startup leaves behind. That covers the AppConfigure subclass
 * named in the settings, its base URL and properties, the app id in E.sAppId, and the application
 * stored in E.sAppContext.
 */
package android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.framework.context.SuperApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** 框架自己的 Application(启动时调用 IRuntime.onInit) */
@Config(application = SuperApplication.class)
@RunWith(RobolectricTestRunner.class)
public class IRuntimeTest {

	@Test
	public void appStartLoadsTheAppConfigNamedBySettings() {
		AppConfigure config = IRuntime.obtainAppConfig();
		assertEquals("com.evtetec.smarthome.module.SmartHomeConfig", config.getClass().getName());
		// The URL itself is the failure message, so a mismatch shows the actual value.
		assertTrue(config.baseUrl, config.baseUrl.startsWith("http://127.0.0.1:"));
		assertEquals("127.0.0.1", config.get("micro_ip"));
		assertEquals(34567, ((com.evtetec.smarthome.module.SmartHomeConfig) config).getMonitorPort());
		assertEquals("smarthome", E.sAppId);
		assertEquals(RuntimeEnvironment.getApplication(), E.sAppContext);
	}
}
