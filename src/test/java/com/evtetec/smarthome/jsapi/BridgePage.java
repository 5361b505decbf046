package com.evtetec.smarthome.jsapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Toast;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.module.EntryGuide;
import com.evtetec.smarthome.shell.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/**
 * What the web tests share: the main screen after a login, and the page's side of the JS
 * bridge (Robolectric's WebView runs no JavaScript).
 */
public final class BridgePage {

	private BridgePage() {
	}

	/** The main screen as the login screen leaves it (guide seen, user logged in), on the tab of tabId. */
	public static MainActivity startMain(Application app, String account, String password, int tabId) {
		EntryGuide.setGuideShowed();
		AppHost.login(account, password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("action_from", 11)).setup().get();
		main.findViewById(tabId).performClick();
		return main;
	}

	/** Waits until the view loads a URL that starts with prefix, then tells its client the page has loaded. */
	public static String load(WebView view, String prefix) throws InterruptedException {
		AppHost.until("load of " + prefix, () -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith(prefix));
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

	/** Waits for Java's reply to the page's call, and returns the javascript: URL that carries it (null when none comes). */
	public static String reply(WebView view, String callbackId) throws InterruptedException {
		try {
			AppHost.until("reply " + callbackId, () -> String.valueOf(shadowOf(view).getLastLoadedUrl()).contains(callbackId));
		} catch (AssertionError e) {
			return null;
		}
		return shadowOf(view).getLastLoadedUrl();
	}

	/** The text of the latest toast, a plain one (the pay results) or the app's own. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast != null && toast.getView() == null ? ShadowToast.getTextOfLatestToast() : AppHost.toast();
	}
}
