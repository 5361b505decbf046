/*
 * Drives the security tab of the main screen through Robolectric. setUp logs in, opens
 * MainActivity with action_from 11, selects the security tab, finds its SecurityFragment and waits
 * until both the camera strip and the alarm timeline have rows, so every test starts from that
 * state and reads the tab through mTab. Camera changes are checked on the app server's records
 * through camera, which locks the server while reading. Alarms are pushed over MQTT through the
 * ServiceHost made in setUp, which tearDown destroys before the servers stop. Activities the app
 * starts are built from their intents by next.
 */
package com.evtetec.smarthome.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.context.ServiceHost;
import com.evtetec.smarthome.module.EntryGuide;
import com.evtetec.smarthome.security.entity.AlarmMeta;
import com.evtetec.smarthome.shell.MainActivity;
import com.evtetec.smarthome.view.AlarmTimeLineItemView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The security jobs from the main screen of a user whose home has the security module (mType bit
 * 32): the tab with the home's cameras and latest alarms, playing, sharing and arming a camera,
 * its detail, a pushed alarm, the alarm list and the alarm detail, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	/**
	 * The seeded account; its number also forms the topic alarms are pushed to.
	 */
	private static final String ACCOUNT = "13800000001";
	private static final String PASSWORD = "123456";

	private Application mApp;
	/**
	 * The main screen built in setUp; tests reach the tab through mTab instead.
	 */
	private MainActivity mMain;
	/**
	 * Root view of the security fragment; every view lookup in the tests goes through it.
	 */
	private View mTab;
	/**
	 * Publishes pushed alarms; destroyed in tearDown before the servers stop.
	 */
	private ServiceHost mServices;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
		mServices = new ServiceHost();
		EntryGuide.setGuideShowed();
		// 登录, 如登录页面: 会话中的用户, 然后以 action_from 11 打开主页面
		AppHost.login(ACCOUNT, PASSWORD);
		// setPackage keeps the implicit MAIN action inside this app.
		Intent main = new Intent("com.evtetec.smarthome.MAIN").setPackage(mApp.getPackageName()).putExtra("action_from", 11);
		// setup runs the activity through create, start and resume, so the tab views exist right
		// after.
		mMain = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		mMain.findViewById(R.id.main_tab_security).performClick();
		Fragment tab = null;
		for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
			// Keeps the last SecurityFragment among the attached fragments; it stays null if there
			// is none, which the assert below reports.
			tab = fragment instanceof SecurityFragment ? fragment : tab;
		}
		assertNotNull("security tab", tab);
		mTab = tab.getView();
		// The cameras and the alarms load separately, and the tests rely on both being present.
		AppHost.until("the security tab", () -> cameras().getChildCount() > 0 && alarmRows().size() > 0);
	}

	@After
	public void tearDown() {
		mServices.destroy();
		StandIns.stop();
	}

	@Test
	public void tabShowsTheHomesCamerasAndLatestAlarms() throws Exception {
		ViewGroup cameras = cameras();
		// Two cameras in the home; the first one also fills the large panel above the strip.
		assertEquals(2, cameras.getChildCount());
		assertEquals("Garden Gate", text(cameras.getChildAt(0), R.id.tv_vedio_title));
		assertEquals("Car Park", text(cameras.getChildAt(1), R.id.tv_vedio_title));
		assertEquals("Garden Gate", text(mTab.findViewById(R.id.fl_vedio_panel), R.id.tv_vedio_title));
		// The no-video placeholder is hidden once a camera exists.
		assertEquals(View.GONE, mTab.findViewById(R.id.ll_no_vedio).getVisibility());
		// the alarms of the user's homes, newest first
		List<AlarmTimeLineItemView> rows = alarmRows();
		// Three alarm rows, newest at index 0 and oldest at index 2.
		assertEquals(3, rows.size());
		assertEquals("Gate forced open", rows.get(0).getAlarmMeta().title);
		assertEquals("Camera offline", rows.get(2).getAlarmMeta().title);
		assertEquals(AlarmMeta.AlarmLevel.RED, rows.get(0).getAlarmMeta().level);
	}

	@Test
	public void playingACameraShowsLoadingThenPlaysAndStopsAfterItsDuration() throws Exception {
		mTab.findViewById(R.id.ib_vedio_play).performClick();
		// on mobile data the app asks first
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(mApp.getString(R.string.title_mobile_network_tips), text(dialog.findViewById(android.R.id.content), R.id.tv_title));
		dialog.findViewById(R.id.btn_yes).performClick();
		// Right after the prompt is confirmed, the refresh indicator shows while the stream loads.
		assertEquals(View.VISIBLE, mTab.findViewById(R.id.iv_vedio_refresh).getVisibility());
		// the player's Playing event hides the loading panel
		AppHost.until("the security tab", () -> mTab.findViewById(R.id.ll_load_failed_panel).getVisibility() == View.GONE);
		assertEquals(View.GONE, mTab.findViewById(R.id.ib_vedio_play).getVisibility());
		assertEquals("Garden Gate", text(mTab.findViewById(R.id.fl_vedio_panel), R.id.tv_vedio_title));
		// a tap shows the control bar; full screen hides the cameras and alarms below, not its own exit
		mTab.findViewById(R.id.fl_vedio_panel).performClick();
		// idle runs the main looper's posted work, so the control bar is up before the full-screen
		// button is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		mTab.findViewById(R.id.ib_full_screen).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// isShown rather than getVisibility, because a hidden parent hides the strip while its own
		// visibility stays VISIBLE.
		assertFalse(mTab.findViewById(R.id.hsv_all_vedio).isShown());
		assertTrue(mTab.findViewById(R.id.ib_full_screen).isShown());
		// A second tap on the same button leaves full screen.
		mTab.findViewById(R.id.ib_full_screen).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mTab.findViewById(R.id.hsv_all_vedio).isShown());
		// the stream plays for the camera's duration (30 s), then stops and offers play again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(mTab.findViewById(R.id.ib_vedio_play).isShown());
	}

	@Test
	public void shareAndUnshareACamera() throws Exception {
		// play confirms the mobile-network prompt and waits for playback, since the share control
		// belongs to the playing panel.
		play();
		mTab.findViewById(R.id.fl_vedio_panel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A tap on the panel shows the control bar with the share and arm buttons.
		assertEquals(View.VISIBLE, mTab.findViewById(R.id.ll_monitor_control).getVisibility());
		mTab.findViewById(R.id.ll_panel_share).performClick();
		// Sharing asks for confirmation; unsharing below goes through without a dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(mApp.getString(R.string.title_camera_share_tips), text(dialog.findViewById(android.R.id.content), R.id.tv_title));
		dialog.findViewById(R.id.btn_yes).performClick();
		AppHost.until("the security tab", () -> mApp.getString(R.string.label_monitor_share).equals(text(mTab, R.id.tv_monitor_share)));
		assertEquals(mApp.getString(R.string.label_camera_share_open), AppHost.toast());
		// The camera's record on the server changes too, read through camera under the server
		// lock.
		assertTrue(camera("cam_h1_gate").getBoolean("is_shared"));

		mTab.findViewById(R.id.ll_panel_share).performClick();
		AppHost.until("the security tab", () -> mApp.getString(R.string.label_monitor_no_share).equals(text(mTab, R.id.tv_monitor_share)));
		assertEquals(mApp.getString(R.string.label_camera_share_close), AppHost.toast());
		assertEquals(false, camera("cam_h1_gate").getBoolean("is_shared"));
	}

	@Test
	public void armAndDisarmACamera() throws Exception {
		play();
		// The arm button is on the playing panel.
		assertEquals(View.VISIBLE, mTab.findViewById(R.id.ll_panel_deploy).getVisibility());
		mTab.findViewById(R.id.ll_panel_deploy).performClick();
		// Arming is done when the server's status is 1 and the label has changed; the toast is
		// read after that.
		AppHost.until("the security tab", () -> camera("cam_h1_gate").optInt("status") == 1 && mApp.getString(R.string.label_monitor_deploy).equals(text(mTab, R.id.tv_monitor_deploy)));
		assertEquals(mApp.getString(R.string.toast_deploy_monitor_succ), AppHost.toast());

		mTab.findViewById(R.id.ll_panel_deploy).performClick();
		// Disarming sets the server's status to 2.
		AppHost.until("the security tab", () -> camera("cam_h1_gate").optInt("status") == 2 && mApp.getString(R.string.label_monitor_no_deploy).equals(text(mTab, R.id.tv_monitor_deploy)));
		assertEquals(mApp.getString(R.string.toast_cancel_deploy_monitor_succ), AppHost.toast());
	}

	@Test
	public void cameraDetailShowsTheSelectedCamera() throws Exception {
		// The settings button opens the detail of the camera in the large panel, the first camera.
		mTab.findViewById(R.id.ib_setting).performClick();
		Activity detail = next(MonitorDetailActivity.class);
		// The detail fields come from that camera's server record; the decor view is passed
		// because text takes a root view.
		assertEquals("Garden Gate", text(detail.getWindow().getDecorView(), R.id.monitor_name));
		assertEquals("Sunny Guard Co.", text(detail.getWindow().getDecorView(), R.id.monitor_commercial_tenant));
		assertEquals("Wang Wei", text(detail.getWindow().getDecorView(), R.id.monitor_contacts));
		assertEquals("4001000009", text(detail.getWindow().getDecorView(), R.id.monitor_contact_number));
		assertEquals("Sunny Garden, north gate", text(detail.getWindow().getDecorView(), R.id.monitor_address));
	}

	@Test
	public void pushedAlarmGoesOnTopAndItsNotificationOpensTheDetail() throws Exception {
		// The pushed payload; devId names the second camera, so the detail shows "Car Park" as the
		// device.
		JSONObject alarm = new JSONObject().put("code", 500).put("alarmCode", "al9").put("alarmName", "Smoke detected")
				.put("alarmDesc", "Smoke in the basement").put("level", 1).put("devId", "cam_h1_park").put("devName", "Car Park")
				.put("userName", "Sunny Guard Co.").put("createtime", 1765900800000L);
		// 服务器发布到用户的项目主题: 订阅生效前发布的不会送达, 重发到收到为止
		MqttClient server = new MqttClient("tcp://127.0.0.1:1883", "security-server", new MemoryPersistence());
		server.connect();
		try {
			// Keeps publishing to the user's project topic until the newest alarm row shows the
			// pushed title.
			mServices.publishUntil(server, "project/" + ACCOUNT, alarm.toString(),
					() -> "Smoke detected".equals(alarmRows().get(0).getAlarmMeta().title));
		} finally {
			// Done in finally, so a failed wait still disconnects and closes the client.
			server.disconnect();
			server.close();
		}
		assertEquals("Smoke detected", alarmRows().get(0).getAlarmMeta().title);

		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The alarm notification is looked up by tag NOTIFY_BY_ME and id notify_by_me; null means
		// none was posted.
		Notification notification = shadowOf(nm).getNotification("com.evtetec.smarthome.NOTIFY_BY_ME", R.id.notify_by_me);
		assertNotNull(notification);
		// getSavedIntent gives the intent inside the PendingIntent, so the detail is built as the
		// notification would open it.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		Activity detail = Robolectric.buildActivity(AlarmDetailActivity.class, open).setup().get();
		View screen = detail.getWindow().getDecorView();
		assertEquals("Smoke detected", text(screen, R.id.alarm_message));
		assertEquals("Smoke in the basement", text(screen, R.id.alarm_description));
		assertEquals("Car Park", text(screen, R.id.alarm_device));
		// opened from the notification: the list button leads to the alarm list
		screen.findViewById(R.id.layout_right).performClick();
		// The list button started AlarmListActivity.
		assertEquals(AlarmListActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alarmListPagesAndOpensTheDetailOfARow() throws Exception {
		// 12 alarms of the user's homes: the list loads 10, then the rest at the bottom
		JSONArray alarms = StandIns.sAppServer.data.getJSONArray("alarms");
		// Nine added alarms plus the three already there make 12; each is a minute older than the
		// last, so "Old alarm 8" has the smallest time and ends up last at index 11.
		for (int i = 0; i < 9; i++) {
			alarms.put(new JSONObject().put("code", "old" + i).put("home_id", "h1").put("alarmname", "Old alarm " + i)
					.put("level", 3).put("createtime", 1765000000000L - i * 60000L));
		}
		// The more link opens the alarm list.
		mTab.findViewById(R.id.alarm_list_more).performClick();
		Activity list = next(AlarmListActivity.class);
		final ListView listView = (ListView) list.findViewById(R.id.alarm_list);
		// The adapter count includes one footer row: 10 alarms plus 1.
		AppHost.until("the security tab", () -> listView.getAdapter().getCount() == 10 + 1);
		// scrolled to the footer and come to rest: the next page
		listView.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		// The list's scroll listener is read by reflection, so the test can replay a scroll that
		// reaches the footer and then a stop in SCROLL_STATE_IDLE, which loads the next page.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(listView, "mOnScrollListener");
		scroll.onScroll(listView, listView.getFirstVisiblePosition(), listView.getChildCount(), listView.getAdapter().getCount());
		scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds the last 2 alarms: 12 rows plus the footer.
		AppHost.until("the security tab", () -> listView.getAdapter().getCount() == 12 + 1);
		assertEquals("Old alarm 8", ((AlarmMeta) listView.getAdapter().getItem(11)).title);

		// Clicks position 0, the newest alarm; no view is passed.
		listView.performItemClick(null, 0, 0);
		Activity detail = next(AlarmDetailActivity.class);
		assertEquals("Gate forced open", text(detail.getWindow().getDecorView(), R.id.alarm_message));
		assertEquals("Garden Gate", text(detail.getWindow().getDecorView(), R.id.alarm_device));
	}

	// ----------------------------------------------------------------------------------------

	private void play() throws Exception {
		mTab.findViewById(R.id.ib_vedio_play).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		AppHost.until("the security tab", () -> mTab.findViewById(R.id.ll_load_failed_panel).getVisibility() == View.GONE);
	}

	private ViewGroup cameras() {
		// The strip whose children are the camera items.
		return (ViewGroup) mTab.findViewById(R.id.ll_all_vedio);
	}

	/**
	 * Collects only the AlarmTimeLineItemView children of the alarm panel; other child views are
	 * skipped.
	 */
	private List<AlarmTimeLineItemView> alarmRows() {
		List<AlarmTimeLineItemView> rows = new ArrayList<>();
		LinearLayout content = (LinearLayout) mTab.findViewById(R.id.ll_alarm_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof AlarmTimeLineItemView) {
				rows.add((AlarmTimeLineItemView) content.getChildAt(i));
			}
		}
		return rows;
	}

	private static JSONObject camera(String code) {
		// Holds the server object's lock while reading, since the app's requests may be changing
		// the record at the same time.
		synchronized (StandIns.sAppServer) {
			return StandIns.sAppServer.find("cameras", "code", code);
		}
	}

	private static String text(View root, int id) {
		// String.valueOf turns a null text into "null" instead of throwing.
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}

	/** The activity the app started last, built from its intent. */
	private <T extends Activity> T next(Class<T> clazz) {
		// Takes the next queued start off the queue; a start of another class fails the assert.
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(clazz.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}
}
