package com.evtetec.smarthome.selfcenter;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.evtetec.smarthome.AppHost.dialog;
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
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.shell.AboutActivity;
import com.evtetec.smarthome.shell.AdviceActivity;
import com.evtetec.smarthome.shell.MySelfInfoActivity;
import com.evtetec.smarthome.shell.SwitchResidentActivity;
import com.smarthome.common.entity.LoginEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.AccountApi;

/** The Me screens: profile (nickname, real name), password, phone, home, feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class SelfCenterTest {

	private static final String ENTRY = "com.evtetec.smarthome.ENTRY_LAUNCHER";

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	private static Activity open(Class<? extends Activity> clazz) throws Exception {
		return start(new Intent(RuntimeEnvironment.getApplication(), clazz));
	}

	private static LoginEntity me() {
		return Session.getAppSessionByKey("userInfo", LoginEntity.class);
	}

	private static String code(String phone, String type) {
		return AccountApi.smsCode(StandIns.sAppServer, phone, type);
	}

	@Test
	public void modifyNicknameAndRealName() throws Exception {
		login("13800000001", "123456");
		Activity info = open(MySelfInfoActivity.class);
		assertEquals("Alice", text(info, R.id.tv_nick_name));
		tap(info, R.id.ll_nick_name);
		type(info, R.id.et_name, "Alice");
		tapForToast(info, R.id.btn_confirm, info.getString(R.string.toast_input_unsanme_nickname));
		type(info, R.id.et_name, "Al ice");
		tapForToast(info, R.id.btn_confirm, info.getString(R.string.toast_input_right_nick_name));
		type(info, R.id.et_name, "Alicia");
		tapForToast(info, R.id.btn_confirm, info.getString(R.string.toast_modify_succ));
		assertEquals("Alicia", me().getNickName());
		until("the profile", () -> info.findViewById(R.id.ll_real_name) != null);
		assertEquals("Alicia", text(info, R.id.tv_nick_name));

		tap(info, R.id.ll_real_name);
		assertEquals("Alice Chen", text(info, R.id.et_name));
		type(info, R.id.et_name, "Alice Wang");
		tapForToast(info, R.id.btn_confirm, info.getString(R.string.toast_modify_succ));
		assertEquals("Alice Wang", me().getRealName());
		assertEquals("Alice Wang", StandIns.sAppServer.find("users", "user_id", "u1").getString("real_name"));
	}

	@Test
	public void changePasswordChecksThenLogsInAgain() throws Exception {
		login("13800000002", "654321");
		Activity info = open(MySelfInfoActivity.class);
		tap(info, R.id.ll_change_pwd);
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
		untilStarted(ENTRY);
		login("13800000002", "bob999");
	}

	@Test
	public void changeBoundPhone() throws Exception {
		login("13800000001", "123456");
		Activity info = open(MySelfInfoActivity.class);
		tap(info, R.id.ll_phone);
		assertEquals(android.math.Maths.hidePhoneNum("13800000001"), text(info, R.id.tv_binding_phone_num));
		tap(info, R.id.btn_change_phone_num);
		type(info, R.id.et_new_phone_num, "13800000001");
		tapForToast(info, R.id.btn_confirm, info.getString(R.string.toast_input_no_same_phone));
		type(info, R.id.et_new_phone_num, "13700000001");
		type(info, R.id.et_pwd, "111111");
		tapForToast(info, R.id.btn_confirm, info.getString(R.string.toast_error_password));
		type(info, R.id.et_pwd, "123456");
		tap(info, R.id.btn_confirm);
		dialog(BUTTON_POSITIVE);
		until("the code screen", () -> info.findViewById(R.id.et_check_code) != null);
		type(info, R.id.et_check_code, code("13700000001", "3"));
		tapForToast(info, R.id.btn_confirm, info.getString(R.string.toast_change_phone_succ));
		untilStarted(ENTRY);
		login("13700000001", "123456");
	}

	@Test
	public void guestBindsPhone() throws Exception {
		login("ZH0003", "abc123");
		Activity bind = open(BindingPhoneActivity.class);
		type(bind, R.id.et_phone, "1370000");
		tapForToast(bind, R.id.btn_bingding_phone, bind.getString(R.string.toast_input_phone_number));
		type(bind, R.id.et_phone, "13700000003");
		tapForToast(bind, R.id.btn_bingding_phone, bind.getString(R.string.toast_req_verify_code));
		until("the code screen", () -> bind.findViewById(R.id.et_check_code) != null);
		type(bind, R.id.et_check_code, code("13700000003", "4"));
		tap(bind, R.id.btn_confirm);
		until("the bound dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(bind.getString(R.string.label_bind_phone_succ), ((android.widget.TextView) done.findViewById(R.id.dialog_content)).getText().toString());
		done.findViewById(R.id.btn_ok).performClick();
		untilStarted(ENTRY);
		login("13700000003", "abc123");
	}


	@Test
	public void sendFeedback() throws Exception {
		login("13800000001", "123456");
		Activity advice = open(AdviceActivity.class);
		tapForToast(advice, R.id.btn_publish, advice.getString(R.string.toast_input_acvice_cont));
		type(advice, R.id.input_advice, "The lift is slow");
		tapForToast(advice, R.id.btn_publish, advice.getString(R.string.toast_submit_succ));
		assertTrue(advice.isFinishing());
		assertEquals("The lift is slow", StandIns.sAppServer.data.getJSONArray("advices").getJSONObject(0).getString("advise"));
	}

	@Test
	public void aboutShowsVersion() throws Exception {
		Activity about = open(AboutActivity.class);
		assertTrue(text(about, R.id.tv_about_version).startsWith(about.getString(R.string.app_name)));
	}
}
