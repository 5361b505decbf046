package com.smarthome.common.helper;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * All wake lock methods share one static field. Each acquire first releases a lock that is still
 * held, so the field holds the only lock held.
 */
public class SystemHelp {
	private static KeyguardManager.KeyguardLock mKeyguardLock;
	private static PowerManager.WakeLock mWakeLock;

	@SuppressWarnings("deprecation")
	public static void keepScreenOn(Context context, boolean enable) {
		if (enable) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			// FULL_WAKE_LOCK keeps the screen bright, ACQUIRE_CAUSES_WAKEUP turns it on, and
			// ON_AFTER_RELEASE keeps it on briefly after release.
			mWakeLock = pm
					.newWakeLock(
							PowerManager.FULL_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP
									| PowerManager.ON_AFTER_RELEASE,
							"==KeepScreenOn==");
			mWakeLock.acquire();
		} else {
			if (mWakeLock != null) {
				// Cleared after release, so a second disable call does nothing.
				mWakeLock.release();
				mWakeLock = null;
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static void weakUpScreenOn(Context content) throws Exception {
		PowerManager pm = (PowerManager) content
				.getSystemService(Context.POWER_SERVICE);
		releaseWeakLock();
		mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
		mWakeLock.acquire();
	}

	public static void releaseWeakLock() throws Exception {
		// Skips release when the lock is not held. The reference is cleared after a release, so
		// a later keepScreenOn(false) does not release the lock again.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	public static void unlockScreen(Context content) throws Exception {
		// The same KeyguardLock is reused so reenableKeyguard undoes the disable made on that
		// instance.
		if (mKeyguardLock == null) {
			KeyguardManager keyguardManager = (KeyguardManager) content
					.getSystemService(Context.KEYGUARD_SERVICE);
			mKeyguardLock = keyguardManager.newKeyguardLock("unLock");
		}
		mKeyguardLock.disableKeyguard();
	}

	public static void lockScreen(Context content) throws Exception {
		if (mKeyguardLock == null) {
			KeyguardManager keyguardManager = (KeyguardManager) content
					.getSystemService(Context.KEYGUARD_SERVICE);
			mKeyguardLock = keyguardManager.newKeyguardLock("unLock");
		}
		mKeyguardLock.reenableKeyguard();
	}
}
