package com.evtetec.smarthome.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.framework.PersistenceUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.context.ServiceHost;
import com.evtetec.smarthome.module.EntryGuide;
import com.evtetec.smarthome.module.Session;
import com.smarthome.common.Constants;
import com.smarthome.common.Environment;
import com.smarthome.common.entity.LoginEntity;
import com.smarthome.common.entity.UserHomeEntity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

/**
 * The start of the app against the stand-in servers: guide, login (SSO and client), auto-login,
 * the main screen's tabs, homes, dial button, push topics and IM token.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	private Application mApp;
	/** The services the app started, created here as Android would */
	private ServiceHost mServices;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
		mServices = new ServiceHost();
		// no stored login
		PersistenceUtils.remove(Constants.properties.account);
		LoginEntity.LoginInfo.clearSessionInfo();
	}

	@After
	public void tearDown() {
		mServices.destroy();
		StandIns.stop();
	}

	/** The launcher shows the guide; its start button leads to the login screen */
	@Test
	public void firstStartShowsGuideThenLoginScreen() throws Exception {
		Activity main = AppHost.start(launcherIntent());
		assertTrue(main instanceof MainActivity);
		View start = main.findViewById(R.id.panel_shell).findViewById(R.id.btn_start);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		Activity entry = AppHost.start(nextActivity());
		assertTrue(entry instanceof EntryActivity);
		assertEquals(View.VISIBLE, entry.findViewById(R.id.panel_login_action).getVisibility());
		assertEquals(View.GONE, entry.findViewById(R.id.btn_urgency_door).getVisibility());
		assertTrue(EntryGuide.isGuideShowed());
	}

	/** A mobile number logs in through SSO and opens the main screen with the tabs of mType 63 */
	@Test
	public void mobileLoginOpensMainScreenWithTabsOfMType() throws Exception {
		EntryGuide.setGuideShowed();
		Activity entry = loginScreen();
		login(entry, "13800000001", "123456");
		Intent next = nextActivity();
		assertEquals("com.evtetec.smarthome.MAIN", next.getAction());
		assertEquals("u1", userInfo().userId);
		Activity main = AppHost.start(next);
		for (int id : new int[] { R.id.main_tab_guard, R.id.main_tab_im, R.id.main_tab_community, R.id.main_tab_discovery,
				R.id.main_tab_security, R.id.main_tab_self }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
	}

	/** Rules: empty fields, a wrong password (the server's message), the client login of a user code (mType 31) */
	@Test
	public void loginRefusalsAndClientLogin() throws Exception {
		EntryGuide.setGuideShowed();
		Activity entry = loginScreen();
		login(entry, " ", "123456");
		awaitToast(entry.getString(R.string.toast_input_correct_phone));
		login(entry, "13800000001", "");
		awaitToast(entry.getString(R.string.hint_input_pwd));
		login(entry, "13800000001", "wrong");
		awaitToast("wrong password");
		assertTrue(entry.findViewById(R.id.btn_login).isEnabled());
		assertNull(shadowOf(mApp).getNextStartedActivity());

		login(entry, "ZH0003", "abc123");
		Activity main = AppHost.start(nextActivity());
		assertEquals(0, userInfo().loginType);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_self).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_tab_security).getVisibility());
	}

	/** An editor action without a key event (IME_NULL) on the password field must not crash the login screen */
	@Test
	public void passwordEditorActionWithoutKeyEventDoesNotCrash() throws Exception {
		EntryGuide.setGuideShowed();
		Activity entry = loginScreen();
		((EditText) entry.findViewById(R.id.edt_account)).setText("13800000001");
		EditText password = entry.findViewById(R.id.edt_pwd);
		password.setText("123456");
		password.onEditorAction(EditorInfo.IME_NULL);
		AppHost.idle(100);
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	/** The next start logs in with the stored account and password, without the login screen */
	@Test
	public void nextStartLogsInWithStoredCredentials() throws Exception {
		Activity main = loggedInMain();
		assertEquals("13800000001", userInfo().loginName);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_guard).getVisibility());
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	/** The tabs switch the pages; back once shows the exit toast, twice moves the app back */
	@Test
	public void tabsSwitchPagesAndDoubleBackExits() throws Exception {
		MainActivity main = loggedInMain();
		ViewPager pager = main.findViewById(R.id.viewpager);
		main.findViewById(R.id.main_tab_im).performClick();
		assertEquals(1, pager.getCurrentItem());
		main.findViewById(R.id.main_tab_self).performClick();
		assertEquals(5, pager.getCurrentItem());
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		awaitToast(main.getString(R.string.toast_exit));
		assertTrue(!shadowOf(main).isTaskMovedToBack());
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	/** After login the user's homes are loaded, the login's home is the current one and the MAC is saved */
	@Test
	public void homesLoadedAndMacSavedAfterLogin() throws Exception {
		onWifi("02:00:00:00:00:aa");
		loggedInMain();
		assertEquals(2, homes().size());
		assertEquals("h1", Session.currUserHomeEntity.homeId);
		mServices.until("MAC saved", () -> {
			synchronized (StandIns.sAppServer) {
				JSONObject mac = StandIns.sAppServer.data.optJSONObject("macs").optJSONObject("u1");
				return mac != null && "02:00:00:00:00:aa".equals(mac.optString("mac"));
			}
		});
	}

	/** The dial button dials the current home's service number */
	@Test
	public void dialButtonDialsServiceNumber() throws Exception {
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new android.content.pm.ActivityInfo();
		dialer.activityInfo.packageName = "com.android.dialer";
		dialer.activityInfo.name = "Dialer";
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), dialer);
		MainActivity main = loggedInMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.global_telphone).getVisibility());
		main.findViewById(R.id.global_telphone).performClick();
		Intent dial;
		do {
			dial = shadowOf(mApp).getNextStartedActivity();
		} while (dial != null && !Intent.ACTION_DIAL.equals(dial.getAction()));
		assertEquals("tel:4001000001", dial.getDataString());
	}

	/** After login the app is online on its user topic and its project topic */
	@Test
	public void pushMessagesOfUserAndProjectTopicsArrive() throws Exception {
		loggedInMain();
		MqttClient server = new MqttClient("tcp://127.0.0.1:1883", "test_server", new MemoryPersistence());
		server.connect();
		try {
			// a home added on the server: the user topic's "reget home data" (201) makes the app reload its homes
			StandIns.sAppServer.find("users", "user_id", "u1").getJSONArray("homes").put("h3");
			StandIns.sAppServer.data.getJSONArray("homes").put(new JSONObject(StandIns.sAppServer.find("homes", "home_id", "h2").toString())
					.put("home_id", "h3"));
			mServices.publishUntil(server, "client/13800000001", "{\"code\":201,\"acttion\":1}",
					() -> homes().size() == 3);
			// the project topic's web notice (145) is shown as a notification
			android.app.NotificationManager manager = (android.app.NotificationManager) mServices
					.appClient().getSystemService(Context.NOTIFICATION_SERVICE);
			mServices.publishUntil(server, "project/13800000001",
					"{\"code\":145,\"title\":\"Water off\",\"summary\":\"Friday 9-12\",\"uri\":\"http://127.0.0.1:8080/web/n1.html\"}",
					() -> shadowOf(manager).getNotification("com.evtetec.smarthome.NOTIFY_BY_ME", R.id.notify_by_me) != null);
			assertEquals("Water off", shadowOf(shadowOf(manager).getNotification("com.evtetec.smarthome.NOTIFY_BY_ME",
					R.id.notify_by_me)).getContentTitle());
		} finally {
			server.disconnectForcibly(0, 1000);
			server.close();
		}
	}

	/** After login the app holds the channel token (channel 11) and an IM user signature the server issued to it */
	@Test
	public void tokensFetchedAfterLogin() throws Exception {
		loggedInMain();
		mServices.until("tokens", () -> Environment.sIMToken != null
				&& "u1".equals(StandIns.sAppServer.data.optJSONObject("channel_tokens").optString(Environment.sToken)));
		JSONObject sig = StandIns.sAppServer.data.optJSONObject("im_sigs").optJSONObject(Environment.sIMToken);
		assertNotNull(sig);
		assertEquals("13800000001", sig.optString("login_name"));
		assertTrue(Environment.sIMTokenSurvivalTime > 0);
	}

	// ------------------------------------------------------------------ the host's part

	private Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
	}

	/** The next activity the app starts (waiting for it while the app works) */
	private Intent nextActivity() throws Exception {
		Intent[] next = new Intent[1];
		mServices.until("next activity", () -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The login screen as Session.showLoginActivity opens it */
	private Activity loginScreen() throws Exception {
		Session.showLoginActivity(mApp);
		return AppHost.start(nextActivity());
	}

	private static void login(Activity entry, String account, String password) {
		((EditText) entry.findViewById(R.id.edt_account)).setText(account);
		((EditText) entry.findViewById(R.id.edt_pwd)).setText(password);
		entry.findViewById(R.id.btn_login).performClick();
	}

	/** The launcher start with a stored login: the main screen once the homes are loaded */
	private MainActivity loggedInMain() throws Exception {
		EntryGuide.setGuideShowed();
		LoginEntity.LoginInfo.saveSessionInfo("13800000001", "123456");
		MainActivity main = (MainActivity) AppHost.start(launcherIntent());
		mServices.until("homes", () -> Session.currUserHomeEntity != null);
		return main;
	}

	private void onWifi(String mac) {
		ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Waits for a toast with the text (the app's toasts carry their own view) */
	private void awaitToast(String text) throws Exception {
		mServices.until("toast " + text, () -> text.equals(AppHost.toast()));
	}

	private static LoginEntity userInfo() {
		return Session.<LoginEntity, LoginEntity>getAppSessionByKey("userInfo", LoginEntity.class);
	}

	private static List<UserHomeEntity> homes() {
		return Session.<List<UserHomeEntity>, UserHomeEntity>getAppSessionByKey("homeAddrAndIds", UserHomeEntity.class);
	}
}
