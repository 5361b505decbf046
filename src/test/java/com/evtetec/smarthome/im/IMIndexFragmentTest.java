package com.evtetec.smarthome.im;

import static com.evtetec.smarthome.AppHost.startNext;
import static com.evtetec.smarthome.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bus.EventBusUtils;
import android.bus.ThreadMode;
import android.bus.annotation.EventSubscribe;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.context.AppClientService;
import com.evtetec.smarthome.im.entity.RecentEntity;
import com.evtetec.smarthome.im.utils.Foreground;
import com.evtetec.smarthome.me.IMMessage;
import com.evtetec.smarthome.module.EntryGuide;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.shell.MainActivity;
import com.tencent.IMLocalServer;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The IM tab from the start: the resident logs in, MainActivity pulls the homes and the IM
 * token from the app server stand-in, IMIndexFragment logs in to the IM cloud stand-in and lists the
 * resident groups of the seed (stubs/server/data.json).
 */
@RunWith(RobolectricTestRunner.class)
public class IMIndexFragmentTest {

	static final String ME = "13800000001";
	static final String NEIGHBOUR = "13800000002";

	Application mApp;
	ActivityController<MainActivity> mMainCtl;
	MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
		// a new process: the app's foreground tracker counts this test's screens
		ReflectionHelpers.setStaticField(Foreground.class, "instance", null);
		Foreground.init(mApp);
		mMainCtl = startMain(mApp);
		mMain = mMainCtl.get();
	}

	@After
	public void tearDown() {
		Session.onLogout(true);
		StandIns.stop();
	}

	/** The state after the login screen: the user logged in (SSOClient), MainActivity started from it. */
	static ActivityController<MainActivity> startMain(Application app) throws Exception {
		return startMain(app, ME, "123456");
	}

	static ActivityController<MainActivity> startMain(Application app, String user, String password) throws Exception {
		AppHost.login(user, password);
		EntryGuide.setGuideShowed();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("action_from", 11)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		main.get().findViewById(R.id.main_tab_im).performClick();
		runServices(app);
		return main;
	}

	/** Runs the service commands the app started (the IM token request). */
	static void runServices(Application app) {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (AppClientService.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildService(AppClientService.class, intent).create().startCommand(0, 1);
			}
		}
	}

	/** The recent chats (the list's own adapter, without its header and footer rows). */
	static ListAdapter recent(Activity main) {
		ListAdapter adapter = ((ListView) main.findViewById(R.id.slv_recent)).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The account logs in elsewhere while the IM login on a new token is on its way: the app logs in again. */
	@Test
	public void loginAgainAfterKickOff() throws Exception {
		until("the IM tab", () -> recent(mMain) != null && recent(mMain).getCount() == 1);
		boolean[] kicked = new boolean[1];
		EventBusUtils.register(new Object() {
			@EventSubscribe(tmode = ThreadMode.MainThread)
			public void onToken(IMMessage.IM_STATUS status) {
				// after the IM tab (priority 90) has started its login
				if (status == IMMessage.IM_STATUS.IM_GET_TOKEN) {
					IMLocalServer.loginElsewhere(ME);
					kicked[0] = TIMManager.getInstance().getLoginUser().isEmpty();
				}
			}
		}, 0);
		AppClientService.regetIMToken();
		runServices(mApp);
		until("the IM tab", () -> kicked[0] && ME.equals(TIMManager.getInstance().getLoginUser()));
		IMLocalServer.sendMessage(NEIGHBOUR, TIMConversationType.Group, "r1_hall", text("Back online?"));
		until("the IM tab", () -> ((RecentEntity) recent(mMain).getItem(0)).getCount() == 3);
	}

	/** IM login with the app server's token; the resident's groups with last message and unread count. */
	@Test
	public void recentGroupChats() throws Exception {
		until("the IM tab", () -> recent(mMain) != null && recent(mMain).getCount() == 1);
		assertEquals(ME, TIMManager.getInstance().getLoginUser());
		RecentEntity hall = (RecentEntity) recent(mMain).getItem(0);
		assertEquals("r1_hall", hall.getId());
		assertEquals(2, hall.getCount());
		View row = recent(mMain).getView(0, null, (ListView) mMain.findViewById(R.id.slv_recent));
		assertTrue(texts(row).contains("Garden Hall"));
		assertTrue(texts(row).contains("Who found a red umbrella?"));
		assertTrue(texts(row).contains("2"));
	}

	/** The banner ads and the community notice of the resident. */
	@Test
	public void bannerAndNotice() throws Exception {
		TextView notice = mMain.findViewById(R.id.tv_notify_content);
		until("the IM tab", () -> "Lift maintenance on Monday".contentEquals(notice.getText()));
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.panel_community_notify).getVisibility());
		until("the IM tab", () -> ((android.support.v4.view.ViewPager) mMain.findViewById(R.id.av_ads)).getAdapter().getCount() == 2);
	}

	/** The group info of a recent chat (chat screen, then its group info icon): name, notice, members. */
	@Test
	public void groupInfoAndAllMembers() throws Exception {
		Activity info = openGroupInfo();
		assertEquals("Garden Hall", ((TextView) info.findViewById(R.id.tv_group_name)).getText().toString());
		assertEquals("Water is off on Friday 9:00-12:00", ((TextView) info.findViewById(R.id.tv_group_notification)).getText().toString());
		GridView members = info.findViewById(R.id.gv_members);
		until("the IM tab", () -> members.getAdapter() != null && members.getAdapter().getCount() >= 3);
		// All members
		info.findViewById(R.id.tv_all_group_members).performClick();
		Activity all = startNext();
		ListView list = all.findViewById(R.id.lv_group_member);
		until("the IM tab", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
	}

	/** The name card: empty and too long are refused, a short one is set in the group. */
	@Test
	public void setNameCard() throws Exception {
		Activity info = openGroupInfo();
		for (String card : new String[]{" ", "ABCDEFGHIJK", "Alice 301"}) {
			info.findViewById(R.id.rl_nick_name).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.et_input)).setText(card);
			dialog.findViewById(R.id.btn_yes).performClick();
			until("the IM tab", () -> AppHost.toast() != null);
			if (card.equals(" ")) {
				assertEquals(info.getString(R.string.hint_input_group_nick_name), AppHost.toast());
			} else if (card.length() > 10) {
				assertEquals(info.getString(R.string.toast_group_namecard_too_long), AppHost.toast());
			}
			dialog.dismiss();
			ShadowToast.reset();
		}
		assertEquals("Alice 301", ((TextView) info.findViewById(R.id.tv_nick_name)).getText().toString());
	}

	/** Clear the records, then quit the group: it leaves the recent chats. */
	@Test
	public void clearRecordsAndQuit() throws Exception {
		Activity info = openGroupInfo();
		info.findViewById(R.id.tv_clear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		until("the IM tab", () -> info.getString(R.string.toast_del_conversion_record_succ).equals(AppHost.toast()));
		info.findViewById(R.id.tv_quit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		until("the IM tab", info::isFinishing);
		assertEquals(7, shadowOf(info).getResultCode());
		until("the IM tab", () -> recent(mMain).getCount() == 0);
	}

	/** The notice, changed by the group's admin: the group info shows the new one and opens it in full. */
	@Test
	public void groupNoticeChanged() throws Exception {
		until("the IM tab", () -> recent(mMain) != null && recent(mMain).getCount() == 1);
		IMLocalServer.setGroupInfo("r1_hall", null, null, "Lift 2 is back in service", null);
		Activity info = openGroupInfo();
		TextView notice = info.findViewById(R.id.tv_group_notification);
		until("the IM tab", () -> "Lift 2 is back in service".contentEquals(notice.getText()));
		info.findViewById(R.id.rl_group_notification).performClick();
		assertEquals("Lift 2 is back in service", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
	}

	/** Join another resident group from the IM tab's add button. */
	@Test
	public void joinResidentGroup() throws Exception {
		Activity add = openGroupAdd();
		View row = firstGroup(add);
		assertTrue(texts(row).contains("Building 2"));
		row.findViewById(R.id.ib_add).performClick();
		until("the IM tab", () -> add.getString(R.string.toast_add_group_succ).equals(AppHost.toast()));
		until("the IM tab", () -> recent(mMain).getCount() == 2);
	}

	/** A group the user was put in meanwhile (by its admin) gives the already-member error. */
	@Test
	public void joinGroupAlreadyMember() throws Exception {
		Activity add = openGroupAdd();
		View row = firstGroup(add);
		IMLocalServer.addGroupMember("r1_b2", ME);
		row.findViewById(R.id.ib_add).performClick();
		until("the IM tab", () -> add.getString(R.string.toast_already_group_member).equals(AppHost.toast()));
	}

	/** The IM help page from the menu of the IM tab's navigation bar. */
	@Test
	public void helpPage() throws Exception {
		mMain.findViewById(R.id.layout_right).performClick();
		PopupWindow menu = shadowOf(mApp).getLatestPopupWindow();
		((ListView) menu.getContentView()).performItemClick(null, 1, 1);
		WebView web = startNext().findViewById(R.id.web_view);
		until("the IM tab", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("http://127.0.0.1:8080/im/help.html"));
	}

	/** A group message while the app is in the background gives a notification that opens the chat; none in the foreground. */
	@Test
	public void notificationInBackground() throws Exception {
		until("the IM tab", () -> recent(mMain) != null && recent(mMain).getCount() == 1);
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		IMLocalServer.sendMessage(NEIGHBOUR, TIMConversationType.Group, "r1_hall", text("Lost keys at the gate"));
		until("the IM tab", () -> ((RecentEntity) recent(mMain).getItem(0)).getCount() == 3);
		// the IM notice has id 1 (the app's services show their own)
		assertNull(shadowOf(nm).getNotification(1));
		mMainCtl.pause().stop();
		IMLocalServer.sendMessage(NEIGHBOUR, TIMConversationType.Group, "r1_hall", text("Found them, thanks"));
		until("the IM tab", () -> shadowOf(nm).getNotification(1) != null);
		Notification notification = shadowOf(nm).getNotification(1);
		assertEquals("Garden Hall", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("Found them, thanks", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ChatNewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("r1_hall", open.getStringExtra("group_id"));
	}

	/** A home without resident groups: the IM tab showed its loading spinner for ever instead of the "add groups" panel. */
	@Test
	public void homeWithoutGroups() throws Exception {
		// the set-up's resident logs out; the user of home h2 (no groups) logs in
		mMainCtl.pause().stop().destroy();
		Session.onLogout(true);
		Activity main = startMain(mApp, "ZH0003", "abc123").get();
		until("the empty panel", () -> main.findViewById(R.id.im_empty_panel).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.img_data_loading).getVisibility());
	}

	/** The add-groups screen from the IM tab's add button, its list loaded. */
	Activity openGroupAdd() throws Exception {
		until("the IM tab", () -> recent(mMain) != null && recent(mMain).getCount() == 1);
		mMain.findViewById(R.id.tv_add_group).performClick();
		Activity add = startNext();
		ListView groups = add.findViewById(R.id.lv_groups);
		until("the IM tab", () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
		return add;
	}

	static View firstGroup(Activity add) {
		ListView groups = add.findViewById(R.id.lv_groups);
		return groups.getAdapter().getView(0, null, groups);
	}

	/** A text message. */
	static TIMMessage text(String text) {
		TIMTextElem elem = new TIMTextElem();
		elem.setText(text);
		TIMMessage msg = new TIMMessage();
		msg.addElement(elem);
		return msg;
	}

	/** The chat screen of the first recent group, then its group info screen. */
	Activity openGroupInfo() throws Exception {
		until("the IM tab", () -> recent(mMain) != null && recent(mMain).getCount() == 1);
		ListView list = mMain.findViewById(R.id.slv_recent);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity chat = startNext();
		chat.findViewById(R.id.layout_right).performClick();
		Activity info = startNext();
		until("the IM tab", () -> ((TextView) info.findViewById(R.id.tv_group_name)).getText().length() > 0);
		return info;
	}

	/** The texts a view shows, joined by newlines. */
	static String texts(View view) {
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
