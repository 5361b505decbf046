/*
 * Exercises DataPullover against a local HTTP server. Pulled JSON is parsed into PullEntity
 * subclasses through @FindJNode, @FindJArray and @FindJEnum, and results and errors reach the
 * listener on the main thread. A registered PulledFilter sees failed results and may consume them.
 * Entities with an intervalTime are served from a cache file until it expires. Pulls finish off
 * the main thread, so each test polls the main looper with idleUntil until its listener or filter
 * has been called.
 */
package android.framework.pullover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.framework.builder.FilePathBuilder;
import android.framework.context.SuperApplication;
import android.framework.entity.Entity;
import android.framework.entity.FindJArray;
import android.framework.entity.FindJEnum;
import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;
import android.json.JSONUtils;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 框架自己的 Application(启动时调用 IRuntime.onInit) */
@Config(application = SuperApplication.class)
@RunWith(RobolectricTestRunner.class)
public class DataPulloverTest {

	public enum Level {
		LOW, HIGH;

		/**
		 * The parser uses this to turn the JSON number into a Level: 2 gives HIGH and any other
		 * value gives LOW, so the reply's level 2 becomes HIGH.
		 */
		@FindJEnum
		public static Level of(int value) {
			return value == 2 ? HIGH : LOW;
		}
	}

	public static class Gate extends Entity {
		@FindJNode(jpath = "$gateId")
		public String gateId;
	}

	public static class Gates extends PullEntity {
		@FindJNode(jpath = "$name")
		public String name;
		/**
		 * Reads floors inside the reply's home object, which is 7.
		 */
		@FindJNode(jpath = "/home/$floors")
		public int floors;
		@FindJNode(jpath = "$level")
		public Level level;
		/**
		 * Each element of the datas array becomes a Gate, giving g1 and g2.
		 */
		@FindJArray(jpath = "/datas", meta = Gate.class)
		public ArrayList<Gate> gates;
	}

	public static class CachedGates extends Gates {
		public CachedGates() {
			// 60000 ms, so a cached reply is reused for one minute.
			intervalTime = 60000;
		}
	}

	/** Its own parse fails after the base parse has read result 0. */
	public static class BrokenGates extends CachedGates {
		@Override
		public BrokenGates parse(org.json.JSONObject jsonData) {
			// The base parse runs first and reads result 0, so the failure comes from this
			// subclass and is expected to surface as error -18.
			super.parse(jsonData);
			throw new IllegalStateException("unexpected reply");
		}
	}

	private static final String GATES = "{\"result\":0,\"name\":\"North\",\"home\":{\"floors\":7},\"level\":2,"
			+ "\"datas\":[{\"gateId\":\"g1\"},{\"gateId\":\"g2\"}]}";

