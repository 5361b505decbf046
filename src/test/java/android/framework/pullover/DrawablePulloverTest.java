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

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** 框架自己的 Application(启动时调用 IRuntime.onInit) */
@Config(application = SuperApplication.class)
@RunWith(RobolectricTestRunner.class)
public class DrawablePulloverTest {

	@Test
	public void loadsAnImageIntoTheImageViewAndKeepsItOnDisk() throws Exception {
		// internal storage (under Robolectric external storage is not mounted)
		FilePathBuilder.setStorageFlag((byte) 2);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(6, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] bytes = png.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/avatar.png";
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
			DataPulloverTest.idleUntil(() -> pulled[0] != null);
			assertNotNull(pulled[0]);
			Drawable shown = imageView.getDrawable();
			assertTrue(shown instanceof BitmapDrawable);
			assertEquals(6, ((BitmapDrawable) shown).getBitmap().getWidth());
			assertTrue(new File(pullover.getDrawablePath("head", url)).length() > 0);
		} finally {
			server.stop(0);
		}
	}
}
