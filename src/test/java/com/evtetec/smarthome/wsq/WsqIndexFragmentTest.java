package com.evtetec.smarthome.wsq;

import static com.evtetec.smarthome.AppHost.until;
import static com.evtetec.smarthome.jsapi.BridgePage.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.jsapi.BridgePage;
import com.evtetec.smarthome.shell.MainActivity;
import com.evtetec.smarthome.shell.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Community tab: the resident's notices and menu, or the embedded page when the server says so.
 */
@RunWith(RobolectricTestRunner.class)
public class WsqIndexFragmentTest {

	private Application mApp;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/** The notices list (a tap opens the notice page) and the menu of a phone-number login. */
	@Test
	public void noticesAndMenu() throws Exception {
		MainActivity main = BridgePage.startMain(mApp, "13800000001", "123456", R.id.main_tab_community);
		// The list is filled after the server answers, so the test polls until it exists and its
		// adapter holds exactly two notices.
		until("the notices", () -> main.findViewById(R.id.list_resident) != null
				&& ((ListView) main.findViewById(R.id.list_resident)).getAdapter().getCount() == 2);
		ListView list = main.findViewById(R.id.list_resident);
		// The row is built from the adapter rather than taken from the ListView's children, which
		// may not be laid out yet.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Lift maintenance", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// performItemClick only calls the item listener; the activity it starts is then read from
		// the application's shadow.
		list.performItemClick(row, 0, 0);
		assertEquals("http://127.0.0.1:8080/web/notice_lift.html", url(shadowOf(mApp).getNextStartedActivity()));

		View more = main.findViewById(R.id.layout_right);
		// The more button becomes visible only some time after the tab starts, so its visibility
		// is polled.
		until("the menu button", () -> more.getVisibility() == View.VISIBLE);
		assertTrue(more.findViewById(R.id.btn_layout_right_icon).isShown());
		more.performClick();
		PopupWindow menu = shadowOf(mApp).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView items = (ListView) menu.getContentView();
		// a row draws with its icon (the default one until the server's arrives)
		assertNotNull(((TextView) items.getAdapter().getView(0, null, items)).getCompoundDrawables()[0]);
		// The click passes no view, so the menu's listener has to work from the position alone.
		items.performItemClick(null, 0, 0);
		assertEquals("http://127.0.0.1:8080/web/repairs.html", url(shadowOf(mApp).getNextStartedActivity()));
	}

	/** A resident whose server says flag 1 gets the embedded page in place of the list. */
	@Test
	public void embeddedPage() throws Exception {
		// The community record for resident r1 is changed before the main screen starts, so the
		// tab is built with flag 1 and the forum URL.
		StandIns.sAppServer.find("communities", "residentId", "r1").put("flag", 1).put("url", "http://127.0.0.1:8080/web/forum.html");
		MainActivity main = BridgePage.startMain(mApp, "13800000001", "123456", R.id.main_tab_community);
		// All three conditions are polled together, since the panel and its WebView may appear
		// before the panel is made visible.
		until("the embedded page", () -> main.findViewById(R.id.panel_web_shell) != null
				&& main.findViewById(R.id.panel_web_shell).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.panel_web_shell).findViewById(R.id.web_view) != null);
		View shell = main.findViewById(R.id.panel_web_shell);
		load((WebView) shell.findViewById(R.id.web_view), "http://127.0.0.1:8080/web/forum.html");
		assertEquals(View.GONE, main.findViewById(R.id.list_resident).getVisibility());
	}

	/**
	 * Fails when the intent is null or targets any activity other than WebViewActivity; otherwise
	 * gives the url from the web_args bundle.
	 */
	private static String url(Intent intent) {
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getBundleExtra("web_args").getString("url");
	}
}
