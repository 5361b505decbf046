/*
 * Drives the Me tab and the screens it opens through Robolectric, against the servers StandIns
 * starts and stops around each test. Most tests log in with login, then either open a screen by
 * class with open, or build the main screen with mainScreen and follow taps with started, which
 * drains the started-activity queue to find the intent of one class. Results are checked on the
 * session's LoginEntity through me and on the records of StandIns.sAppServer. Version checks only
 * queue an AppClientService start, which runVersionCheck builds and runs itself.
 */
package com.evtetec.smarthome.selfcenter;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.evtetec.smarthome.AppHost.dialog;
import static com.evtetec.smarthome.AppHost.idle;
import static com.evtetec.smarthome.AppHost.login;
import static com.evtetec.smarthome.AppHost.start;
import static com.evtetec.smarthome.AppHost.tap;
import static com.evtetec.smarthome.AppHost.tapForToast;
import static com.evtetec.smarthome.AppHost.text;
import static com.evtetec.smarthome.AppHost.toast;
import static com.evtetec.smarthome.AppHost.type;
import static com.evtetec.smarthome.AppHost.until;
import static com.evtetec.smarthome.AppHost.untilStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.context.AppClientService;
import com.evtetec.smarthome.module.EntryGuide;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.shell.AboutActivity;
import com.evtetec.smarthome.shell.AdviceActivity;
import com.evtetec.smarthome.shell.MainActivity;
import com.evtetec.smarthome.shell.MySelfInfoActivity;
import com.evtetec.smarthome.shell.SwitchResidentActivity;
import com.smarthome.common.entity.LoginEntity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import server.AccountApi;

