/*
 * Drives WebViewActivity's JSApiWebView through BridgePage, which acts as the page's script
 * because the WebView runs no JavaScript. Each test sends a handler call with a callback id and
 * waits for the javascript: URL that carries Java's answer. The set-up logs the resident in, opens
 * the bridge page and requires the loaded URL to carry ticket and token. Further local HTTP
 * traffic shows which query parameters reach a host other than the page's own server.
 */
package com.evtetec.smarthome.jsapi;

import static com.evtetec.smarthome.AppHost.until;
import static com.evtetec.smarthome.jsapi.BridgePage.call;
import static com.evtetec.smarthome.jsapi.BridgePage.load;
import static com.evtetec.smarthome.jsapi.BridgePage.reply;
import static com.evtetec.smarthome.jsapi.BridgePage.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.io.FileUtils;
import android.net.Uri;
import android.framework.IRuntime;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.shell.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;

/**
 * A page of the stand-in server in WebViewActivity calls the bridge's handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class JSApiWebViewTest {

	/**
	 * Serves as the page to open, as the prefix load waits for, and as the source address in the
	 * download calls.
	 */
	private static final String PAGE = "http://127.0.0.1:8080/web/bridge.html";

	private Application mApp;
	private WebViewActivity mActivity;
	private JSApiWebView mWebView;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
		AppHost.login("13800000001", "123456");
		// setup runs the activity through its start-up, so the web view exists before load polls
		// its last URL.
		mActivity = Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.create(mApp, PAGE)).setup().get();
		mWebView = (JSApiWebView) mActivity.findViewById(R.id.web_view);
		String url = load(mWebView, PAGE);
		// The loaded URL must contain both ticket= and token=; the URL itself is the failure
		// message.
		assertTrue(url, url.contains("ticket=") && url.contains("token="));
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/** submitFromWeb answers the page; downloadFile saves the file (a bad URL is ignored); previewImage opens the pager. */
	@Test
	public void pageCallsHandlers() throws Exception {
		call(mWebView, "submitFromWeb", "hello", "cb_1");
		assertTrue(reply(mWebView, "cb_1").contains("submitFromWeb exe"));

		String saved = IRuntime.createDownloadFilePathBuilder().append("bridge_copy.html").toFilePath();
		// Deleting first means a file left by an earlier run cannot satisfy the download wait
		// below.
		new File(saved).delete();
		// Three calls in order: an ftp address, a file name with a parent-directory step, then a
		// valid one. Only the last should produce bridge_copy.html. The check after the wait
		// confirms nothing named escape.html appears one level above the download folder.
		call(mWebView, "downloadFile", "{\"serverUrl\":\"ftp://127.0.0.1/bridge.html\",\"fileName\":\"bridge_copy.html\"}", "cb_2");
		call(mWebView, "downloadFile", "{\"serverUrl\":\"" + PAGE + "\",\"fileName\":\"../escape.html\"}", "cb_3");
		call(mWebView, "downloadFile", "{\"serverUrl\":\"" + PAGE + "\",\"fileName\":\"bridge_copy.html\"}", "cb_4");
		until("the download", () -> FileUtils.exists(saved));
		assertFalse(new File(IRuntime.createDownloadFilePathBuilder().toFilePath(), "../escape.html").exists());

		// current names b.png while urls gives two full addresses, and the pager intent must carry
		// both in its imgUrls array.
		call(mWebView, "previewImage", "{\"current\":\"b.png\",\"urls\":[\"http://127.0.0.1:8080/image/a.png\",\"http://127.0.0.1:8080/image/b.png\"]}", "cb_5");
		// peek only looks at the intent, so the next line can then take it.
		until("the preview", () -> shadowOf(mApp).peekNextStartedActivity() != null);
		Intent preview = shadowOf(mApp).getNextStartedActivity();
		assertEquals(ImagePriviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(2, ((String[]) preview.getSerializableExtra("imgUrls")).length);
	}

	/**
	 * chooseImageUpload shows the sheet; the picture picked from the album is uploaded and the server's answer reaches
	 * the page. An address on another server gets the picture but not the session token.
	 */
	@Test
	public void chooseImageUploadsPickedPicture() throws Exception {
		String reply = uploadFromAlbum("http://127.0.0.1:8080/web/upload", "cb_up");
		assertTrue(reply, reply.contains("upload_1.jpg"));

		// Port 0 picks a free port. The handler keeps the query string, and String.valueOf turns a
		// missing query into "null" so contains cannot throw.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[] query = { null };
		other.createContext("/upload", exchange -> {
			query[0] = String.valueOf(exchange.getRequestURI().getQuery());
			byte[] ok = "{\"result\":0}".getBytes();
			exchange.sendResponseHeaders(200, ok.length);
			exchange.getResponseBody().write(ok);
			exchange.close();
		});
		other.start();
		try {
			uploadFromAlbum("http://127.0.0.1:" + other.getAddress().getPort() + "/upload", "cb_other");
			// The upload to this other host must not carry token in its query.
			assertFalse(query[0], query[0].contains("token"));
		} finally {
			// Stopping in finally frees the port even when the upload or the assertion fails.
			other.stop(0);
		}
	}

	/**
	 * Calls chooseImageUpload and waits for the sheet's album button by its label, then taps it
	 * and checks that a GET_CONTENT pick was started for a result. It answers with a content URI
	 * backed by four bytes and returns the page's reply, failing when none comes.
	 */
	private String uploadFromAlbum(String serverUrl, String callback) throws Exception {
		call(mWebView, "chooseImageUpload", "{\"serverUrl\":\"" + serverUrl + "\"}", callback);
		until("the sheet", () -> find(mActivity.getWindow().getDecorView(), "从相册选择") != null);
		Button album = find(mActivity.getWindow().getDecorView(), "从相册选择");
		assertNotNull(album);
		album.performClick();
		Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		Uri picture = Uri.parse("content://media/external/images/1");
		// Registering the stream lets the app's content resolver open this URI as the picked
		// picture.
		shadowOf(mApp.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] { 1, 2, 3, 4 }));
		shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		String reply = reply(mWebView, callback);
		assertNotNull(reply);
		return reply;
	}

	/** Alipay answers unpaid (the page gets its result, the user "支付失败"); the WeChat order server's error is shown. */
	@Test
	public void payAnswersUnpaid() throws Exception {
		// The order goes as one JSON string. The page must get some reply, and the latest toast
		// must be the failure text.
		call(mWebView, "alipay", "{\"partner\":\"p1\",\"seller_id\":\"s1\",\"out_trade_no\":\"o1\",\"subject\":\"Tea\",\"body\":\"Tea\",\"total_fee\":\"0.01\",\"notify_url\":\"http://127.0.0.1:8080/notify\",\"return_url\":\"\",\"sign\":\"x\"}", "cb_ali");
		assertNotNull(reply(mWebView, "cb_ali"));
		assertEquals("支付失败", toast());

		// An empty wxpay order makes the order server answer an error, and the toast shows its
		// text after a fixed prefix. reply with an id that was never sent returns null once its
		// wait fails.
		call(mWebView, "wxpay", "{}", "cb_wx");
		until("the order error", () -> String.valueOf(toast()).startsWith("返回错误merchant not set up"));
		assertNull(reply(mWebView, "cb_wx_never"));
	}

	/**
	 * Searches the view tree depth-first for the first Button whose text matches exactly. It
	 * returns null when none does, and the sheet wait polls for that.
	 */
	private static Button find(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
