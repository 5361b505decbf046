/*
 * Controls screen wake and the keyguard through two static handles shared by every caller.
 * keepScreenOn and weakUpScreenOn store their wake lock in the same field, so a later call
 * replaces the earlier lock. keepScreenOn(false) or releaseWeakLock then releases whichever lock
 * is current. unlockScreen and lockScreen create the keyguard lock once, on first use, and disable
 * or re-enable the keyguard on that same object. showBingdingDialog shows a confirm dialog that
 * opens the phone-binding screen.
 */
package com.evtetec.smarthome.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.selfcenter.BindingPhoneActivity;
import com.evtetec.smarthome.view.BingdingPhoneDialog;

public class SystemHelp {
	/**
	 * One field serves both keepScreenOn and weakUpScreenOn. Each acquire first releases a lock
	 * that is still held, so both release paths act on the only lock held.
	 */
	private static PowerManager.WakeLock mWakeLock;
	private static KeyguardManager.KeyguardLock mKeyguardLock;

	/**
	 * 保持屏幕唤醒
	 */
	public static void keepScreenOn(Context context, boolean open) {
		boolean on = open;
		if (on) {
			PowerManager pm = (PowerManager) context
					.getSystemService(context.POWER_SERVICE);
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			// Full wake lock keeps the screen bright, ACQUIRE_CAUSES_WAKEUP turns it on as the
			// lock is acquired, and ON_AFTER_RELEASE keeps it on briefly after release.
			mWakeLock = pm
					.newWakeLock(
							PowerManager.FULL_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP
									| PowerManager.ON_AFTER_RELEASE,
							"==KeepScreenOn==");
			mWakeLock.acquire();
		} else {
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		}
	}

	/**
	 * 唤醒屏幕
	 */
	public static void weakUpScreenOn(Context context) throws Exception {
		PowerManager pm = (PowerManager) context
				.getSystemService(context.POWER_SERVICE);
		releaseWeakLock();
		// Unlike keepScreenOn, this lock only keeps the screen on dimmed, and it is still woken on
		// acquire.
		mWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		mWakeLock.acquire();
	}

	/**
	 * Releases only a held lock, so repeated calls do not throw. Like keepScreenOn, this clears
	 * the field, so a later keepScreenOn(false) does not release the lock again.
	 */
	public static void releaseWeakLock() throws Exception {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * 解锁
	 */
	public static void unlockScreen(Context context) throws Exception {
		// The keyguard lock is built lazily and kept, so re-enabling in lockScreen acts on the
		// same object that disabled the keyguard.
		if (mKeyguardLock == null) {
			KeyguardManager mKeyguardManager = (KeyguardManager) context
					.getSystemService(context.KEYGUARD_SERVICE);
			mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
		}
		mKeyguardLock.disableKeyguard();
	}

	/**
	 * 启用手机的键盘锁（重开键盘）
	 */
	public static void lockScreen(Context context) throws Exception {
		if (mKeyguardLock == null) {
			KeyguardManager mKeyguardManager = (KeyguardManager) context
					.getSystemService(context.KEYGUARD_SERVICE);
			mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
		}
		mKeyguardLock.reenableKeyguard();
	}

	public static void showBingdingDialog(final Context context,
			final String title, FragmentManager fm, String tag) {

		final BingdingPhoneDialog dialog = new BingdingPhoneDialog(context,
				R.layout.dlg_bingding_phone, R.style.MyDialogStyle);
		TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_content);
		Button btn_no = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

		tv_title.setText(title);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before the binding activity starts, so it does not stay
				// behind when the user returns.
				dialog.dismiss();
				Intent intent = new Intent(context, BindingPhoneActivity.class);
				context.startActivity(intent);
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
