/*
 * Checks that CookieBuilder turns both an Apache BasicClientCookie and an OkHttp Cookie into one
 * "name=value;Attr=...;" string form. It then uses CookieUtils to clear, fill and read the WebView
 * cookie store for a URL and to add a Cookie header to an OkHttp request.
 */
package android.network.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.framework.context.SuperApplication;

import java.util.Arrays;
import java.util.Date;

import okhttp3.Request;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Cookie strings from Apache and OkHttp cookies, and the WebView cookie store sync.
 */
@Config(application = SuperApplication.class)
@RunWith(RobolectricTestRunner.class)
public class CookieUtilsTest {

	@Test
	public void buildsCookieStringsAndSyncsTheWebViewStore() {
		BasicClientCookie apache = new BasicClientCookie("sid", "s1");
		apache.setDomain("127.0.0.1");
		apache.setPath("/");
		apache.setExpiryDate(new Date(1000L));
		// An expiry of 1000 ms becomes an HTTP date one second after the epoch, and the Apache
		// cookie also gets Version=0.
		assertEquals("sid=s1;Domain=127.0.0.1;Expires=Thu, 01 Jan 1970 00:00:01 GMT;Path=/;Version=0;", CookieBuilder.create(apache).toString());
		// toValue keeps only the "name=value;" part.
		assertEquals("sid=s1;", CookieBuilder.create(apache).toValue());

		okhttp3.Cookie ok = new okhttp3.Cookie.Builder().name("lang").value("zh").domain("127.0.0.1").path("/")
				.expiresAt(2000L).secure().build();
		// The OkHttp expiry 2000 is written as raw milliseconds, and secure() adds SECURE.
		assertEquals("lang=zh;Domain=127.0.0.1;Expires=2000;Path=/;SECURE;", CookieBuilder.create(ok).toString());

		// The store is cleared first so that leftover cookies cannot satisfy the contains check.
		CookieUtils.removeAllCookie();
		BasicClientCookie session = new BasicClientCookie("sid", "s2");
		CookieUtils.syncCookie("http://127.0.0.1/a", Arrays.<org.apache.http.cookie.Cookie>asList(session));
		assertTrue(CookieUtils.getCookie("http://127.0.0.1/a"), CookieUtils.getCookie("http://127.0.0.1/a").contains("sid=s2"));

		Request request = CookieUtils.addCookieHeader(new Request.Builder().url("http://127.0.0.1/").build(), "sid=s2");
		assertEquals("sid=s2", request.header("Cookie"));
		CookieUtils.removeAllCookie();
		// After clearing, getCookie returns an empty string rather than null.
		assertEquals("", CookieUtils.getCookie("http://127.0.0.1/a"));
	}
}
