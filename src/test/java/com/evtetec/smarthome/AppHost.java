package com.evtetec.smarthome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import android.assist.Assert;
import android.assist.Regex;
import android.math.MD5;

import com.evtetec.smarthome.module.SSOClient;
import com.smarthome.common.entity.LoginEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the app's tests: starting the screens as Android would, typing, tapping,
 * the dialogs and the toasts the app shows, and letting time pass while the stand-ins answer.
 */
public final class AppHost {

	private AppHost() {
	}

	/** Logs in as the login screen does (SSOClient, then the account and password are kept). */
	public static void login(String account, String password) {
		String md5 = MD5.encrypt(password);
		assertTrue("login " + account, Assert.check(Regex.isMobile(account) ? SSOClient.ssoLogin(account, md5) : SSOClient.clientLogin(account, md5)));
		LoginEntity.LoginInfo.saveSessionInfo(account, password);
	}

	/** Waits until the app starts an activity with the action (the ones started before it are passed over). */
	public static void untilStarted(String action) throws InterruptedException {
		until("start of " + action, () -> {
			for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				if (action.equals(intent.getAction())) {
					return true;
				}
			}
			return false;
		});
	}

	/** Builds the activity the intent names (or resolves) and brings it to the screen. */
	public static Activity start(Intent intent) throws Exception {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (name == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			name = info.activityInfo.name;
			intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(name);
		Activity activity = Robolectric.buildActivity(clazz, intent).setup().get();
		idle(100);
		return activity;
	}

	/** The activity the app started last, started in turn. */
	public static Activity startNext() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		return start(intent);
	}

	/** Lets the main thread (and its clock) run while background work goes on, until done holds (at most 15 s). */
	public static void until(String what, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return;
			}
		}
		throw new AssertionError("timed out waiting for " + what + " (toast: " + toast() + ")");
	}

	public static void idle(long millis) throws InterruptedException {
		for (long i = 0; i < millis; i += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view and lets the main thread run. */
	public static void tap(Activity activity, int id) throws InterruptedException {
		ShadowToast.reset();
		assertTrue(activity.findViewById(id).performClick());
		idle(50);
	}

	/** Taps the view, then waits for the toast showing text. */
	public static void tapForToast(Activity activity, int id, String text) throws InterruptedException {
		tap(activity, id);
		until("toast " + text, () -> text.equals(toast()));
	}

	/** Taps a button of the alert dialog on the screen (AlertDialog.BUTTON_POSITIVE, ...). */
	public static AlertDialog dialog(int button) throws InterruptedException {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no dialog", dialog != null && dialog.isShowing());
		ShadowToast.reset();
		dialog.getButton(button).performClick();
		idle(50);
		return dialog;
	}

	/** The text of the latest toast (the app's toasts carry their own view), or null. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : firstText(toast.getView());
	}

	private static String firstText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = firstText(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}
}
