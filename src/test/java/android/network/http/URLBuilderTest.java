package android.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.assist.TextUtilz;
import android.framework.IRuntime;
import android.framework.context.SuperApplication;
import android.network.NetUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Server URLs built the way the app's URLProvider builds them.
 */
@Config(application = SuperApplication.class)
@RunWith(RobolectricTestRunner.class)
public class URLBuilderTest {

	@After
	public void tearDown() {
		URLBuilder.removeGeneralMeta("uid");
	}

	@Test
	public void buildsServerURLsAsURLProviderDoes() {
		IRuntime.obtainAppConfig().baseUrl = "http://127.0.0.1:8080/api/";
		URLBuilder.setGeneralMeta("uid", "u 1");

		// URLProvider.getLoginURL: only the length of the credentials goes into the URL
		String login = URLBuilder.create().path("common.sp").action("loginByNewUserCode")
				.appendContentLength(TextUtilz.getLength("13800000000", "pw")).toURL();
		assertEquals("http://127.0.0.1:8080/api/common.sp?method=loginByNewUserCode&length=13&uid=u+1", login);
		assertEquals("loginByNewUserCode", HTTPUtils.getAction(login));

		// URLProvider.getOpenDoorUrl: an int value and a second "action" key; null values are left out
		String open = URLBuilder.create().path("bi.sp").action("openDoorByGate").append("homeId", "h&1")
				.append("gateId", null).append("action", 1).toURL();
		assertEquals("http://127.0.0.1:8080/api/bi.sp?method=openDoorByGate&homeId=h%261&action=1&uid=u+1", open);

		// URLProvider.getLocWifiOpenDoorUrl on another root, and getTicketDetailsUrl with path segments
		URLBuilder.removeGeneralMeta("uid");
		assertEquals("http://127.0.0.1:8008/lock.sp?method=openLock&loginSt=a",
				URLBuilder.create("http://127.0.0.1:8008").path("lock.sp").action("openLock").append("loginSt", "a").toURL());
		String page = URLBuilder.create().appendPath("coupon").appendPath("web").appendPath("index.html")
				.append("couponId", "c1").toURL();
		assertEquals("http://127.0.0.1:8080/api/coupon/web/index.html?couponId=c1", page);

		// URLProvider.setToken adds the token, and replaces it on a second call
		String withToken = NetUtils.setKVToURL(page, "token", "t1");
		assertTrue(NetUtils.hasKey(withToken, "token"));
		assertFalse(NetUtils.hasKey(page, "token"));
		assertEquals(page + "&token=t2", NetUtils.setKVToURL(withToken, "token", "t2"));
	}
}
