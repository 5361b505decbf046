/*
 * Moves cookie data between outgoing HTTP requests and the WebView CookieManager store. The
 * addCookieHeader overloads attach a ready cookie string as a Cookie header, and getCookie reads
 * the store for a URL. syncCookie and syncOKCookie turn each cookie into an attribute string
 * through CookieBuilder.create and write it, and the remove methods clear entries. The variants
 * without a CookieManager argument first call CookieSyncManager.createInstance with E.sAppContext
 * and sync, then work on CookieManager.getInstance().
 */
package android.network.cookie;

import android.assist.Assert;
import android.framework.E;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.List;

import okhttp3.Request;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;

public final class CookieUtils {
	private CookieUtils() {
	}

	private static final String TAG = "CookieHelper";
	private static final String HEAD_COOKIE = "Cookie";

	public static Request addCookieHeader(Request request, String cookieVal) {
		// A null request or a null or empty cookieVal returns the argument unchanged. Otherwise a
		// copy is built, since an OkHttp Request is immutable, and addHeader appends rather than
		// replacing an existing Cookie header.
		return null == request || !Assert.notEmpty(cookieVal) ? request : request.newBuilder().addHeader(HEAD_COOKIE, cookieVal).build();
	}

	@Deprecated
	public static void addCookieHeader(HttpRequestBase httpRequestBase, String cookieVal) {
		// Unlike the OkHttp overload, this one changes the passed request in place and returns
		// nothing.
		if (null != httpRequestBase && Assert.notEmpty(cookieVal)) {
			httpRequestBase.addHeader(HEAD_COOKIE, cookieVal);
		}
	}

	/**
	 * Retrieves the cookie for the url
	 * 
	 * @param url
	 * @return cookie string
	 */
	public static String getCookie(String url) {
		String cookie = "";
		// An empty URL returns "" without touching the cookie store.
		if (Assert.notEmpty(url)) {
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(E.sAppContext);
			cookieSyncManager.sync();

			CookieManager cookieManager = CookieManager.getInstance();
			cookie = getCookie(cookieManager, url);
		}
		return cookie;
	}

	/**
	 * Retrieves the cookie for the url
	 * 
	 * @param url
	 * @param cookieManager
	 * @return cookie string
	 */
	public static String getCookie(CookieManager cookieManager, String url) {
		String cookie = "";
		// An empty store short-circuits to "". Otherwise CookieManager.getCookie may still return
		// null when nothing matches the URL, so callers can see null as well as "".
		if (Assert.notEmpty(url) && null != cookieManager && cookieManager.hasCookies()) {
			cookie = cookieManager.getCookie(url);
		}
		return cookie;
	}

	/**
	 * Synchronizes cookie
	 * 
	 * @param url
	 * @param cookies
	 */
	public static void syncCookie(String url, List<Cookie> cookies) {
		if (Assert.notEmpty(url) && Assert.notEmpty(cookies)) {
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(E.sAppContext);
			cookieSyncManager.sync();

			CookieManager cookieManager = CookieManager.getInstance();
			// Acceptance is switched on before writing, and the second sync after the writes
			// pushes them to storage.
			cookieManager.setAcceptCookie(true);
			syncCookie(cookieManager, url, cookies);

			cookieSyncManager.sync();
		}
	}

	/**
	 * Synchronizes cookie
	 * 
	 * @param url
	 * @param cookies
	 */
	public static void syncCookie(CookieManager cookieManager, String url, List<Cookie> cookies) {
		if (Assert.notEmpty(url) && Assert.notEmpty(cookies) && null != cookieManager) {
			for (Cookie cookie : cookies) {
				// HTTPCookieBuilder.create is the inherited static CookieBuilder.create, which
				// picks the builder by runtime type. For Apache cookies its toString yields a
				// string such as "sid=42;Path=/;Version=0;", with one setCookie call per non-null
				// cookie.
				if (null != cookie)
					cookieManager.setCookie(url, HTTPCookieBuilder.create(cookie).toString());
			}
		}
	}

	/**
	 * Synchronizes cookie
	 * 
	 * @param url
	 * @param cookies
	 */
	public static void syncOKCookie(CookieManager cookieManager, String url, List<okhttp3.Cookie> cookies) {
		if (Assert.notEmpty(url) && Assert.notEmpty(cookies) && null != cookieManager) {
			for (okhttp3.Cookie cookie : cookies) {
				// Here the same factory sees an okhttp3.Cookie and returns an OKCookieBuilder.
				if (null != cookie)
					cookieManager.setCookie(url, HTTPCookieBuilder.create(cookie).toString());
			}
		}
	}

	/**
	 * Removes cookies whose expiration date has passed.
	 */
	public static void removeExpiredCookie() {
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(E.sAppContext);
		cookieSyncManager.sync();

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeExpiredCookie();

		cookieSyncManager.sync();
	}

	/**
	 * Removes all session cookies, which are cookies without expiration dates.
	 */
	public static void removeSessionCookie() {
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(E.sAppContext);
		cookieSyncManager.sync();

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();

		cookieSyncManager.sync();
	}

	/**
	 * Removes all cookies.
	 */
	public static void removeAllCookie() {
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(E.sAppContext);
		cookieSyncManager.sync();

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		// Session cookies are removed first, then every remaining cookie.
		cookieManager.removeAllCookie();

		cookieSyncManager.sync();
	}
}
