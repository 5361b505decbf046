package com.evtetec.smarthome.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.entrance.EntranceIndexTest;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.shell.MainActivity;
import com.evtetec.smarthome.util.URLProvider;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The visitor pass (VisitorPassActivity from the main screen's share button) against the app
 * server stand-in: the link, its QR code and valid date; sharing by WeChat (not installed) and by
 * SMS; and WeChat's callback activity.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorPassTest {

	private Application mApp;
	private ActivityController<VisitorPassActivity> mPassController;
	private VisitorPassActivity mPass;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
		MainActivity main = EntranceIndexTest.startMain(mApp);
		shadowOf(mApp).clearNextStartedActivities();
		main.findViewById(R.id.global_share).performClick();
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(VisitorPassActivity.class.getName(), intent.getComponent().getClassName());
		mPassController = Robolectric.buildActivity(VisitorPassActivity.class, intent).setup();
		mPass = mPassController.get();
	}

	@After
	public void tearDown() {
		// log out as the app does, so the next test logs in afresh (tickets, uid)
		Session.onLogout(true);
		StandIns.stop();
	}

	private static JSONObject share() throws Exception {
		synchronized (StandIns.sAppServer) {
			JSONObject shares = StandIns.sAppServer.data.getJSONObject("shares");
			return shares.length() == 1 ? shares.getJSONObject(shares.keys().next()) : null;
		}
	}

	private static JSONArray guests() throws Exception {
		synchronized (StandIns.sAppServer) {
			return StandIns.sAppServer.data.getJSONArray("guests");
		}
	}

	/** The pass of the current home: the server's link as a QR code, its valid date, the address. */
	@Test
	public void passShowsQrCodeValidDateAndAddress() throws Exception {
		AppHost.until("the pass", () -> AppHost.text(mPass, R.id.tv_valid_date).length() > 0);
		JSONObject share = share();
		assertEquals("h1", share.getString("home_id"));
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(share.getLong("expire")));
		assertEquals(mApp.getString(R.string.label_valid_date) + " " + date,
				AppHost.text(mPass, R.id.tv_valid_date));
		assertEquals("Building 2, Room 301", AppHost.text(mPass, R.id.tv_resident_addr));
		ImageView qr = mPass.findViewById(R.id.iv_qr_code);
		assertTrue(qr.getDrawable() instanceof BitmapDrawable);
		assertEquals(340, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
	}

	/** Sharing by WeChat where WeChat is not installed. */
	@Test
	public void shareByWechatWithoutWechat() throws Exception {
		shadowOf(mApp).clearNextStartedActivities();
		mPass.findViewById(R.id.btn_share_wechat).performClick();
		AppHost.until("the pass", () -> mApp.getString(R.string.toast_not_install_wechat).equals(AppHost.toast()));
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	/** Sharing by SMS: empty and invalid numbers refused; a number records the guest and opens the composer. */
	@Test
	public void shareBySms() throws Exception {
		AppHost.until("the pass", () -> AppHost.text(mPass, R.id.tv_valid_date).length() > 0);
		EditText phone = mPass.findViewById(R.id.et_vistor_phonenum);
		for (String[] refused : new String[][] { { "", "toast_input_vistor_phone_number" }, { "12345", "toast_input_right_vistor_phone_number" } }) {
			phone.setText(refused[0]);
			mPass.findViewById(R.id.btn_share_message).performClick();
			String toast = mApp.getString(mApp.getResources().getIdentifier(refused[1], "string", mApp.getPackageName()));
			AppHost.until("the pass", () -> toast.equals(AppHost.toast()));
		}
		shadowOf(mApp).clearNextStartedActivities();
		phone.setText("13900000009");
		mPass.findViewById(R.id.btn_share_message).performClick();
		Intent sms = shadowOf(mApp).getNextStartedActivity();
		assertEquals("smsto:13900000009", sms.getDataString());
		String token;
		synchronized (StandIns.sAppServer) {
			token = StandIns.sAppServer.data.getJSONObject("shares").keys().next();
		}
		assertTrue(sms.getStringExtra("sms_body").contains(URLProvider.getBaseURL() + "/share/" + token));
		AppHost.until("the pass", () -> {
			try {
				return guests().length() == 1 && "13900000009".equals(guests().getJSONObject(0).getString("gPhone"));
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** WeChat's callback activity started with WeChat's answer to a share: its toast, the result kept, finished. */
	@Test
	public void wechatCallbackActivity() throws Exception {
		mPassController.pause();
		Bundle answer = new Bundle();
		answer.putInt("_wxapi_command_type", 2);
		answer.putInt("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
		Intent intent = new Intent(mApp, WXEntryActivity.class).putExtras(answer);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		assertEquals(mApp.getString(R.string.errcode_success), AppHost.toast());
		assertEquals(Integer.valueOf(2), Session.getAppSessionByKey("wechat_share_res", Integer.class));
		assertTrue(entry.isFinishing());
		// back on the pass: the shared pass is saved on the server
		mPassController.resume();
		AppHost.until("the pass", () -> {
			try {
				return guests().length() == 1;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals("h1", guests().getJSONObject(0).getString("home_id"));
		// coming back to the pass again must not record the guest a second time
		mPassController.pause().resume();
		AppHost.idle(1000);
		assertEquals(1, guests().length());

		// a share that failed to send (code -3, which the app does not list) is kept as a failure, so no
		// second guest is recorded
		mPassController.pause();
		answer.putInt("_wxapi_baseresp_errcode", -3);
		Robolectric.buildActivity(WXEntryActivity.class, new Intent(mApp, WXEntryActivity.class).putExtras(answer)).setup();
		assertEquals(mApp.getString(R.string.errcode_unknown), AppHost.toast());
		assertEquals(Integer.valueOf(1), Session.getAppSessionByKey("wechat_share_res", Integer.class));
		mPassController.resume();
		AppHost.idle(1000);
		assertEquals(1, guests().length());
	}
}
