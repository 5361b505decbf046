package com.evtetec.smarthome.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.framework.E;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.context.AppClientService;
import com.evtetec.smarthome.context.ServiceHost;
import com.evtetec.smarthome.module.EntryGuide;
import com.evtetec.smarthome.module.SSOClient;
import com.evtetec.smarthome.module.Session;
import com.smarthome.common.entity.LoginEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowShortcutManager;

import java.util.List;

/**
 * The screens around AppClientService: the one-key-unlock shortcut, the shake
 * setting, the version check of the Me screen, the in-app web page, log out and the
 * forced re-login, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

	private static final String ACCOUNT = "13800000001";

	private Application mApp;
	private ServiceHost mServices;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
		mServices = new ServiceHost();
	}

	@After
	public void tearDown() {
		mServices.destroy();
		StandIns.stop();
	}

	/** After login the shortcut is created once; the settings screen creates it again; using it sends the unlock */
	@Test
	public void oneKeyUnlockShortcutOpensTheDefaultGate() throws Exception {
		AppHost.login(ACCOUNT, "123456");
		ServiceHost.saveDefGate("g_h1_b2");
		ShortcutManager shortcuts = mApp.getSystemService(ShortcutManager.class);
		AppHost.start(mainAfterLogin());
		AppHost.until("shortcut", () -> shortcuts.getPinnedShortcuts().size() == 1);
		ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().get(0);
		assertEquals(mApp.getString(R.string.label_one_key_unlock), shortcut.getShortLabel().toString());
		// the user removes it from the launcher: the next start does not create it again, the settings screen does
		ShadowShortcutManager.reset();
		AppHost.start(mainAfterLogin());
		AppHost.idle(700);
		assertTrue(shortcuts.getPinnedShortcuts().isEmpty());
		Activity setting = AppHost.start(new Intent(mApp, ShortcutSettingActivity.class));
		AppHost.tap(setting, R.id.btn_create);
		assertTrue(setting.isFinishing());
		List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
		assertEquals(1, pinned.size());

		Activity empty = AppHost.start(pinned.get(0).getIntent());
		assertTrue(empty.isFinishing());
		Intent unlock;
		do {
			unlock = shadowOf(mApp).getNextStartedService();
		} while (!AppClientService.ACTION_UNLOCK.equals(unlock.getAction()));
	}

	/** The shake setting switches off and on, its picture following, and tells the service */
	@Test
	public void shakeToUnlockSwitchesOffAndOn() throws Exception {
		Activity screen = AppHost.start(new Intent(mApp, SharkLockActivity.class));
		ImageButton button = screen.findViewById(R.id.btn_shark_lock);
		assertEquals(R.drawable.tong_btn_open, shadowOf(button.getDrawable()).getCreatedFromResId());
		while (shadowOf(mApp).getNextStartedService() != null) {
		}
		AppHost.tap(screen, R.id.btn_shark_lock);
		assertFalse(AppClientService.isSharkLockOpen());
		assertEquals(R.drawable.tong_btn_close, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals(AppClientService.ACTION_UNREGISTER_SENSOR, shadowOf(mApp).getNextStartedService().getAction());
		AppHost.tap(screen, R.id.btn_shark_lock);
		assertTrue(AppClientService.isSharkLockOpen());
		assertEquals(AppClientService.ACTION_REGISTER_SENSOR, shadowOf(mApp).getNextStartedService().getAction());
	}

	/** The Me screen's version check says "already latest" when the server has no newer version */
	@Test
	public void versionCheckOfTheMeScreenSaysAlreadyLatest() throws Exception {
		AppHost.login(ACCOUNT, "123456");
		Activity me = AppHost.start(new Intent(mApp, MeActivity.class));
		AppHost.tap(me, R.id.panel_check_version);
		String text = mApp.getString(R.string.toast_already_latest);
		mServices.until("toast " + text, () -> text.equals(AppHost.toast()));
	}

	/** A web page with back (history, then close), refresh, close, and the offline page on a load error */
	@Test
	public void inAppWebPage() throws Exception {
		AppHost.login(ACCOUNT, "123456");
		WebViewActivity.loadUrl(mApp, "http://127.0.0.1:8080/web/n1.html");
		Activity page = AppHost.startNext();
		WebView web = page.findViewById(R.id.web_view);
		AppHost.until("page", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("http://127.0.0.1:8080/web/n1.html"));
		View bar = page.findViewById(R.id.navigation_bar);
		assertTrue(bar.findViewById(R.id.layout_right).performClick());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		shadowOf(web).setCanGoBack(true);
		bar.findViewById(R.id.btn_left).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		// a load error shows the offline page; back from it, with no page before, closes the screen
		shadowOf(web).setCanGoBack(false);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "http://127.0.0.1:8080/web/n1.html");
		assertEquals("file:///android_asset/html/offline/off_line.html", shadowOf(web).getLastLoadedUrl());
		bar.findViewById(R.id.btn_left).performClick();
		assertTrue(page.isFinishing());

		WebViewActivity.loadUrl(mApp, "http://127.0.0.1:8080/web/n2.html");
		page = AppHost.startNext();
		page.findViewById(R.id.navigation_bar).findViewById(R.id.layout_right_second).performClick();
		assertTrue(page.isFinishing());
	}

	/** A page address that already carries a ticket must still be shown, not left blank */
	@Test
	public void webPageWithTicketLoads() throws Exception {
		AppHost.login(ACCOUNT, "123456");
		WebViewActivity.loadUrl(mApp, "http://127.0.0.1:8080/web/n1.html?ticket=ST-given");
		Activity page = AppHost.startNext();
		WebView web = page.findViewById(R.id.web_view);
		AppHost.until("page", () -> {
			String url = String.valueOf(shadowOf(web).getLastLoadedUrl());
			return url.startsWith("http://127.0.0.1:8080/web/n1.html?") && url.contains("ticket=ST-given");
		});
	}

	/** Log out ends the server's session and clears the app's; a -5 reply (session gone) forces a new login */
	@Test
	public void logoutAndForcedReloginClearTheSession() throws Exception {
		AppHost.login(ACCOUNT, "123456");
		SSOClient.logout(Session.getAppSessionByKey("userInfo", LoginEntity.class), true);
		assertNull(Session.getAppSessionByKey("userInfo", LoginEntity.class));
		assertTrue(android.assist.Assert.isEmpty(LoginEntity.LoginInfo.obtainLoginInfo().password));
		AppHost.until("server session and ticket closed", () -> StandIns.sAppServer.data.optJSONObject("sessions").length() == 0
				&& StandIns.sAppServer.data.optJSONObject("tgts").length() == 0);

		// logged in again; the server forgets the session: the main screen's next request forces the login
		AppHost.login(ACCOUNT, "123456");
		StandIns.sAppServer.data.getJSONObject("sessions").remove("u1");
		Activity main = AppHost.start(mainAfterLogin());
		AppHost.untilStarted("com.evtetec.smarthome.ENTRY_LAUNCHER");
		assertTrue(main.isFinishing());
		assertNull(E.sMainActivity);
		assertNull(Session.getAppSessionByKey("userInfo", LoginEntity.class));
	}

	/** The main screen as the login screen opens it */
	private Intent mainAfterLogin() {
		EntryGuide.setGuideShowed();
		return new Intent("com.evtetec.smarthome.MAIN").setPackage(mApp.getPackageName()).putExtra("action_from", 11);
	}
}