	private HttpServer mServer;
	private final AtomicInteger mHits = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		// internal storage (under Robolectric external storage is not mounted)
		FilePathBuilder.setStorageFlag((byte) 2);
		// Port 0 picks a free loopback port. The handler counts every request in mHits and answers
		// a query containing method=fail with result -5 and a message, and any other query with
		// GATES.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/common.sp", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				mHits.incrementAndGet();
				String query = exchange.getRequestURI().getQuery();
				String body = query.contains("method=fail") ? "{\"result\":-5,\"message\":\"login again\"}" : GATES;
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				// The length given is the byte count of the UTF-8 body, not the string length.
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			}
		});
		mServer.start();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
		// The filter is registered statically, so clearing it here keeps it out of later tests.
		Pullover.registerPulledFilter(null);
	}

	private String url(String method) {
		// Every query carries uid=u1, and only the method value selects the reply.
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/common.sp?method=" + method + "&uid=u1";
	}

	/** Collects one callback, noting whether it ran on the main thread. */
	private static class Listener<T> implements Pullover.OnPullListener<T> {
		T data;
		Integer errorCode;
		String errorMessage;
		boolean onMainThread;

		@Override
		public void onPulled(int position, T resultData, String url) {
			data = resultData;
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}

		@Override
		public void onError(int errorCode, String message) {
			this.errorCode = errorCode;
			errorMessage = message;
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}

		Listener<T> await() throws InterruptedException {
			// Returns once either callback has stored something. A pull that never reports leaves
			// both fields null, and the caller's assertions then fail.
			idleUntil(() -> data != null || errorCode != null);
			return this;
		}
	}

	/** Runs the main looper until done holds, for at most about 15 s. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Each of the 1500 passes runs whatever the background pull has posted to the main looper.
		// Reaching the limit fails nothing here; the caller's assertions do.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static CachedGates pullCached(String url) throws Exception {
		Listener<CachedGates> l = new Listener<>();
		new DataPullover().pullData(url, CachedGates.class, l);
		return l.await().data;
	}

	@Test
	public void pullDataParsesTheJSONIntoTheEntityOnTheMainThread() throws Exception {
		Listener<Gates> l = new Listener<>();
		new DataPullover().pullData(url("getGates"), Gates.class, l, true);
		Gates g = l.await().data;
		assertNotNull("onError: " + l.errorCode, g);
		assertTrue(l.onMainThread);
		assertEquals("North", g.name);
		assertEquals(7, g.floors);
		assertSame(Level.HIGH, g.level);
		assertEquals(2, g.gates.size());
		assertEquals("g2", g.gates.get(1).gateId);
	}

	@Test
	public void aFailedResultReachesTheFilterAndThenOnError() throws Exception {
		final ArrayList<PullEntity> filtered = new ArrayList<>();
		final boolean[] consume = { false };
		Pullover.registerPulledFilter(new Pullover.PulledFilter() {
			@Override
			public boolean accept(PullEntity pullEntity) {
				filtered.add(pullEntity);
				return consume[0];
			}
		});
		Listener<Gates> l = new Listener<>();
		new DataPullover().pullData(url("fail"), Gates.class, l, true);
		l.await();
		assertEquals(Integer.valueOf(-5), l.errorCode);
		assertEquals("login again", l.errorMessage);
		assertTrue(l.onMainThread);
		// The filter received the parsed entity, with result -5.
		assertEquals(-5, filtered.get(0).result);

		// a filter that takes the result keeps it from onError
		consume[0] = true;
		Listener<Gates> taken = new Listener<>();
		new DataPullover().pullData(url("fail"), Gates.class, taken, true);
		// This waits on the filter rather than the listener, since a consumed result never reaches
		// the listener.
		idleUntil(() -> filtered.size() == 2);
		assertEquals(2, filtered.size());
		assertNull(taken.errorCode);
	}

	// Posting to an address that is not http(s) crashed the calling screen instead of reporting an error.
	@Test
	public void aPostToABadUrlReportsAnError() throws Exception {
		Listener<Gates> l = new Listener<>();
		new DataPullover().pullPostData("not a url", null, Gates.class, l);
		l.await();
		// The bad address arrives as error -999 through onError on the main thread instead of
		// being thrown.
		assertEquals(Integer.valueOf(-999), l.errorCode);
		assertTrue(l.onMainThread);
	}

	@Test
	public void aReplyTheEntityCannotParseIsAnError() throws Exception {
		Listener<BrokenGates> l = new Listener<>();
		new DataPullover().pullData(url("getGates"), BrokenGates.class, l);
		assertEquals(Integer.valueOf(-18), l.await().errorCode);
	}

	@Test
	public void theJSONIsCachedForIntervalTime() throws Exception {
		// the framework reads Robolectric's clock; start it at the file system's time
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		String url = url("getCachedGates");
		// The cache path is derived only from the URL, so every pull of this URL uses the same
		// file.
		File cache = new File(DataPullover.getPullDataPath(url));
		assertEquals("North", pullCached(url).name);
		assertEquals(1, mHits.get());
		// Waits until the file holds readable JSON so the second pull can find it.
		idleUntil(() -> JSONUtils.getJSONObject(cache.getPath()) != null);

		CachedGates cached = pullCached(url);
		// No new request reached the server, so the second pull was answered from the file within
		// the 60 s interval.
		assertEquals("served from the cache", 1, mHits.get());
		assertEquals("g1", cached.gates.get(0).gateId);

		// Moving the clock 120 s ahead passes the 60 s interval, so the next pull goes to the
		// server again and mHits reaches 2.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli() + 120000);
		assertEquals("North", pullCached(url).name);
		assertEquals("an expired cache is fetched again", 2, mHits.get());
	}
}
