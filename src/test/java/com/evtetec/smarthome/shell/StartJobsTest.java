package com.evtetec.smarthome.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.framework.PersistenceUtils;
import android.framework.push.MEService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.context.AppClientService;
import com.evtetec.smarthome.module.EntryGuide;
import com.evtetec.smarthome.module.Session;
import com.smarthome.common.Constants;
import com.smarthome.common.Environment;
import com.smarthome.common.entity.LoginEntity;
import com.smarthome.common.entity.UserHomeEntity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The start of the app against the stand-in servers: guide, login (SSO and client), auto-login,
 * the main screen's tabs, homes, dial button, push topics and IM token (issue START).
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	private Application mApp;
	/** The services the app started, created here as Android would */
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
		// no stored login
		PersistenceUtils.remove(Constants.properties.account);
		LoginEntity.LoginInfo.clearSessionInfo();
	}

	@After
	public void tearDown() {
		for (ServiceController<? extends Service> service : mServices.values()) {
			service.destroy();
		}
		StandIns.stop();
	}

	/** J1: the launcher shows the guide; its start button leads to the login screen */
	@Test
	public void firstStartShowsGuideThenLoginScreen() throws Exception {
		Activity main = launch(launcherIntent());
		assertTrue(main instanceof MainActivity);
		View start = main.findViewById(R.id.panel_shell).findViewById(R.id.btn_start);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		Activity entry = launch(nextActivity());
		assertTrue(entry instanceof EntryActivity);
		assertEquals(View.VISIBLE, entry.findViewById(R.id.panel_login_action).getVisibility());
		assertTrue(EntryGuide.isGuideShowed());
	}

	/** J2: a mobile number logs in through SSO and opens the main screen with the tabs of mType 63 */
	@Test
	public void mobileLoginOpensMainScreenWithTabsOfMType() throws Exception {
		EntryGuide.setGuideShowed();
		Activity entry = loginScreen();
		login(entry, "13800000001", "123456");
		Intent next = nextActivity();
		assertEquals("com.evtetec.smarthome.MAIN", next.getAction());
		assertEquals("u1", userInfo().userId);
		Activity main = launch(next);
		for (int id : new int[] { R.id.main_tab_guard, R.id.main_tab_im, R.id.main_tab_community, R.id.main_tab_discovery,
				R.id.main_tab_security, R.id.main_tab_self }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
	}

	/** J2 rules: empty fields, a wrong password (the server's message), the client login of a user code (mType 31) */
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
		Activity main = launch(nextActivity());
		assertEquals(0, userInfo().loginType);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_self).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_tab_security).getVisibility());
	}

	/** J3: the next start logs in with the stored account and password, without the login screen */
	@Test
	public void nextStartLogsInWithStoredCredentials() throws Exception {
		Activity main = loggedInMain();
		assertEquals("13800000001", userInfo().loginName);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_guard).getVisibility());
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	/** J7: the tabs switch the pages; back once shows the exit toast, twice moves the app back */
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

	/** J8: after login the user's homes are loaded, the login's home is the current one and the MAC is saved */
	@Test
	public void homesLoadedAndMacSavedAfterLogin() throws Exception {
		onWifi("02:00:00:00:00:aa");
		loggedInMain();
		assertEquals(2, homes().size());
		assertEquals("h1", Session.currUserHomeEntity.homeId);
		await(() -> {
			synchronized (StandIns.sAppServer) {
				JSONObject mac = StandIns.sAppServer.data.optJSONObject("macs").optJSONObject("u1");
				return mac != null && "02:00:00:00:00:aa".equals(mac.optString("mac"));
			}
		});
	}

	/** J9: the dial button dials the current home's service number */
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

	/** J15: after login the app is online on its user topic and its project topic */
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
			publishUntil(server, "client/13800000001", "{\"code\":201,\"acttion\":1}",
					() -> homes().size() == 3);
			// the project topic's web notice (145) is shown as a notification
			android.app.NotificationManager manager = (android.app.NotificationManager) mServices
					.get(AppClientService.class.getName()).get().getSystemService(Context.NOTIFICATION_SERVICE);
			publishUntil(server, "project/13800000001",
					"{\"code\":145,\"title\":\"Water off\",\"summary\":\"Friday 9-12\",\"uri\":\"http://127.0.0.1:8080/web/n1.html\"}",
					() -> shadowOf(manager).getNotification("com.evtetec.smarthome.NOTIFY_BY_ME", R.id.notify_by_me) != null);
			assertEquals("Water off", shadowOf(shadowOf(manager).getNotification("com.evtetec.smarthome.NOTIFY_BY_ME",
					R.id.notify_by_me)).getContentTitle());
		} finally {
			server.disconnectForcibly(0, 1000);
			server.close();
		}
	}

	/** J15, J16: after login the app holds the channel token (channel 11) and an IM user signature the server issued to it */
	@Test
	public void tokensFetchedAfterLogin() throws Exception {
		loggedInMain();
		await(() -> Environment.sIMToken != null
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

	/** Starts the activity the intent resolves to, as Android would */
	private Activity launch(Intent intent) throws Exception {
		ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.activityInfo.name;
		intent.setComponent(new ComponentName(mApp, name));
		@SuppressWarnings("unchecked")
		Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(name);
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}

	/** The next activity the app starts (waiting for it while the app works) */
	private Intent nextActivity() throws Exception {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The login screen as Session.showLoginActivity opens it */
	private Activity loginScreen() throws Exception {
		Session.showLoginActivity(mApp);
		return launch(nextActivity());
	}

	private static void login(Activity entry, String account, String password) {
		((EditText) entry.findViewById(R.id.edt_account)).setText(account);
		((EditText) entry.findViewById(R.id.edt_pwd)).setText(password);
		entry.findViewById(R.id.btn_login).performClick();
	}

	/** The launcher start with a stored login (J3): the main screen once the homes are loaded */
	private MainActivity loggedInMain() throws Exception {
		EntryGuide.setGuideShowed();
		LoginEntity.LoginInfo.saveSessionInfo("13800000001", "123456");
		MainActivity main = (MainActivity) launch(launcherIntent());
		await(() -> Session.currUserHomeEntity != null);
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
		await(() -> text.equals(AppHost.toast()));
	}


	private static LoginEntity userInfo() {
		return Session.<LoginEntity, LoginEntity>getAppSessionByKey("userInfo", LoginEntity.class);
	}

	private static List<UserHomeEntity> homes() {
		return Session.<List<UserHomeEntity>, UserHomeEntity>getAppSessionByKey("homeAddrAndIds", UserHomeEntity.class);
	}

	/** Runs the main looper and creates/commands the services the app starts, until the condition holds */
	private void await(BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			pump();
		}
	}

	private void pump() throws InterruptedException {
		for (Intent intent; (intent = shadowOf(mApp).getNextStartedService()) != null; ) {
			command(intent);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}

	private void command(Intent intent) {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		Class<? extends Service> clazz = AppClientService.class.getName().equals(name) ? AppClientService.class
				: MEService.class.getName().equals(name) ? MEService.class : null;
		if (clazz != null) {
			ServiceController<? extends Service> service = mServices.get(name);
			if (service == null) {
				service = Robolectric.buildService(clazz, intent).create();
				mServices.put(name, service);
			}
			service.withIntent(intent).startCommand(0, mServices.size());
		}
	}

	/** A subscription takes effect on the broker a little after it is sent: publish until it arrives */
	private void publishUntil(MqttClient client, String topic, String json, BooleanSupplier arrived) throws Exception {
		for (int i = 0; i < 60 && !arrived.getAsBoolean(); i++) {
			client.publish(topic, new MqttMessage(json.getBytes("UTF-8")));
			long end = System.currentTimeMillis() + 250;
			while (System.currentTimeMillis() < end && !arrived.getAsBoolean()) {
				pump();
			}
		}
		assertTrue("not arrived on " + topic, arrived.getAsBoolean());
	}
}
