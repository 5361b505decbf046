package com.evtetec.smarthome.entrance;

import static com.evtetec.smarthome.AppHost.idle;
import static com.evtetec.smarthome.AppHost.login;
import static com.evtetec.smarthome.AppHost.start;
import static com.evtetec.smarthome.AppHost.tap;
import static com.evtetec.smarthome.AppHost.tapForToast;
import static com.evtetec.smarthome.AppHost.text;
import static com.evtetec.smarthome.AppHost.toast;
import static com.evtetec.smarthome.AppHost.type;
import static com.evtetec.smarthome.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.module.EntryGuide;
import com.evtetec.smarthome.shell.EntranceSettingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The entrance settings (Me tab → guard setting) against the app server stand-in: homes and members,
 * switching home, the answer switch, call order and removing members, the shared dial number, adding
 * a member or renter. Each change is checked on the next load.
 */
@RunWith(RobolectricTestRunner.class)
public class EntranceSettingTest {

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

	/** The settings screen as the Me tab opens it, once its homes and members have loaded. */
	private Activity settings() throws Exception {
		Activity settings = start(new Intent(mApp, EntranceSettingActivity.class));
		until("members", () -> members(settings).size() > 0);
		return settings;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.lv_drag_sort);
	}

	/** The member rows as shown: name and role. */
	private static List<String> members(Activity activity) {
		List<String> rows = new ArrayList<>();
		ListView list = list(activity);
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(rowText(row, R.id.tv_member_name) + " " + rowText(row, R.id.tv_member_role));
		}
		return rows;
	}

	private static String rowText(View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}

	private static JSONObject server(String name, String key, String value) {
		synchronized (StandIns.sAppServer) {
			return StandIns.sAppServer.find(name, key, value);
		}
	}

	/** Picks a row of the drop-down list the last tap opened. */
	private static void pick(int position) throws InterruptedException {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle(100);
	}

	/** Touches the list at the middle of the view with this id in the row at position. */
	private static void touch(ListView list, int action, int position, int id) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		View target = row.findViewById(id);
		int[] at = new int[2];
		int[] origin = new int[2];
		target.getLocationInWindow(at);
		list.getLocationInWindow(origin);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0] - origin[0] + target.getWidth() / 2f,
				at[1] - origin[1] + target.getHeight() / 2f, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	private static int drawn(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** Me tab → guard setting opens the settings with the current home and its members by call order. */
	@Test
	public void loadHomesAndMembersFromMeTab() throws Exception {
		login("13800000001", "123456");
		EntryGuide.setGuideShowed();
		Activity main = start(new Intent("com.evtetec.smarthome.MAIN").setPackage(mApp.getPackageName()).putExtra("action_from", 11));
		tap(main, R.id.main_tab_self);
		until("the Me tab", () -> main.findViewById(R.id.tv_guard_setting) != null);
		tap(main, R.id.tv_guard_setting);
		Intent intent;
		do {
			intent = shadowOf(mApp).getNextStartedActivity();
		} while (intent != null && !EntranceSettingActivity.class.getName().equals(intent.getComponent().getClassName()));
		assertNotNull(intent);
		Activity settings = start(intent);
		until("members", () -> members(settings).size() == 2);
		assertEquals("Building 2, Room 301", text(settings, R.id.tv_resident_options));
		assertEquals(List.of("138****0001 Owner", "138****0002 Family member"), members(settings));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.bt_edit_member).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_panel_add_members).getVisibility());
		assertEquals("13800000001", text(settings, R.id.et_input_phone));
	}

	/** The other home shows its own members; a member (not owner) may not edit, add or set the number. */
	@Test
	public void switchHome() throws Exception {
		login("13800000001", "123456");
		Activity settings = settings();
		tap(settings, R.id.tv_resident_options);
		pick(1);
		assertEquals("Building 5, Room 102", text(settings, R.id.tv_resident_options));
		assertEquals(List.of("ZH0003 Owner", "138****0001 Family member"), members(settings));
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.bt_edit_member).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.ll_panel_add_members).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.ll_panel_unique_phone).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.ly_ignore_call_view).getVisibility());
	}

	/** A family member logs in: the settings start with the member's own role, the shared number read-only. */
	@Test
	public void familyMemberStartsWithoutOwnerControls() throws Exception {
		login("13800000002", "654321");
		Activity settings = settings();
		assertEquals("13800000001", text(settings, R.id.et_input_phone));
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.btn_setting_unique_phone).getVisibility());
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.bt_edit_member).getVisibility());
	}

	/** A VoIP user of an intercom home turns answering off; the next load shows it off. */
	@Test
	public void answerCallsSwitch() throws Exception {
		server("users", "user_id", "u1").put("isVoipEnabled", true);
		login("13800000001", "123456");
		Activity settings = settings();
		ImageButton button = settings.findViewById(R.id.btn_switch);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ly_ignore_call_view).getVisibility());
		assertEquals(R.drawable.tong_btn_close, drawn(button));
		tapForToast(settings, R.id.btn_switch, mApp.getString(R.string.toast_modify_succ));
		assertEquals(R.drawable.tong_btn_open, drawn(button));
		Activity again = settings();
		assertEquals(R.drawable.tong_btn_open, drawn((ImageButton) again.findViewById(R.id.btn_switch)));
	}

	/** The owner drags a member to the top and removes another; removing himself is refused. */
	@Test
	public void reorderAndRemoveMembers() throws Exception {
		synchronized (StandIns.sAppServer) {
			StandIns.sAppServer.data.getJSONArray("members").put(new JSONObject().put("home_id", "h1").put("uid", "u9")
					.put("name", "13900000009").put("roleId", "7").put("order", 3).put("isAnswer", true));
		}
		login("13800000001", "123456");
		Activity settings = settings();
		ListView list = list(settings);
		tap(settings, R.id.bt_edit_member);
		idle(100);
		touch(list, MotionEvent.ACTION_DOWN, 2, R.id.iv_drag_handle);
		touch(list, MotionEvent.ACTION_MOVE, 0, R.id.iv_drag_handle);
		touch(list, MotionEvent.ACTION_UP, 0, R.id.iv_drag_handle);
		idle(100);
		assertEquals(List.of("139****0009 Tenant", "138****0001 Owner", "138****0002 Family member"), members(settings));
		touch(list, MotionEvent.ACTION_DOWN, 1, R.id.iv_click_remove);
		touch(list, MotionEvent.ACTION_UP, 1, R.id.iv_click_remove);
		until("refusal", () -> mApp.getString(R.string.toast_undel_home).equals(toast()));
		touch(list, MotionEvent.ACTION_DOWN, 2, R.id.iv_click_remove);
		touch(list, MotionEvent.ACTION_UP, 2, R.id.iv_click_remove);
		idle(100);
		assertEquals(List.of("139****0009 Tenant", "138****0001 Owner"), members(settings));
		tapForToast(settings, R.id.bt_edit_member, mApp.getString(R.string.toast_modify_succ));
		assertEquals(mApp.getString(R.string.btn_edit), text(settings, R.id.bt_edit_member));
		assertEquals(List.of("139****0009 Tenant", "138****0001 Owner"), members(settings()));
	}

	/** The owner sets the shared dial number; a bad number is refused with a toast. */
	@Test
	public void setSharedDialNumber() throws Exception {
		login("13800000001", "123456");
		Activity settings = settings();
		tap(settings, R.id.btn_setting_unique_phone);
		type(settings, R.id.et_input_phone, "0755-12345678");
		tapForToast(settings, R.id.btn_setting_unique_phone, mApp.getString(R.string.toast_input_phone_tel));
		type(settings, R.id.et_input_phone, "12345678");
		tapForToast(settings, R.id.btn_setting_unique_phone, mApp.getString(R.string.toast_input_phone_tel));
		type(settings, R.id.et_input_phone, "010-12345678");
		tapForToast(settings, R.id.btn_setting_unique_phone, "Shared number set to 010-12345678");
		assertEquals(mApp.getString(R.string.btn_setting), text(settings, R.id.btn_setting_unique_phone));
		assertEquals("010-12345678", text(settings(), R.id.et_input_phone));
	}

	/** An IME_NULL action without a key event on the shared-number field must not crash the settings. */
	@Test
	public void imeNullWithoutKeyEventOnSharedNumber() throws Exception {
		login("13800000001", "123456");
		Activity settings = settings();
		tap(settings, R.id.btn_setting_unique_phone);
		// TextView.onEditorAction hands the listener no key event
		((EditText) settings.findViewById(R.id.et_input_phone)).onEditorAction(EditorInfo.IME_NULL);
		assertEquals(mApp.getString(R.string.btn_finish), text(settings, R.id.btn_setting_unique_phone));
	}

	/** The owner adds a renter (role, phone and ID card checked), sees the success screen, then adds another. */
	@Test
	public void addMemberOrRenter() throws Exception {
		login("13800000001", "123456");
		Activity settings = settings();
		tap(settings, R.id.tv_add_member);
		until("the form", () -> settings.findViewById(R.id.btn_add_members) != null);
		assertEquals("Building 2, Room 301", text(settings, R.id.tv_home_addr));
		assertEquals(mApp.getString(R.string.label_member_role_option),
				String.valueOf(((android.widget.TextView) settings.findViewById(R.id.tv_member_role_options)).getHint()));
		tapForToast(settings, R.id.btn_add_members, mApp.getString(R.string.label_member_role_option));
		tap(settings, R.id.tv_member_role_options);
		pick(1);
		assertEquals(mApp.getString(R.string.role_renter), text(settings, R.id.tv_member_role_options));
		tapForToast(settings, R.id.btn_add_members, mApp.getString(R.string.toast_uninput_telno));
		type(settings, R.id.common_user_name, "2390000000");
		tapForToast(settings, R.id.btn_add_members, mApp.getString(R.string.toast_input_phone_number));
		type(settings, R.id.common_user_name, "13900000008");
		tapForToast(settings, R.id.btn_add_members, mApp.getString(R.string.toast_input_id_card_empty));
		type(settings, R.id.user_id_card, "110105194912310021");
		tapForToast(settings, R.id.btn_add_members, mApp.getString(R.string.toast_input_id_card_error));
		type(settings, R.id.user_id_card, "11010519491231002X");
		tap(settings, R.id.btn_add_members);
		until("the success screen", () -> settings.findViewById(R.id.btn_add_other_members) != null);
		assertEquals(mApp.getString(R.string.label_add_member_success, "13900000008"), text(settings, R.id.tv_login_name));
		JSONObject added = server("members", "name", "13900000008");
		assertEquals("7", added.getString("roleId"));
		assertEquals("11010519491231002X", added.getString("idcard"));

		tap(settings, R.id.btn_add_other_members);
		until("the form again", () -> settings.findViewById(R.id.btn_add_members) != null);
		assertEquals("", text(settings, R.id.common_user_name));
		tap(settings, R.id.tv_member_role_options);
		pick(0);
		type(settings, R.id.common_user_name, "13900000007");
		tap(settings, R.id.btn_add_members);
		until("the success screen", () -> settings.findViewById(R.id.btn_add_other_members) != null);
		assertEquals("2", server("members", "name", "13900000007").getString("roleId"));
		settings.findViewById(R.id.btn_left).performClick();
		until("the settings", () -> members(settings).size() == 4);
		assertEquals(List.of("138****0001 Owner", "138****0002 Family member", "139****0008 Tenant", "139****0007 Family member"),
				members(settings));
	}

	/** Rules: while editing, switching home and adding are refused; the server's refusal is shown and nothing changes. */
	@Test
	public void editModeAndServerRefusals() throws Exception {
		login("13800000001", "123456");
		Activity settings = settings();
		tap(settings, R.id.bt_edit_member);
		tapForToast(settings, R.id.tv_add_member, mApp.getString(R.string.toast_save_edit));
		tap(settings, R.id.tv_resident_options);
		pick(1);
		assertEquals(mApp.getString(R.string.toast_save_edit), toast());
		assertEquals("Building 2, Room 301", text(settings, R.id.tv_resident_options));
		// the server no longer counts the user as owner: the order is refused with its message
		server("members", "uid", "u1").put("roleId", "2");
		tapForToast(settings, R.id.bt_edit_member, "only the owner edits the members");
		assertEquals(mApp.getString(R.string.btn_confirm), text(settings, R.id.bt_edit_member));
	}
}
