/*
 * Exercises DrawablePullover under Robolectric against a local HttpServer that serves one
 * generated 6x3 PNG under /img. Each test creates an ImageView and asks the pullover to fill it.
 * It then polls with DataPulloverTest.idleUntil until a drawable or callback shows up.
 * assertShowsTheFetchedImage checks that the shown drawable is a BitmapDrawable 6 pixels wide,
 * which separates the fetched image from a placeholder. mHits counts server requests, and
 * mEmptyHits makes the first requests get an empty body so that retries can be checked.
 */
package android.framework.pullover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.framework.builder.FilePathBuilder;
import android.framework.context.SuperApplication;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** 框架自己的 Application(启动时调用 IRuntime.onInit) */
@Config(application = SuperApplication.class)
@RunWith(RobolectricTestRunner.class)
public class DrawablePulloverTest {

	private HttpServer mServer;
	/**
	 * Incremented on the server's handler thread and read on the test thread, hence atomic.
	 */
	private final AtomicInteger mHits = new AtomicInteger();
	/** Hits up to this number are answered with an empty body. */
	private volatile int mEmptyHits;

	@Before
	public void setUp() throws Exception {
		// internal storage (under Robolectric external storage is not mounted)
		FilePathBuilder.setStorageFlag((byte) 2);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The width of 6 is what assertShowsTheFetchedImage checks, so a different size here must
		// be matched there.
		ImageIO.write(new BufferedImage(6, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] bytes = png.toByteArray();
		// Port 0 lets the system pick a free port; url() reads the chosen one back from the server
		// address.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/img", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// With mEmptyHits = 1 the first hit gets an empty body and the second gets the
				// PNG; with the default 0 every hit gets the PNG.
				byte[] body = mHits.incrementAndGet() <= mEmptyHits ? new byte[0] : bytes;
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				// A length of -1 tells HttpServer that no body follows, so an empty reply is still
				// a 200 with zero bytes.
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		mServer.start();
	}

	@After
	public void tearDown() {
		// A delay of 0 stops the server at once, freeing its port before the next test.
		mServer.stop(0);
	}

	private String url(String name) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/img/" + name;
	}

	@Test
	public void loadsAnImageIntoTheImageViewAndKeepsItOnDisk() throws Exception {
		String url = url("avatar.png");
		ImageView imageView = new ImageView(RuntimeEnvironment.getApplication());
		final Drawable[] pulled = new Drawable[1];
		DrawablePullover pullover = new DrawablePullover();
		pullover.addPullDrawable(imageView, "head", url, new Pullover.OnPullListener<Drawable>() {
			@Override
			public void onPulled(int position, Drawable resultData, String url) {
				pulled[0] = resultData;
			}

			@Override
			public void onError(int errorCode, String message) {
			}
		});
		// Waits until onPulled has stored a drawable; onError does nothing, so a failed load
		// surfaces only as the wait or the null check failing.
		DataPulloverTest.idleUntil(() -> pulled[0] != null);
		assertNotNull(pulled[0]);
		assertShowsTheFetchedImage(imageView);
		// The cached file path is derived from the key "head" and the URL; a non-empty file shows
		// the image was written to disk as well as shown.
		assertTrue(new File(pullover.getDrawablePath("head", url)).length() > 0);
	}

	// A picture given a placeholder never showed the downloaded image.
	@Test
	public void aDefaultImageDoesNotStopTheFetchedOne() throws Exception {
		ImageView imageView = new ImageView(RuntimeEnvironment.getApplication());
		DrawableHolder holder = new DrawableHolder(imageView, false, url("placeholder.png"));
		// A resource placeholder is set before the pull; the width check after the wait is what
		// tells whether the fetched image replaced it.
		holder.defaultDrawableResId = android.R.drawable.star_on;
		new DrawablePullover().addPullDrawable("placeholder", holder);
		DataPulloverTest.idleUntil(() -> imageView.getDrawable() != null);
		assertShowsTheFetchedImage(imageView);
	}

	// After one failed download a picture stayed blank for good: later requests never fetched again.
	@Test
	public void aFailedFetchIsTriedAgain() throws Exception {
		mEmptyHits = 1;
		ImageView imageView = new ImageView(RuntimeEnvironment.getApplication());
		DrawablePullover pullover = new DrawablePullover();
		// the row asks for its picture each time it is shown
		DataPulloverTest.idleUntil(() -> {
			// The request is issued again on every poll, as a list row would on each rebind; the
			// first try gets the empty body and fails, and a later one must fetch again.
			pullover.addPullDrawable(imageView, "retry", url("retry.png"), null);
			return imageView.getDrawable() != null;
		});
		// Exactly two server hits are expected: the empty first reply and one successful retry.
		assertEquals(2, mHits.get());
		assertShowsTheFetchedImage(imageView);
	}

	private static void assertShowsTheFetchedImage(ImageView imageView) {
		Drawable shown = imageView.getDrawable();
		// The message names the case where a placeholder or some other drawable is shown instead
		// of the download.
		assertTrue("the fetched image is not shown", shown instanceof BitmapDrawable);
		assertEquals(6, ((BitmapDrawable) shown).getBitmap().getWidth());
	}
}
