package com.evtetec.smarthome.entrance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.context.ServiceHost;
import com.evtetec.smarthome.database.DBHelper;
import com.evtetec.smarthome.database.TDefGate;
import com.evtetec.smarthome.module.EntryGuide;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.shell.MainActivity;
import com.evtetec.smarthome.shell.SwitchResidentActivity;
import com.evtetec.smarthome.view.HorizontalListView;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The guard tab (EntranceIndexFragment in MainActivity) of a logged-in resident against the app
 * server stand-in: the home's gates in the strip, opening the default gate by dragging the card,
 * picking another gate, switching home, and the gate-update push.
 */
@RunWith(RobolectricTestRunner.class)
public class EntranceIndexTest {

	static final String ACCOUNT = "13800000001";
	static final String PASSWORD = "123456";

	private Application mApp;
	private MainActivity mMain;
	private ServiceHost mServices;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
		mServices = new ServiceHost();
		mMain = startMain(mApp);
		AppHost.until("the guard tab", () -> gateNames().size() == 2);
	}

	@After
	public void tearDown() {
		mServices.destroy();
		// log out as the app does, so the next test logs in afresh (tickets, uid)
		Session.onLogout(true);
		StandIns.stop();
	}

	/** As after the login screen: the user logged in (SSOClient), MainActivity opened with action_from 11. */
	public static MainActivity startMain(Application app) throws Exception {
		EntryGuide.setGuideShowed();
		AppHost.login(ACCOUNT, PASSWORD);
		Intent main = new Intent("com.evtetec.smarthome.MAIN").setPackage(app.getPackageName()).putExtra("action_from", 11);
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	private HorizontalListView strip() {
		return (HorizontalListView) mMain.findViewById(R.id.hlv_new_doors);
	}

	private List<String> gateNames() {
		List<String> names = new ArrayList<>();
		HorizontalListView strip = strip();
		for (int i = 0; strip.getAdapter() != null && i < strip.getAdapter().getCount(); i++) {
			View row = strip.getAdapter().getView(i, null, strip);
			names.add(text(row, R.id.tv_new_doors_name));
		}
		return names;
	}

	/** The text of the unlock panel over the card, or null while none shows. */
	private String unlockPanelText() {
		View panel = mMain.findViewById(R.id.panel_unlock_toast);
		return panel == null ? null : text(panel, R.id.tv_unlock_res_text);
	}

	/** Drags the card down onto the lock and lets go, as the user opens the default gate. */
	private void dragCardOntoLock() {
		View card = mMain.findViewById(R.id.fl_drag_unlock);
		touch(card, MotionEvent.ACTION_DOWN, 0);
		touch(card, MotionEvent.ACTION_MOVE, 2000);
		touch(card, MotionEvent.ACTION_UP, 2000);
	}

	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 0, y, 0);
		event.setLocation(0, y);
		v.dispatchTouchEvent(event);
		event.recycle();
	}

	private static JSONArray openings() throws Exception {
		synchronized (StandIns.sAppServer) {
			return StandIns.sAppServer.data.getJSONArray("openings");
		}
	}

	/** The gates of the current home in the strip, and those of the other home after switching home. */
	@Test
	public void gateListOfTheCurrentHomeAndAfterSwitchingHome() throws Exception {
		assertEquals(List.of("Building 2 Door", "North Gate"), new java.util.ArrayList<>(new java.util.TreeSet<>(gateNames())));
		assertEquals("Building 2, Room 301", text(mMain.getWindow().getDecorView(), R.id.tv_home_addr));
		assertEquals(View.VISIBLE, strip().getVisibility());
		// the home's default gate (the database) is the one marked in the strip
		String def = DBHelper.getInstance().getDefGateByHome("h1").gate_name;
		View defRow = strip().getChildAt(gateNames().indexOf(def));
		assertEquals(View.VISIBLE, defRow.findViewById(R.id.iv_new_doors_selected).getVisibility());

		// Me tab → switch home: the resident picks the other home
		Activity switcher = Robolectric.buildActivity(SwitchResidentActivity.class).setup().get();
		ListView homes = (ListView) switcher.findViewById(R.id.list_residents);
		AppHost.until("the guard tab", () -> homes.getAdapter() != null && homes.getAdapter().getCount() == 2);
		homes.performItemClick(homes.getAdapter().getView(1, null, homes), 1, 1);
		AppHost.until("the guard tab", () -> gateNames().equals(List.of("Lake Garden Gate")));
		assertEquals("Building 5, Room 102", text(mMain.getWindow().getDecorView(), R.id.tv_home_addr));
		assertEquals("g_h2_main", DBHelper.getInstance().getDefGateByHome("h2").gate_id);
	}

	/** Dragging the card opens the default gate over the internet; refusals show the failure texts. */
	@Test
	public void openTheDefaultGate() throws Exception {
		String def = DBHelper.getInstance().getDefGateByHome("h1").gate_id;
		dragCardOntoLock();
		AppHost.until("the guard tab", () -> mApp.getString(R.string.toast_unlock_success).equals(unlockPanelText()));
		assertEquals(1, openings().length());
		assertEquals(def, openings().getJSONObject(0).getString("gateId"));
		assertEquals("1", openings().getJSONObject(0).getString("action"));

		// the server no longer counts the gate as the home's (moved to the other home): refused
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		synchronized (StandIns.sAppServer) {
			StandIns.sAppServer.find("gates", "gateId", def).put("home_id", "h2");
		}
		dragCardOntoLock();
		AppHost.until("the guard tab", () -> mApp.getString(R.string.toast_unlock_faile).equals(unlockPanelText()));
		assertEquals(1, openings().length());
	}

	/** A home without gates: the strip hides and opening tells there is no gate. */
	@Test
	public void openWithoutGatesTellsThereIsNone() throws Exception {
		synchronized (StandIns.sAppServer) {
			JSONArray gates = StandIns.sAppServer.data.getJSONArray("gates");
			for (int i = gates.length() - 1; i >= 0; i--) {
				if ("h1".equals(gates.getJSONObject(i).optString("home_id"))) gates.remove(i);
			}
		}
		publishGateUpdate("h1");
		AppHost.until("the guard tab", () -> gateNames().isEmpty());
		assertEquals(View.GONE, strip().getVisibility());
		dragCardOntoLock();
		AppHost.until("the guard tab", () -> mApp.getString(R.string.toast_unlock_error_no_gate).equals(unlockPanelText()));
		assertEquals(0, openings().length());
	}

	/** Tapping another gate in the strip makes it the default (database) and opens it. */
	@Test
	public void pickAnotherGateFromTheStrip() throws Exception {
		HorizontalListView strip = strip();
		String other = DBHelper.getInstance().getDefGateByHome("h1").gate_id.equals("g_h1_b2") ? "North Gate" : "Building 2 Door";
		int position = gateNames().indexOf(other);
		strip.performItemClick(strip.getChildAt(position), position, 0);
		assertEquals(other, DBHelper.getInstance().getDefGateByHome("h1").gate_name);
		AppHost.until("the guard tab", () -> mApp.getString(R.string.toast_unlock_success).equals(unlockPanelText()));
		assertEquals(other, StandIns.sAppServer.find("gates", "gateId", openings().getJSONObject(0).getString("gateId")).getString("gateName"));
		View row = strip.getChildAt(gateNames().indexOf(other));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_new_doors_selected).getVisibility());
	}

	/** The server's gate-update push (202) for the current home reloads the gate list. */
	@Test
	public void gateUpdatePushReloadsTheList() throws Exception {
		synchronized (StandIns.sAppServer) {
			StandIns.sAppServer.data.getJSONArray("gates").put(new JSONObject().put("gateId", "g_h1_east")
					.put("home_id", "h1").put("gateName", "East Gate").put("sn", "SN-H1-E").put("biType", 0).put("ssid", "JZG_H1_E"));
		}
		publishGateUpdate("h1");
		AppHost.until("the guard tab", () -> gateNames().contains("East Gate"));
		assertEquals(3, gateNames().size());
	}

	/** A gate without Wi-Fi data (no ssid, no sn) must still be saved as the default, not crash the app. */
	@Test
	public void defaultGateWithoutSsidAndSnIsSaved() {
		TDefGate gate = new TDefGate();
		gate.home_id = "h9";
		gate.home_name = "Building 9, Room 101";
		gate.gate_id = "g_h9_main";
		gate.gate_name = "Main Gate";
		gate.type = 0; // ssid and sn stay null
		DBHelper.getInstance().saveDefGate(gate);
		assertEquals("g_h9_main", DBHelper.getInstance().getDefGateByHome("h9").gate_id);
	}

	/** The app goes online on the push channel (its service), then the server publishes code 202 to the user. */
	private void publishGateUpdate(String homeId) throws Exception {
		MqttClient server = new MqttClient("tcp://127.0.0.1:1883", "gate-server", new MemoryPersistence());
		server.connect();
		try {
			int before = fetches();
			mServices.publishUntil(server, "client/" + ACCOUNT, new JSONObject().put("code", 202).put("homeId", homeId).toString(),
					() -> fetches() != before);
		} finally {
			server.disconnect();
			server.close();
		}
	}

	private int mFetches;

	/** How often the strip was filled (its adapter told of a change), counted by an observer. */
	private int fetches() {
		if (mFetches == 0 && strip().getAdapter() != null) {
			mFetches = 1;
			strip().getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
				@Override
				public void onChanged() {
					mFetches++;
				}
			});
		}
		return mFetches;
	}

	private static String text(View root, int id) {
		View view = root.findViewById(id);
		return view == null ? null : String.valueOf(((TextView) view).getText());
	}
}
