package com.evtetec.smarthome.appvoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.bus.annotation.EventSubscribe;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.framework.entity.ResultEntity;
import android.framework.push.MEBridge;
import android.framework.push.OnMEArrivedSubscriber;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.appvoip.activity.EntranceCallInActivity;
import com.evtetec.smarthome.appvoip.entity.CallInEntity;
import com.evtetec.smarthome.module.SSOClient;
import com.evtetec.smarthome.module.Session;
import com.smarthome.common.entity.UserHomeEntity;
import com.smarthome.common.voip.event.CallOnlinePushMessage;
import com.yuntongxun.ecsdk.ECClientService;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import server.DoorStation;

/**
 * Door-station calls (VoIP) against the stand-ins: the user logs in through the app's own login, the app goes
 * online (ME push and VoIP), the door-station stand-in calls the user's VoIP account and the call screen is
 * driven as a person would. The test is the host: it creates the services the app starts (the SDK's
 * PendingIntent arrives as such a start) and the activities it launches.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipClientTest {

	private static final String PHONE = "13800000001";
	private static final String SIP = "8001000001";
	private static final String STATION = "9001000001";
	private static final String HOME = "h1";

	private Application mApp;
	private DoorStation mStation;
	private final Map<Class<?>, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
	private final List<ActivityController<EntranceCallInActivity>> mScreens = new ArrayList<>();
	private final ExecutorService mCaller = Executors.newSingleThreadExecutor();
	private int mStartId;
	private String mSessionId;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		// VoIP runs on ARM devices only (VoipApplication): the host is one
		ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a", "armeabi-v7a"});
		mApp = RuntimeEnvironment.getApplication();
		synchronized (StandIns.sAppServer) {
			// the account has VoIP enabled
			StandIns.sAppServer.find("users", "user_id", "u1").put("isVoipEnabled", true);
		}
		mStation = DoorStation.start(StandIns.sAppServer, STATION, 1883, 60000);
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<EntranceCallInActivity> screen : mScreens) {
			screen.pause().stop().destroy();
		}
		VoipClient.unSubscribe();
		VoipClient.getInstance().logout();
		VoipClient.getInstance().unInitial();
		mApp.onTerminate(); // VoipApplication stops listening to app state events
		for (ServiceController<? extends Service> service : mServices.values()) {
			service.destroy();
		}
		mCaller.shutdownNow();
		mStation.stop();
		StandIns.stop();
	}

	/** After login the app goes online; VoIP logs in with the login's credentials and shows its notification. */
	@Test
	public void voipLogsInWhenTheAppGoesOnline() throws Exception {
		online(HOME);
		assertEquals(SIP, com.evtetec.smarthome.appvoip.call.VoipConfig.voipAccount);
		pump("the VoIP notification", () -> ECClientService.getCoreService() != null
				&& shadowOf(ECClientService.getCoreService()).getLastForegroundNotification() != null);
		Notification notification = shadowOf(ECClientService.getCoreService()).getLastForegroundNotification();
		assertEquals(mApp.getString(R.string.me_content_title), notification.extras.getString(Notification.EXTRA_TITLE));
	}

	/** VoIP went offline; the station's call-online push (111) logs it in again and the call gets through. */
	@Test
	public void callOnlinePushLogsVoipInAgain() throws Exception {
		online(HOME);
		ECDevice.logout(null); // the VoIP cloud drops the account
		pump("VoIP offline", () -> !VoipClient.getInstance().isVoipConnected());
		ring();
		assertTrue(VoipClient.getInstance().isVoipConnected());
	}

	/** The station's call opens the call screen with the home and gate name and the snapshot. */
	@Test
	public void doorStationCallShowsTheCallScreen() throws Exception {
		online(HOME);
		EntranceCallInActivity screen = ring();
		assertEquals("Building 2, Room 301-Building 2 Door", ((TextView) screen.findViewById(R.id.tv_home_addr)).getText().toString());
		assertNotNull(((ImageView) screen.findViewById(R.id.iv_entrance_photo)).getDrawable());
		assertFalse(screen.isFinishing());
	}

	/** Answer (the timer runs, the station hears it) and the building hangs up. */
	@Test
	public void answerThenTheBuildingHangsUp() throws Exception {
		online(HOME);
		EntranceCallInActivity screen = ring();
		screen.findViewById(R.id.btn_answer).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.chr_time).getVisibility());
		assertFalse(screen.findViewById(R.id.btn_answer).isEnabled());
		pump("the station hears the answer", () -> "answered".equals(call().optString("state")));
		mStation.hangUp(mSessionId);
		assertClosed(screen);
	}

	/** Ignore, reject all (the station is told), hang up after answering, and a refused reject. */
	@Test
	public void ignoreRejectAllAndHangUp() throws Exception {
		online(HOME);
		EntranceCallInActivity screen = ring();
		screen.findViewById(R.id.btn_ignore).performClick();
		pump("the ignored call ends", () -> "ended".equals(call().optString("state")));
		assertEquals("rejected:3", call().optString("endReason"));
		assertClosed(screen);

		screen = ring();
		screen.findViewById(R.id.btn_reject).performClick();
		pump("the rejected call ends", () -> "ended".equals(call().optString("state")));
		assertClosed(screen);

		screen = ring();
		screen.findViewById(R.id.btn_answer).performClick();
		pump("answered", () -> "answered".equals(call().optString("state")));
		screen.findViewById(R.id.btn_reject).performClick();
		pump("the answered call ends", () -> "ended".equals(call().optString("state")));
		assertClosed(screen);

		screen = ring();
		synchronized (StandIns.sAppServer) {
			// the station no longer belongs to the home: the server refuses the reject
			StandIns.sAppServer.find("doorStations", "deviceVoip", STATION).put("homeId", "h2");
		}
		screen.findViewById(R.id.btn_reject).performClick();
		assertClosed(screen);
		assertEquals("the gate is not a door station of your home", AppHost.toast());
	}

	/** Open the door before answering (HTTP, the screen closes) and during the call (DTMF '#', it stays). */
	@Test
	public void openTheDoorBeforeAndDuringACall() throws Exception {
		online(HOME);
		EntranceCallInActivity screen = ring();
		screen.findViewById(R.id.btn_unlock).performClick();
		pump("the door opens", () -> mStation.getOpenCount() == 1);
		assertClosed(screen);
		assertEquals(mApp.getString(R.string.toast_unlock_success), AppHost.toast());
		int httpOpenings = StandIns.sAppServer.data.getJSONArray("openings").length();

		screen = ring();
		screen.findViewById(R.id.btn_answer).performClick();
		pump("answered", () -> "answered".equals(call().optString("state")));
		screen.findViewById(R.id.btn_unlock).performClick();
		pump("the door opens during the call", () -> mStation.getOpenCount() == 2);
		// the station confirmed the line, so the door opened by DTMF, not by another HTTP request
		assertEquals(httpOpenings, StandIns.sAppServer.data.getJSONArray("openings").length());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(screen.isFinishing());
	}

	/** The call topic of each of the user's homes is subscribed: the station's pushes reach the app. */
	@Test
	public void homeCallTopicsSubscribed() throws Exception {
		online(HOME, "h2");
		final List<String> pushed = new ArrayList<>();
		OnMEArrivedSubscriber subscriber = new OnMEArrivedSubscriber() {
			@EventSubscribe
			public void onCallOnline(CallOnlinePushMessage message) {
				pushed.add(message.sessionId);
			}
		};
		MEBridge.subscribeMEEvent(subscriber);
		try {
			ring();
			pump("the call-online push", () -> pushed.contains(mSessionId));
		} finally {
			MEBridge.unsubscribeMEEvent(subscriber);
		}
	}

	/** The station's auto hang-up (113) closes an unanswered call; the app's own 30 s limit ignores one. */
	@Test
	public void autoHangUpAfterTheTimeout() throws Exception {
		mStation.stop();
		mStation = DoorStation.start(StandIns.sAppServer, STATION, 1883, 2000);
		online(HOME);
		EntranceCallInActivity screen = ring();
		pump("the station gives up", () -> "auto_hangup".equals(call().optString("endReason")));
		assertClosed(screen);
		// the app keeps the session given up (its 113 handler): a late VoIP call of it is rejected, no screen opens
		final int[] late = {-1};
		ECDevice.callIn(STATION, SIP, ECVoIPCallManager.CallType.VIDEO, new String[]{"tel=" + mSessionId, "nickname=" + HOME},
				new ECVoIPCallManager.CallerListener() {
					public void onAnswered(String callId) {}
					public void onDtmf(String callId, char dtmf) {}
					public void onReleased(String callId, int reason) { late[0] = reason; }
				});
		pump("the late call rejected", () -> late[0] == 3);

		mStation.stop();
		mStation = DoorStation.start(StandIns.sAppServer, STATION, 1883, 60000);
		screen = ring();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		pump("the ignored call ends", () -> "ended".equals(call().optString("state")));
		assertEquals("rejected:3", call().optString("endReason"));
		assertClosed(screen);
	}

	/** A kick-off logs out: VoIP goes offline and its notification is removed. */
	@Test
	public void kickOffClosesVoip() throws Exception {
		online(HOME);
		Session.onLogout();
		pump("VoIP logged out", () -> !VoipClient.getInstance().isVoipConnected()
				&& shadowOf(ECClientService.getCoreService()).isForegroundStopped());
	}

	/** A low-memory warning while running: logging out afterwards must still take VoIP offline, or calls keep ringing. */
	@Test
	public void logoutClosesVoipAfterLowMemory() throws Exception {
		online(HOME);
		mApp.onLowMemory();
		Session.onLogout();
		pump("VoIP logged out", () -> !VoipClient.getInstance().isVoipConnected());
	}

	/** A failed call closes the screen and shows its reason. */
	@Test
	public void callFailureShowsItsReason() throws Exception {
		online(HOME);
		EntranceCallInActivity screen = ring();
		CallInEntity info = screen.getIntent().getParcelableExtra("call_in_info");
		final ECVoIPCallManager.VoIPCall failed = new ECVoIPCallManager.VoIPCall();
		failed.callId = info.meCallId;
		failed.callState = ECVoIPCallManager.ECCallState.ECCALL_FAILED;
		failed.reason = 175486;
		// the SDK reports the failure to the listener the app registered, on its own thread
		final ECVoIPCallManager.OnVoIPListener listener = ReflectionHelpers.getField(ECDevice.getECVoIPCallManager(), "mListener");
		mCaller.submit(() -> listener.onCallEvents(failed)).get();
		assertClosed(screen);
		assertEquals(mApp.getString(R.string.ec_voip_calling_busy), AppHost.toast());
	}

	/** Another call ending must not close the door station's call screen, or the user loses the ringing call. */
	@Test
	public void anotherCallsReleaseKeepsTheCallScreen() throws Exception {
		online(HOME);
		EntranceCallInActivity screen = ring();
		final ECVoIPCallManager.VoIPCall other = new ECVoIPCallManager.VoIPCall();
		other.callId = "call-other";
		other.callState = ECVoIPCallManager.ECCallState.ECCALL_RELEASED;
		// the SDK reports the release to the listener the app registered, on its own thread
		final ECVoIPCallManager.OnVoIPListener listener = ReflectionHelpers.getField(ECDevice.getECVoIPCallManager(), "mListener");
		mCaller.submit(() -> listener.onCallEvents(other)).get();
		pumpFor(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(screen.isFinishing());
	}

	// ------------------------------------------------------------------ the app's steps

	/** Logs in as the login screen does, then goes online with these homes as the main screen does. */
	private void online(String... homeIds) throws Exception {
		ResultEntity login = SSOClient.ssoLogin(PHONE, Session.encryptPassword("123456"));
		assertEquals(login.message, 0, login.result);
		Session.startMEOnline();
		ArrayList<UserHomeEntity> homes = new ArrayList<>();
		for (String homeId : homeIds) {
			UserHomeEntity home = new UserHomeEntity();
			home.homeId = homeId;
			homes.add(home);
		}
		Session.setAppSessionByKey("homeAddrAndIds", homes);
		pump("ME and VoIP online", () -> MEBridge.isMEClientConnected() && VoipClient.getInstance().isVoipConnected());
		Session.startMECall();
		pumpFor(500); // the broker takes the subscriptions
	}

	/** The station calls the user; returns the call screen the app opens, its snapshot loaded. */
	private EntranceCallInActivity ring() throws Exception {
		final Future<String> session = mCaller.submit(() -> mStation.call(HOME, SIP));
		pump("the station's call", session::isDone);
		mSessionId = session.get();
		assertNotNull("the account was not reachable", mSessionId);
		final Intent[] started = new Intent[1];
		pump("the call screen", () -> {
			Intent intent;
			while (started[0] == null && (intent = shadowOf(mApp).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && EntranceCallInActivity.class.getName().equals(intent.getComponent().getClassName())) {
					started[0] = intent;
				}
			}
			return started[0] != null;
		});
		ActivityController<EntranceCallInActivity> controller = Robolectric.buildActivity(EntranceCallInActivity.class, started[0]).setup();
		mScreens.add(controller);
		final EntranceCallInActivity screen = controller.get();
		pump("the snapshot", () -> ((ImageView) screen.findViewById(R.id.iv_entrance_photo)).getDrawable() != null);
		pumpFor(300); // the line check with the station
		return screen;
	}

	private JSONObject call() {
		return mStation.get(mSessionId);
	}

	private void assertClosed(EntranceCallInActivity screen) throws Exception {
		pumpFor(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue("the call screen stays open", screen.isFinishing());
	}

	// ------------------------------------------------------------------ the host's part

	private void pump(String what, BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			step();
		}
	}

	private void pumpFor(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	/** Runs the main looper and the services the app started (as Android would), then waits a little. */
	private void step() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			if (component == null) {
				ResolveInfo info = mApp.getPackageManager().resolveService(intent, 0);
				if (info == null) {
					continue;
				}
				component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
			}
			Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
			ServiceController<? extends Service> service = mServices.get(type);
			if (service == null) {
				service = Robolectric.buildService(type, intent).create();
				mServices.put(type, service);
			}
			service.get().onStartCommand(intent, 0, ++mStartId);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}
}
