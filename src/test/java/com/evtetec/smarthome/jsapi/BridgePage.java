package com.evtetec.smarthome.jsapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.assist.Assert;
import android.assist.Regex;
import android.network.http.TokenUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.module.EntryGuide;
import com.evtetec.smarthome.module.SSOClient;
import com.evtetec.smarthome.shell.MainActivity;
import com.smarthome.common.entity.LoginEntity;
import com.evtetec.smarthome.module.Session;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * What the web tests share: a login as the login screen does it, waiting while the app works, and
 * the page's side of the JS bridge (Robolectric's WebView runs no JavaScript).
 */
public final class BridgePage {

	private BridgePage() {
	}

	/** Logs in as the login screen does (SSO for a mobile number, else the user-code login), in a fresh process. */
	public static void login(String account, String password) {
		// the hosts given a service ticket are process state that an earlier test left behind
		TokenUtils.clearServiceTicketHost();
		String encrypted = Session.encryptPassword(password);
		if (!Assert.check(Regex.isMobile(account) ? SSOClient.ssoLogin(account, encrypted) : SSOClient.clientLogin(account, encrypted))) {
			throw new AssertionError("login failed: " + account);
		}
	}

	/** The main screen as the login screen leaves it (guide seen, user logged in), on the tab of tabId. */
	public static MainActivity startMain(Application app, String account, String password, int tabId) {
		EntryGuide.setGuideShowed();
		login(account, password);
		LoginEntity.LoginInfo.saveSessionInfo(account, password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("action_from", 11)).setup().get();
		main.findViewById(tabId).performClick();
		return main;
	}

	/** Runs the main looper until the condition holds (at most 10 s); true when it does. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Waits until the view loads a URL that starts with prefix, then tells its client the page has loaded. */
	public static String load(WebView view, String prefix) throws InterruptedException {
		if (!waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith(prefix))) {
			throw new AssertionError("not loaded: " + prefix + ", last: " + shadowOf(view).getLastLoadedUrl());
		}
		String url = shadowOf(view).getLastLoadedUrl();
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		return url;
	}

	/** The page calls a Java handler with data and a callback id, as its bridge script does. */
	public static void call(WebView view, String handler, String data, String callbackId) throws Exception {
		Object bridge = shadowOf(view).getJavascriptInterface("AndroidBridge");
		Method send = bridge.getClass().getMethod("send", String.class);
		send.setAccessible(true);
		send.invoke(bridge, new org.json.JSONObject().put("handlerName", handler).put("data", data)
				.put("callbackId", callbackId).toString());
	}

	/** Waits for Java's reply to the page's call, and returns the javascript: URL that carries it. */
	public static String reply(WebView view, String callbackId) throws InterruptedException {
		waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).contains(callbackId));
		String url = shadowOf(view).getLastLoadedUrl();
		return url != null && url.contains(callbackId) ? url : null;
	}

	/** The text of the latest toast, a plain one or the app's console toast (a view with a TextView). */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		View view = toast != null ? toast.getView() : null;
		if (toast != null && view == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		if (view == null) {
			// the console toast is built once per process, in the Robolectric app of an earlier test
			try {
				java.lang.reflect.Field field = android.extend.view.module.ToastConsole.class.getDeclaredField("mToastView");
				field.setAccessible(true);
				view = (View) field.get(null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		while (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}
