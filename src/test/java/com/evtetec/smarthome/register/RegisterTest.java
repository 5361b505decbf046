/*
 * Exercises the register, forgotten-password and password-field behaviour of the app through
 * Robolectric. StandIns.start brings up the servers before each test and StandIns.stop takes them
 * down after it. The SMS code the server issued is read through code, so each flow can type both a
 * wrong code and the right one. AppHost helpers start activities, type, tap, answer dialogs and
 * poll with until for results that arrive later, such as toasts or a layout change. Flows that
 * succeed end on the login screen and log in to prove the result was kept.
 */
package com.evtetec.smarthome.register;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.evtetec.smarthome.AppHost.dialog;
import static com.evtetec.smarthome.AppHost.idle;
import static com.evtetec.smarthome.AppHost.start;
import static com.evtetec.smarthome.AppHost.startNext;
import static com.evtetec.smarthome.AppHost.tap;
import static com.evtetec.smarthome.AppHost.tapForToast;
import static com.evtetec.smarthome.AppHost.text;
import static com.evtetec.smarthome.AppHost.toast;
import static com.evtetec.smarthome.AppHost.type;
import static com.evtetec.smarthome.AppHost.until;
import static com.evtetec.smarthome.AppHost.untilStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.shell.FoggetActivity;
import com.evtetec.smarthome.shell.RegisterActivity;
import com.smarthome.common.entity.LoginEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AccountApi;

