/*
 * Drives HTTPUtils and its helpers against a local HttpServer with three contexts. /common.sp
 * answers according to its "method" query parameter, always sets cookie sid=s1 and logs each URI
 * and body in mRequests. /file.bin returns fixed bytes, and /cas/tickets issues TGT-1 and then
 * ST-1 for the requests it accepts. setUp points the global app config's baseUrl and tgtURL at
 * this server, so URLBuilder and TokenUtils reach it without an explicit host.
 */
package android.network.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.framework.IRuntime;
import android.framework.context.SuperApplication;
import android.framework.entity.ResultEntity;
import android.framework.pullover.DataPullover;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.RuntimeEnvironment;

/**
 * HTTPUtils against a local HTTP server: text, JSON, file download, cookies and the SSO ticket.
 */
@Config(application = SuperApplication.class)
@RunWith(RobolectricTestRunner.class)
public class HTTPUtilsTest {

	private static final byte[] FILE = "APK-BYTES-0123456789".getBytes(StandardCharsets.UTF_8);

	private HttpServer mServer;
	private String mBase;
	/** request URIs and bodies the API received */
	private final List<String> mRequests = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/common.sp", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			// The handler runs on a server thread, and the test reads the list under the same
			// lock.
			synchronized (mRequests) {
				mRequests.add(exchange.getRequestURI() + " " + body);
			}
			// The request URI holds only a path and query, so a dummy host is put in front to make
			// HttpUrl parse it.
			String method = HttpUrl.parse("http://h" + exchange.getRequestURI()).queryParameter("method");
			exchange.getResponseHeaders().add("Set-Cookie", "sid=s1; Path=/");
			if ("text".equals(method)) {
				reply(exchange, "text/plain; charset=utf-8", "hello 你好");
			} else {
				// "posted" is true only if the multipart body has a field named user whose value
				// is bob; "cookie" echoes the incoming header, or "null" if there is none.
				reply(exchange, "application/json", json("result", 0, "message", method,
						"posted", body.contains("name=\"user\"") && body.contains("bob"), "cookie", String.valueOf(cookie)));
			}
		});
		mServer.createContext("/file.bin", exchange -> reply(exchange, "application/octet-stream", FILE));
		mServer.createContext("/cas/tickets", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().getPath();
			String json;
			// A POST to /cas/tickets with exactly these credentials gives TGT-1, and a POST to
			// /cas/tickets/TGT-1 whose body starts with service= gives ST-1. Any other request
			// gets result 1.
			if (path.endsWith("/tickets") && body.equals("username=bob&password=pw")) {
				json = json("result", 0, "tgt", "TGT-1");
			} else if (path.endsWith("/TGT-1") && body.startsWith("service=")) {
				json = json("result", 0, "st", "ST-1");
			} else {
				json = json("result", 1, "message", "bad ticket request");
			}
			reply(exchange, "application/json", json);
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
		// The config is global, so URLBuilder.create() without a root builds on mBase.
		IRuntime.obtainAppConfig().baseUrl = mBase;
		IRuntime.obtainAppConfig().tgtURL = mBase + "/cas/tickets";
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	@Test
	public void getsTextAndPostsForJSON() throws Exception {
		String text = HTTPUtils.getString(HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.GET,
				URLBuilder.create().path("common.sp").action("text").toURL()));
		assertEquals("hello 你好", text);

		HttpPost post = HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.POST,
				URLBuilder.create().path("common.sp").action("login").toURL());
		post.setEntity(HTTPPostParameterBuilder.create().append("user", "bob").toMultipartEntity());
		JSONObject json = HTTPUtils.getJSONObject(post);
		assertEquals("login", json.getString("message"));
		assertTrue("multipart field reached the server", json.getBoolean("posted"));
		// The first request got Set-Cookie sid=s1, and the second sends it back, showing HTTPUtils
		// keeps cookies between calls.
		assertEquals("the cookie the first reply set goes with the next request", "sid=s1", json.getString("cookie"));
	}

	@Test
	public void downloadsToFileAndRejectsStaleReplies() throws Exception {
		File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.apk");
		assertTrue(HTTPUtils.download(HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.GET, mBase + "/file.bin"),
				target.getAbsolutePath()));
		assertArrayEquals(FILE, Files.readAllBytes(target.toPath()));

		// from api 3 on a reply older than 5 minutes is dropped; this server sends no Reply-Timestamp (0)
		assertEquals("hello 你好", HTTPUtils.getString(apiRequest("3")));
		// Only the Robolectric clock moves; the api-2 request right after shows the server still
		// answers, so only the api-3 age check causes the empty result.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		assertEquals("", HTTPUtils.getString(apiRequest("3")));
		assertEquals("hello 你好", HTTPUtils.getString(apiRequest("2")));
		// Nothing listens on port 1, and execute gives null instead of throwing.
		assertNull("nothing is sent to a closed port", HTTPUtils.execute(
				HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.GET, "http://127.0.0.1:1/common.sp")));
	}

	@Test
	public void ssoTicketIsAddedOnceToEachHost() throws Exception {
		// Clears the record of hosts that already got a ticket, so the first request here is again
		// the first for 127.0.0.1.
		TokenUtils.clearServiceTicketHost();
		// The body equals "username=bob&password=pw", the only one the tickets context accepts for
		// a TGT.
		SSOEntity tgt = TokenUtils.handleTicketGrantingTicket(HTTPUtils.createStringEntity("username=bob&password=pw"));
		assertEquals("TGT-1", tgt.tgt);
		assertEquals("TGT-1", TokenUtils.getSettingTGT());

		String url = URLBuilder.create().path("common.sp").action("getUserOrgs").toURL();
		// The first call to this host gets service ticket ST-1 added, and the second call carries
		// none, as the logged requests show.
		ResultEntity first = DataPullover.getData(url, ResultEntity.class);
		assertEquals(0, first.result);
		DataPullover.getData(url, ResultEntity.class);
		synchronized (mRequests) {
			assertEquals(2, mRequests.size());
			assertTrue(mRequests.get(0), mRequests.get(0).contains("ticket=ST-1"));
			assertFalse(mRequests.get(1), mRequests.get(1).contains("ticket="));
		}
		// A wrong password gets result 1 from the server, and check() on the returned entity is
		// false.
		assertFalse(TokenUtils.handleTicketGrantingTicket(HTTPUtils.createStringEntity("username=bob&password=no")).check());
	}

	private HttpGet apiRequest(String api) {
		HttpGet get = HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.GET, mBase + "/common.sp?method=text");
		// The "api" header chooses whether the reply-age check applies: version 3 checks, version
		// 2 does not.
		get.setHeader("api", api);
		return get;
	}

	/**
	 * Arguments are alternating key and value pairs; an odd count would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String json(Object... keyValues) {
		try {
			JSONObject json = new JSONObject();
			for (int i = 0; i < keyValues.length; i += 2) {
				json.put((String) keyValues[i], keyValues[i + 1]);
			}
			return json.toString();
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange exchange, String type, String body) throws IOException {
		reply(exchange, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		// The exact length is sent up front, and closing the exchange after the write ends the
		// response.
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