/** The Me screens: profile (nickname, real name), password, phone, home, feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class SelfCenterTest {

	/**
	 * Login screen action; untilStarted waits for it after a change that sends the user back to
	 * log in.
	 */
	private static final String ENTRY = "com.evtetec.smarthome.ENTRY_LAUNCHER";

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/**
	 * Starts an activity by class, without the screen that would normally open it.
	 */
	private static Activity open(Class<? extends Activity> clazz) throws Exception {
		return start(new Intent(RuntimeEnvironment.getApplication(), clazz));
	}

	private static LoginEntity me() {
		// The user record the session holds under "userInfo"; read after each change to see it
		// saved in the session.
		return Session.getAppSessionByKey("userInfo", LoginEntity.class);
	}

	/**
	 * Reads the issued SMS code; these tests use type "3" for a phone change and "4" for binding a
	 * guest's phone.
	 */
	private static String code(String phone, String type) {
		return AccountApi.smsCode(StandIns.sAppServer, phone, type);
	}

	/** The main screen as the login screen opens it, once the user's homes are loaded */
	private static MainActivity mainScreen(String account, String password) throws Exception {
		EntryGuide.setGuideShowed();
		login(account, password);
		// setPackage keeps the implicit MAIN action inside this app.
		MainActivity main = (MainActivity) start(new Intent("com.evtetec.smarthome.MAIN")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("action_from", 11));
		// Tests that read the home or the tabs need the current home loaded first.
		until("the homes", () -> Session.currUserHomeEntity != null);
		return main;
	}

	/** The intent of the activity of that class the app started last (the others started before it are passed over) */
	private static Intent started(Class<? extends Activity> clazz) throws InterruptedException {
		// A one-element array, so the lambda can store what it finds.
		Intent[] found = new Intent[1];
		until("start of " + clazz.getSimpleName(), () -> {
			// Each poll drains every queued start, and a later match overwrites an earlier one, so
			// the last wins; starts of other classes are taken off the queue and lost.
			for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				if (intent.getComponent() != null && clazz.getName().equals(intent.getComponent().getClassName())) {
					found[0] = intent;
				}
			}
			// Stays false until a matching start is seen, so until keeps polling.
			return found[0] != null;
		});
		return found[0];
	}

	/** The app service runs the version check the app asked for (Android would create it) */
	private static void runVersionCheck() {
		// Drains the queued service starts; only ACTION_CHECK_VERSION ones are run, the rest are
		// dropped.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (AppClientService.ACTION_CHECK_VERSION.equals(intent.getAction())) {
				// create then startCommand with flags 0 and start id 1 runs the service the way a
				// start request would.
				Robolectric.buildService(AppClientService.class, intent).create().startCommand(0, 1);
			}
		}
	}

	/** The Me tab shows the user, the home and the personal modules; the version check badges a newer version */
	@Test
	public void mePageShowsUserHomeModulesAndVersionBadge() throws Exception {
		MainActivity main = mainScreen("13800000001", "123456");
		tap(main, R.id.main_tab_self);
		ViewGroup mall = main.findViewById(R.id.panel_mall_channel_item);
		ViewGroup community = main.findViewById(R.id.panel_community_channel_item);
		// Waits on the community panel only; the mall panel is read right after.
		until("the modules", () -> community.getChildCount() > 0);
		assertEquals("Alice", text(main, R.id.label_my_name));
		assertEquals("Building 2, Room 301", text(main, R.id.tv_community));
		assertEquals("Shop", ((TextView) mall.findViewById(R.id.tv_layout_title)).getText().toString());
		assertEquals("Laundry", ((TextView) community.findViewById(R.id.tv_layout_title)).getText().toString());
		assertEquals(2, mall.getChildCount());  // the one module and the panel's closing line, no divider after it

		tap(main, R.id.panel_check_version);
		// The tap only queues the service start; runVersionCheck makes the check happen.
		runVersionCheck();
		until("already latest", () -> main.getString(R.string.toast_already_latest).equals(toast()));
		// Raising the server's verCode to "2" makes the next check report a newer version.
		StandIns.sAppServer.data.getJSONObject("app_version").put("verCode", "2");
		tap(main, R.id.panel_check_version);
		runVersionCheck();
		// the badge sits over the title, the two in one frame
		until("the badge", () -> main.findViewById(R.id.label_version_title).getParent() instanceof FrameLayout);
		ViewGroup badged = (ViewGroup) main.findViewById(R.id.label_version_title).getParent();
		assertEquals(View.VISIBLE, badged.getChildAt(1).getVisibility());
		assertEquals("NEW", ((TextView) badged.getChildAt(1)).getText().toString());
	}

	/** The head image: a picture chosen from the album is uploaded, and the Me page shows it when the profile returns */
	@Test
	public void headImageFromAlbumShowsOnMePage() throws Exception {
		MainActivity main = mainScreen("13800000001", "123456");
		tap(main, R.id.main_tab_self);
		ImageView head = main.findViewById(R.id.iv_head);
		// Before any upload the head shows no bitmap.
		assertFalse(head.getDrawable() instanceof BitmapDrawable);
		tap(main, R.id.ll_me_info);
		// The intent is kept, so the info screen's result can be delivered back against it below.
		Intent infoIntent = started(MySelfInfoActivity.class);
		Activity info = start(infoIntent);
		// A text file is picked first, so the upload must be refused.
		File notPicture = File.createTempFile("head", ".txt");
		Files.write(notPicture.toPath(), "not a picture".getBytes());
		pickFromAlbum(info, notPicture);
		until("the refusal", () -> "the file is not a picture".equals(toast()));
		// A refused file leaves the result cancelled.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());
		File picture = File.createTempFile("head", ".png");
		// A 40 by 30 RGB PNG, a real picture for the upload.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		pickFromAlbum(info, picture);
		until("the upload", () -> info.getString(R.string.toast_modify_succ).equals(toast()));
		// The path the server stored for u1 must match the one the session holds.
		String path = StandIns.sAppServer.find("users", "user_id", "u1").getString("headerImgPath");
		assertEquals(path, me().getHeaderImgPath());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

		info.finish();
		// Delivers the info screen's result to the main screen as if it had returned, which makes
		// the Me page reload the head image.
		shadowOf(main).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		until("the head image", () -> head.getDrawable() instanceof BitmapDrawable);
	}

	/** Another home becomes the current one; the main screen's tabs follow its modules */
	@Test
	public void switchHomeRebuildsMainTabs() throws Exception {
		MainActivity main = mainScreen("13800000001", "123456");
		// The first home shows the security tab.
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_security).getVisibility());
		tap(main, R.id.main_tab_self);
		tap(main, R.id.ll_community_switch);
		Activity switcher = start(started(SwitchResidentActivity.class));
		ListView homes = switcher.findViewById(R.id.list_residents);
		// The user has two homes.
		until("the homes", () -> homes.getCount() == 2);
		assertEquals("Building 2, Room 301", text(switcher, R.id.tv_home_addr));
		// Position 1 is the second home, h2.
		shadowOf(homes).performItemClick(1);
		until("switched", () -> switcher.getString(R.string.toast_switch_resident_succ).equals(toast()));
		assertEquals("h2", Session.currUserHomeEntity.getHomeId());
		assertEquals("h2", me().getHomeId());
		// The server puts the chosen home first in the user's homes.
		assertEquals("h2", StandIns.sAppServer.find("users", "user_id", "u1").getJSONArray("homes").getString(0));
		// After the switch the security tab is hidden, following h2's modules.
		assertEquals(View.GONE, main.findViewById(R.id.main_tab_security).getVisibility());
		until("the switch screen closes", switcher::isFinishing);
	}

	/** Rule: a current home the server no longer lists is left for the first one it lists */
	@Test
	public void switchScreenLeavesHomeNoLongerListed() throws Exception {
		login("13800000001", "123456");
		// Leaves only h2 on the server before the switch screen loads, so the current home h1 is
		// no longer listed.
		StandIns.sAppServer.find("users", "user_id", "u1").put("homes", new JSONArray().put("h2"));
		Activity switcher = open(SwitchResidentActivity.class);
		until("switched", () -> switcher.getString(R.string.toast_switch_resident_succ).equals(toast()));
		assertEquals("h2", me().getHomeId());
		// The session takes the address of h2 as well as its id.
		assertEquals("Building 5, Room 102", me().getHomeAddr());
	}

	/** A refused switch must leave the current home shown, and a second tap on the other home must still switch */
	@Test
	public void failedSwitchKeepsHomeAndAllowsRetry() throws Exception {
		login("13800000001", "123456");
		Activity switcher = open(SwitchResidentActivity.class);
		ListView homes = switcher.findViewById(R.id.list_residents);
		until("the homes", () -> homes.getCount() == 2);
		// the server no longer counts the second home as the user's, so it refuses the switch
		StandIns.sAppServer.find("users", "user_id", "u1").put("homes", new JSONArray().put("h1"));
		// The list was loaded with both homes, so the item is still there to click.
		shadowOf(homes).performItemClick(1);
		until("the refusal", () -> "not a home of the user".equals(toast()));
		// After the refusal the label still shows the first home.
		assertEquals("Building 2, Room 301", text(switcher, R.id.tv_home_addr));
		// Gives h2 back, so the second tap on the same item is accepted.
		StandIns.sAppServer.find("users", "user_id", "u1").put("homes", new JSONArray().put("h1").put("h2"));
		shadowOf(homes).performItemClick(1);
		until("switched", () -> switcher.getString(R.string.toast_switch_resident_succ).equals(toast()));
		assertEquals("h2", me().getHomeId());
	}

	/** The head row's sheet, its album button, and the album answering with the file */
	private static void pickFromAlbum(Activity info, File file) throws InterruptedException {
		tap(info, R.id.ll_head);
		// The sheet's album button is found by its text.
		tapText(info, info.getString(R.string.label_choose_from_album));
		// Takes the request the album button started; it must be ACTION_PICK.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with a file URI, as an album would.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Taps the view on the screen that shows text (a sheet's button) */
	private static void tapText(Activity activity, String text) throws InterruptedException {
		View view = withText(activity.getWindow().getDecorView(), text);
		// performClick returns false when the view has no click listener, which fails the assert
		// too.
		assertTrue("no view with " + text, view != null && view.performClick());
		// Lets the work posted by the click run.
		idle(50);
	}

	/**
	 * Depth-first search for the first TextView whose text matches exactly; null if none. Buttons
	 * match, since Button extends TextView.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The ViewGroup check in the loop condition stops the search at leaf views.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void modifyNicknameAndRealName() throws Exception {
		login("13800000001", "123456");
		Activity info = open(MySelfInfoActivity.class);
		assertEquals("Alice", text(info, R.id.tv_nick_name));
		tap(info, R.id.ll_nick_name);
		type(info, R.id.et_name, "Alice");
		// The current nickname is refused as unchanged, and the one with a space below as badly
		// formed.
		tapForToast(info, R.id.btn_confirm, info.getString(R.string.toast_input_unsanme_nickname));
		type(info, R.id.et_name, "Al ice");
		tapForToast(info, R.id.btn_confirm, info.getString(R.string.toast_input_right_nick_name));
		type(info, R.id.et_name, "Alicia");
		tapForToast(info, R.id.btn_confirm, info.getString(R.string.toast_modify_succ));
		// The session holds the new nickname as soon as the success toast shows.
		assertEquals("Alicia", me().getNickName());
		// The same activity goes back to its profile layout, detected by the real-name row.
		until("the profile", () -> info.findViewById(R.id.ll_real_name) != null);
		assertEquals("Alicia", text(info, R.id.tv_nick_name));

		tap(info, R.id.ll_real_name);
		// The real-name field opens filled with the current real name.
		assertEquals("Alice Chen", text(info, R.id.et_name));
		type(info, R.id.et_name, "Alice Wang");
		tapForToast(info, R.id.btn_confirm, info.getString(R.string.toast_modify_succ));
		assertEquals("Alice Wang", me().getRealName());
		// The server's record changes as well as the session's.
		assertEquals("Alice Wang", StandIns.sAppServer.find("users", "user_id", "u1").getString("real_name"));
	}

	@Test
	public void changePasswordChecksThenLogsInAgain() throws Exception {
		login("13800000002", "654321");
		Activity info = open(MySelfInfoActivity.class);
		tap(info, R.id.ll_change_pwd);
		// Each typed value clears one check so the next shows: empty old, empty new, bad new,
		// empty confirm, wrong old, new equal to old, confirm mismatch; the wrong old password is
		// only reported once the fields pass their local checks.
		tapForToast(info, R.id.btn_next, info.getString(R.string.toast_input_old_pwd));
		type(info, R.id.old_pwd, "000000");
		tapForToast(info, R.id.btn_next, info.getString(R.string.toast_input_new_pwd));
		type(info, R.id.new_pwd, "b 1");
		tapForToast(info, R.id.btn_next, info.getString(R.string.toast_input_illegal_pwd));
		type(info, R.id.new_pwd, "654321");
		tapForToast(info, R.id.btn_next, info.getString(R.string.toast_confirm_new_pwd));
		type(info, R.id.confirm_pwd, "bob999");
		tapForToast(info, R.id.btn_next, info.getString(R.string.toast_old_pwd_error));
		type(info, R.id.old_pwd, "654321");
		tapForToast(info, R.id.btn_next, info.getString(R.string.toast_in_old_pwd));
		type(info, R.id.new_pwd, "bob998");
		tapForToast(info, R.id.btn_next, info.getString(R.string.toast_insame_pwd));
		type(info, R.id.new_pwd, "bob999");
		tapForToast(info, R.id.btn_next, info.getString(R.string.toast_change_pwd_succ));
		// A password change sends the user back to the login screen; logging in with the new
		// password proves it.
		untilStarted(ENTRY);
		login("13800000002", "bob999");
	}

	@Test
	public void changeBoundPhone() throws Exception {
		login("13800000001", "123456");
		Activity info = open(MySelfInfoActivity.class);
		tap(info, R.id.ll_phone);
		// The bound phone is shown masked as Maths.hidePhoneNum masks it.
		assertEquals(android.math.Maths.hidePhoneNum("13800000001"), text(info, R.id.tv_binding_phone_num));
		tap(info, R.id.btn_change_phone_num);
		type(info, R.id.et_new_phone_num, "13800000001");
		// The phone already bound is refused as the new one.
		tapForToast(info, R.id.btn_confirm, info.getString(R.string.toast_input_no_same_phone));
		type(info, R.id.et_new_phone_num, "13700000001");
		type(info, R.id.et_pwd, "111111");
		// A wrong password is refused before any code is requested.
		tapForToast(info, R.id.btn_confirm, info.getString(R.string.toast_error_password));
		type(info, R.id.et_pwd, "123456");
		tap(info, R.id.btn_confirm);
		dialog(BUTTON_POSITIVE);
		until("the code screen", () -> info.findViewById(R.id.et_check_code) != null);
		type(info, R.id.et_check_code, code("13700000001", "3"));
		tapForToast(info, R.id.btn_confirm, info.getString(R.string.toast_change_phone_succ));
		// A phone change also returns to the login screen; the new phone then logs in with the
		// unchanged password.
		untilStarted(ENTRY);
		login("13700000001", "123456");
	}

	@Test
	public void guestBindsPhone() throws Exception {
		// A guest account; its Me tab shows the row for binding a phone.
		MainActivity main = mainScreen("ZH0003", "abc123");
		tap(main, R.id.main_tab_self);
		assertTrue(main.findViewById(R.id.ll_binding_phone_group).isShown());
		tap(main, R.id.ll_binding_phone_group);
		Activity bind = start(started(BindingPhoneActivity.class));
		// Seven digits are refused as a phone number.
		type(bind, R.id.et_phone, "1370000");
		tapForToast(bind, R.id.btn_bingding_phone, bind.getString(R.string.toast_input_phone_number));
		type(bind, R.id.et_phone, "13700000003");
		tapForToast(bind, R.id.btn_bingding_phone, bind.getString(R.string.toast_req_verify_code));
		until("the code screen", () -> bind.findViewById(R.id.et_check_code) != null);
		type(bind, R.id.et_check_code, code("13700000003", "4"));
		tap(bind, R.id.btn_confirm);
		// The result dialog appears after the server answers, so the wait checks that it exists
		// and is showing.
		until("the bound dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(bind.getString(R.string.label_bind_phone_succ), ((android.widget.TextView) done.findViewById(R.id.dialog_content)).getText().toString());
		done.findViewById(R.id.btn_ok).performClick();
		untilStarted(ENTRY);
		// The guest's password now works with the bound phone as account.
		login("13700000003", "abc123");
	}


	@Test
	public void sendFeedback() throws Exception {
		MainActivity main = mainScreen("13800000001", "123456");
		tap(main, R.id.main_tab_self);
		tap(main, R.id.panel_advice);
		Activity advice = start(started(AdviceActivity.class));
		// Empty feedback is refused.
		tapForToast(advice, R.id.btn_publish, advice.getString(R.string.toast_input_acvice_cont));
		type(advice, R.id.input_advice, "The lift is slow");
		tapForToast(advice, R.id.btn_publish, advice.getString(R.string.toast_submit_succ));
		// The screen closes itself after a successful submission.
		assertTrue(advice.isFinishing());
		// The server keeps the text under "advise" in the first entry of its advices.
		assertEquals("The lift is slow", StandIns.sAppServer.data.getJSONArray("advices").getJSONObject(0).getString("advise"));
	}

	@Test
	public void aboutShowsVersion() throws Exception {
		Activity about = open(AboutActivity.class);
		// The version label begins with the app's name.
		assertTrue(text(about, R.id.tv_about_version).startsWith(about.getString(R.string.app_name)));
	}
}