/** Register with an SMS code and reset a forgotten password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Action of the login screen; the flows start here and log in here at the end.
	 */
	private static final String ENTRY = "com.evtetec.smarthome.ENTRY_LAUNCHER";
	/**
	 * Action that untilStarted waits for to prove a login reached the main screen.
	 */
	private static final String MAIN = "com.evtetec.smarthome.MAIN";

	@Before
	public void setUp() throws Exception {
		// Started before every test and stopped after it, so the code lookups and logins below
		// have a server to reach.
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/**
	 * Reads the code the app server holds for the phone and code type; these tests use type "0"
	 * for registering and "1" for a password reset.
	 */
	private static String code(String phone, String type) {
		return AccountApi.smsCode(StandIns.sAppServer, phone, type);
	}

	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		String phone = "13912345678";
		// Taps the register link on the login screen; startNext then builds the activity that the
		// tap started.
		tap(start(new Intent(ENTRY)), R.id.tv_register);
		Activity reg = startNext();
		type(reg, R.id.et_reg_nick_name, "Dora");
		type(reg, R.id.et_reg_name, phone);
		type(reg, R.id.et_reg_pwd, "dora66");
		tap(reg, R.id.btn_reg);
		// The confirmation dialog names the phone the code goes to, and it must be answered with
		// the positive button before any code is requested.
		assertEquals(reg.getString(R.string.label_will_send_sms_to_phone, phone),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		dialog(BUTTON_POSITIVE);
		// The same register activity switches to its code layout, so the wait looks for a view
		// that only that layout has.
		until("the code screen", () -> reg.findViewById(R.id.tv_send_sms) != null);
		assertEquals(reg.getString(R.string.toast_req_verify_code), toast());
		// A non-null code proves the server issued one for this phone under type "0".
		assertNotNull(code(phone, "0"));
		assertEquals(reg.getString(R.string.label_sent_sms_to_phone, phone), text(reg, R.id.tv_phone));

		// resend, then a wrong code is refused and the sent one registers
		tap(reg, R.id.tv_send_sms);
		// Resending goes through the same dialog; waiting on the toast makes sure the second
		// request finished before the code is read.
		dialog(BUTTON_POSITIVE);
		until("the resent code", () -> reg.getString(R.string.toast_req_verify_code).equals(toast()));
		// The "x" prefix makes the code wrong; the code is read after the resend, so it is the
		// latest one the server holds.
		type(reg, R.id.et_reg_check_code, "x" + code(phone, "0"));
		tapForToast(reg, R.id.btn_finish, "wrong verification code");
		type(reg, R.id.et_reg_check_code, code(phone, "0"));
		tapForToast(reg, R.id.btn_finish, reg.getString(R.string.toast_reg_success));
		// The screen closes itself after the success toast, so the wait is on isFinishing rather
		// than on a new activity.
		until("register closes", reg::isFinishing);

		// the login screen holds the phone; the new account logs in
		Activity login = start(new Intent(ENTRY));
		// The account field comes up filled with the registered phone, which shows the
		// registration was saved where the login screen reads it.
		assertEquals(phone, text(login, R.id.edt_account));
		type(login, R.id.edt_pwd, "dora66");
		tap(login, R.id.btn_login);
		// Passes only if logging in with the new password reaches MAIN.
		untilStarted(MAIN);
	}

	@Test
	public void registerRefusesEmptyAndInvalidFields() throws Exception {
		// Starts RegisterActivity directly by class, skipping the login screen.
		Activity reg = start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		// Each tap is refused with the toast for the first failing field, so the steps follow the
		// order of the checks: empty nickname, bad nickname, empty phone, bad phone, empty
		// password.
		tapForToast(reg, R.id.btn_reg, reg.getString(R.string.toast_empty_nick_name));
		// The hyphen makes the nickname fail its format check.
		type(reg, R.id.et_reg_nick_name, "Do-ra");
		tapForToast(reg, R.id.btn_reg, reg.getString(R.string.toast_input_right_nick_name));
		type(reg, R.id.et_reg_nick_name, "Dora");
		tapForToast(reg, R.id.btn_reg, reg.getString(R.string.toast_empty_name));
		// Five digits are refused as a phone number.
		type(reg, R.id.et_reg_name, "12345");
		tapForToast(reg, R.id.btn_reg, reg.getString(R.string.toast_input_right_vistor_phone_number));
		// This number already has an account on the server, which the last step relies on.
		type(reg, R.id.et_reg_name, "13800000001");
		tapForToast(reg, R.id.btn_reg, reg.getString(R.string.toast_empty_pwd));
		// a registered phone gets no code
		type(reg, R.id.et_reg_pwd, "dora66");
		tap(reg, R.id.btn_reg);
		// All fields now pass the local checks, so the dialog appears, and the refusal only comes
		// back from the server after the code request.
		dialog(BUTTON_POSITIVE);
		until("refusal", () -> "the phone number is already registered".equals(toast()));
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() throws Exception {
		// Phone of an existing account whose password is reset here.
		String phone = "13800000002";
		tap(start(new Intent(ENTRY)), R.id.tv_fogget_pwd);
		Activity forgot = startNext();
		// With no phone typed, the get-code tap is refused locally.
		tapForToast(forgot, R.id.btn_get_code, forgot.getString(R.string.toast_input_phoneno));
		type(forgot, R.id.et_phone_number, phone);
		tapForToast(forgot, R.id.btn_get_code, forgot.getString(R.string.toast_req_verify_code));
		// Reset codes are looked up under type "1".
		type(forgot, R.id.et_verify_code, "x" + code(phone, "1"));
		tapForToast(forgot, R.id.btn_next, "wrong verification code");
		type(forgot, R.id.et_verify_code, code(phone, "1"));
		// A correct code moves the same activity to its new-password layout, which is waited for
		// below through its field.
		tap(forgot, R.id.btn_next);
		until("the reset screen", () -> forgot.findViewById(R.id.new_pwd) != null);

		type(forgot, R.id.new_pwd, "bob777");
		type(forgot, R.id.confirm_pwd, "bob778");
		// A confirm that differs from the new password is refused with its own toast.
		tapForToast(forgot, R.id.btn_next, forgot.getString(R.string.toast_insame_pwd));
		type(forgot, R.id.confirm_pwd, "bob777");
		tapForToast(forgot, R.id.btn_next, forgot.getString(R.string.toast_change_pwd_succ));
		// Like register, the reset screen closes itself after the success toast.
		until("reset closes", forgot::isFinishing);

		Activity login = start(new Intent(ENTRY));
		// The login screen shows the phone the reset was done for.
		assertEquals(phone, text(login, R.id.edt_account));
		type(login, R.id.edt_pwd, "bob777");
		tap(login, R.id.btn_login);
		untilStarted(MAIN);
	}

	/** Leaving the code screen right after the register succeeds must not crash the app */
	@Test
	public void leavingCodeScreenDuringSuccessDelayDoesNotCrash() throws Exception {
		String phone = "13912345678";
		Activity reg = start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		type(reg, R.id.et_reg_nick_name, "Dora");
		type(reg, R.id.et_reg_name, phone);
		type(reg, R.id.et_reg_pwd, "dora66");
		tap(reg, R.id.btn_reg);
		dialog(BUTTON_POSITIVE);
		// Waits for the code field itself, since it is typed into next.
		until("the code screen", () -> reg.findViewById(R.id.et_reg_check_code) != null);
		type(reg, R.id.et_reg_check_code, code(phone, "0"));
		tapForToast(reg, R.id.btn_finish, reg.getString(R.string.toast_reg_success));
		// back returns to the first register screen before the screen closes itself
		reg.onBackPressed();
		// idle lets the delayed work after the success run with the code screen already left; the
		// test fails if that work throws.
		idle(1000);
		// The saved login info still holds the new phone as account, so the success was kept
		// despite leaving early.
		assertEquals(phone, LoginEntity.LoginInfo.obtainLoginInfo().account);
	}

	/** Leaving the reset screen right after the new password is set must not crash the app */
	@Test
	public void leavingResetScreenDuringSuccessDelayDoesNotCrash() throws Exception {
		String phone = "13800000002";
		// An ActivityController instead of start lets the test drive pause, stop and destroy
		// itself.
		ActivityController<FoggetActivity> screen = Robolectric.buildActivity(FoggetActivity.class).setup();
		Activity forgot = screen.get();
		type(forgot, R.id.et_phone_number, phone);
		tapForToast(forgot, R.id.btn_get_code, forgot.getString(R.string.toast_req_verify_code));
		type(forgot, R.id.et_verify_code, code(phone, "1"));
		tap(forgot, R.id.btn_next);
		until("the reset screen", () -> forgot.findViewById(R.id.new_pwd) != null);
		type(forgot, R.id.new_pwd, "bob777");
		type(forgot, R.id.confirm_pwd, "bob777");
		tapForToast(forgot, R.id.btn_next, forgot.getString(R.string.toast_change_pwd_succ));
		// Destroys the screen right after the success toast; idle then runs the pending delayed
		// work with no screen.
		screen.pause().stop().destroy();
		idle(1000);
	}

	/** The eye icon of the password field must show the typed password as plain text */
	@Test
	public void eyeIconShowsPasswordAsText() throws Exception {
		Activity reg = start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		type(reg, R.id.et_reg_pwd, "dora66");
		EditText pwd = reg.findViewById(R.id.et_reg_pwd);
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP one pixel inside the right edge and at half the height lands at the right
		// end of the field, the spot the eye icon is tested at; down time and event time are the
		// same instant.
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pwd.getWidth() - 1, pwd.getHeight() / 2, 0);
		pwd.onTouchEvent(up);
		up.recycle();
		// Showing the password switches the field to visible-password text, and the typed text
		// must survive that switch.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		assertEquals("dora66", text(reg, R.id.et_reg_pwd));
	}
}
