package com.evtetec.smarthome.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.framework.E;
import android.framework.push.MEBridge;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.security.AlarmDetailActivity;
import com.evtetec.smarthome.shell.LogoutInfoActivity;
import com.evtetec.smarthome.shell.VersionActivity;
import com.evtetec.smarthome.shell.WebViewActivity;
import com.evtetec.smarthome.wifi.WifiHost;
import com.smarthome.common.entity.LoginEntity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * AppClientService's jobs: the unlock it is sent, the shake that sends it,
 * the version check and the push messages of the user's topics, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AppClientServiceTest {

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
		// the push bridge keeps its subscriptions per process: forget the ones of this test's service
		MEBridge.unsubscribe("client/" + ACCOUNT);
		MEBridge.unsubscribe("project/" + ACCOUNT);
		StandIns.stop();
	}

	/** Logged in and not on a gate's Wi-Fi, the unlock opens the home's default gate over the internet */
	@Test
	public void unlockOpensTheDefaultGateOverTheInternet() throws Exception {
		AppHost.login(ACCOUNT, "123456");
		ServiceHost.saveDefGate("g_h1_b2");
		mServices.unlock(E.sAppId, R.string.toast_unlock_success);
		JSONArray openings = StandIns.sAppServer.data.getJSONArray("openings");
		assertEquals("g_h1_b2", openings.getJSONObject(openings.length() - 1).getString("gateId"));
	}

	/** Rules: a foreign app id, no network, another Wi-Fi or a lost Wi-Fi without login, no default gate */
	@Test
	public void unlockRefusals() throws Exception {
		mServices.unlock("other_app", R.string.toast_unlock_error_authority);
		mServices.unlock(E.sAppId, R.string.toast_open_network);
		// not logged in on a Wi-Fi that is no gate's: "log in first" and the login screen
		WifiHost.connect("Home-5G", "02:00:00:00:00:09");
		mServices.unlock(E.sAppId, R.string.toast_login_first);
		AppHost.untilStarted("com.evtetec.smarthome.ENTRY_LAUNCHER");
		// the Wi-Fi is the active network but no longer connected
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		mServices.unlock(E.sAppId, R.string.toast_unlock_handle_option);
		// logged in, on the mobile network, without a default gate: "log in first" and the login screen
		shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
		AppHost.login(ACCOUNT, "123456");
		mServices.unlock(E.sAppId, R.string.toast_login_first);
		AppHost.untilStarted("com.evtetec.smarthome.ENTRY_LAUNCHER");
	}

	/** On a gate's Wi-Fi with shake to unlock on, three strong shakes send the unlock */
	@Test
	public void threeStrongShakesSendTheUnlock() throws Exception {
		SensorManager sensors = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		LoginEntity.LoginInfo.saveSessionInfo(ACCOUNT);
		WifiHost.connect("JZG-B2", "02:00:00:00:00:02");
		mServices.appClient();
		AppClientService.registerSensor();
		mServices.until("sensor registered", () -> !shadowOf(sensors).getListeners().isEmpty());
		// a still phone, then three strong shakes 350 ms apart
		float[][] readings = { { 0, 0, 0 }, { 20, 0, 0 }, { -20, 0, 0 }, { 20, 0, 0 } };
		for (float[] values : readings) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
			Thread.sleep(350);
		}
		Intent unlock = shadowOf(mApp).getNextStartedService();
		assertEquals(AppClientService.ACTION_UNLOCK, unlock.getAction());
		assertEquals(E.sAppId, unlock.getStringExtra("app_id"));

		// switched off, the shakes are no longer listened to
		AppClientService.setSharkLock(false);
		mServices.until("sensor unregistered", () -> shadowOf(sensors).getListeners().isEmpty());
		AppClientService.setSharkLock(true);
	}

	/** At start a newer version is offered; its description shows, and confirming downloads and installs it */
	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		StandIns.sAppServer.data.put("app_version", new JSONObject().put("verCode", "2")
				.put("url", "http://127.0.0.1:8080/download/smarthome-2.apk").put("description", "Faster unlock"));
		AppHost.login(ACCOUNT, "123456");
		Session.startMEOnline();
		Intent[] offer = new Intent[1];
		mServices.until("version offered", () -> (offer[0] = nextActivity(VersionActivity.class.getName())) != null);
		Activity version = AppHost.start(offer[0]);
		assertEquals("Faster unlock", AppHost.text(version, R.id.tv_content));
		AppHost.tap(version, R.id.btn_confirm);
		assertEquals(mApp.getString(R.string.toast_downloading_apk), AppHost.toast());
		assertTrue(version.isFinishing());
		Intent[] install = new Intent[1];
		mServices.until("install", () -> (install[0] = shadowOf(mApp).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		String apk = new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8");
		assertEquals("APK /download/smarthome-2.apk version 2", apk);
	}

	/** A web notice (145) and an alarm (500) are notified and open their screens; kicked offline (-6) logs out */
	@Test
	public void pushMessagesAreNotifiedAndKickedOfflineLogsOut() throws Exception {
		AppHost.login(ACCOUNT, "123456");
		Session.startMEOnline();
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent[] kicked = { null };
		MqttClient server = new MqttClient("tcp://127.0.0.1:1883", "service_test_server", new MemoryPersistence());
		server.connect();
		try {
			mServices.publishUntil(server, "project/" + ACCOUNT, new JSONObject().put("code", 145).put("title", "Water off")
					.put("summary", "Friday 9-12").put("uri", "http://127.0.0.1:8080/web/n1.html").toString(), () -> notified(manager, "Water off"));
			Activity web = AppHost.start(shadowOf(notification(manager).contentIntent).getSavedIntent());
			assertTrue(web instanceof WebViewActivity);
			WebView view = web.findViewById(R.id.web_view);
			AppHost.until("page", () -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith("http://127.0.0.1:8080/web/n1.html"));

			mServices.publishUntil(server, "project/" + ACCOUNT, new JSONObject().put("code", 500).put("alarmCode", "al7")
					.put("alarmName", "Door forced").put("alarmDesc", "Building 2 door").put("level", 1).toString(), () -> notified(manager, "Door forced"));
			assertEquals(AlarmDetailActivity.class.getName(),
					shadowOf(notification(manager).contentIntent).getSavedIntent().getComponent().getClassName());

			// the app is on the screen: the kick shows its notice at once
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(mApp.getPackageName(),
					android.os.Process.myPid(), null);
			process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
			shadowOf(mApp).clearNextStartedActivities();
			mServices.publishUntil(server, "client/" + ACCOUNT, new JSONObject().put("code", -6).toString(),
					() -> kicked[0] != null || (kicked[0] = nextActivity(LogoutInfoActivity.class.getName())) != null);
		} finally {
			server.disconnectForcibly(0, 1000);
			server.close();
		}
		assertNull(Session.getAppSessionByKey("userInfo", LoginEntity.class));
		assertTrue(android.assist.Assert.isEmpty(LoginEntity.LoginInfo.obtainLoginInfo().password));
		Activity info = AppHost.start(kicked[0]);
		assertEquals(info.getString(R.string.label_logged_in_elsewhere), AppHost.text(info, R.id.tv_show));
		AppHost.tap(info, R.id.btn_confirm);
		AppHost.untilStarted("com.evtetec.smarthome.ENTRY_LAUNCHER");
	}

	// ------------------------------------------------------------------ the host's part

	/** The next started activity of the class, passing over others; null when none */
	private Intent nextActivity(String className) {
		for (Intent intent; (intent = shadowOf(mApp).getNextStartedActivity()) != null; ) {
			if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	private static Notification notification(NotificationManager manager) {
		return shadowOf(manager).getNotification(AppClientService.TAG_NOTIFY_BY_ME, R.id.notify_by_me);
	}

	private static boolean notified(NotificationManager manager, String title) {
		Notification n = notification(manager);
		return n != null && title.equals(String.valueOf(shadowOf(n).getContentTitle()));
	}
}
