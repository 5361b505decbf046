package com.evtetec.smarthome.shell;

import static com.evtetec.smarthome.jsapi.BridgePage.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A service page opened as the services grid opens it (extras url and serviceName).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceWebActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		AppHost.login("13800000001", "123456");
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/** The page loads under the service's name; the bar's left button closes it. */
	@Test
	public void servicePage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceWebActivity.class)
				.putExtra("url", "http://127.0.0.1:8080/web/laundry.html").putExtra("serviceName", "Laundry");
		ServiceWebActivity activity = Robolectric.buildActivity(ServiceWebActivity.class, intent).setup().get();
		// Runs the work that setup posted to the main looper, so the page load has been started
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The address loaded into web_wsq is the one given in the url extra.
		load((WebView) activity.findViewById(R.id.web_wsq), "http://127.0.0.1:8080/web/laundry.html");
		TextView left = activity.findViewById(R.id.btn_left);
		// The left button's text comes from the serviceName extra.
		assertEquals("Laundry", left.getText().toString());
		left.performClick();
		assertTrue(activity.isFinishing());
	}
}
