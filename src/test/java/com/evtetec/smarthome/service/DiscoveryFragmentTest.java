package com.evtetec.smarthome.service;

import static com.evtetec.smarthome.AppHost.until;
import static com.evtetec.smarthome.jsapi.BridgePage.load;
import static com.evtetec.smarthome.jsapi.BridgePage.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.jsapi.BridgePage;
import com.evtetec.smarthome.shell.CaptureActivity;
import com.evtetec.smarthome.shell.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/**
 * The Discovery tab shows the resident's mall page, refreshes it, and handles a scanned code.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

	private static final String MALL = "http://127.0.0.1:8080/web/mall.html";

	private Application mApp;
	private MainActivity mMain;
	private WebView mMall;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		mApp = RuntimeEnvironment.getApplication();
		mMain = BridgePage.startMain(mApp, "13800000001", "123456", R.id.main_tab_discovery);
		until("the mall page", () -> mMain.findViewById(R.id.wv_ads) != null);
		mMall = mMain.findViewById(R.id.wv_ads);
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/** The mall page loads; refresh loads it again (a new ticket); a scanned "host,goodsId,play" opens the goods page. */
	@Test
	public void mallPageRefreshAndScan() throws Exception {
		String first = load(mMall, MALL);
		mMain.findViewById(R.id.layout_right).performClick();
		assertNotEquals(first, load(mMall, MALL));

		mMain.findViewById(R.id.layout_right_second).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(mMain).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		Intent result = scanCode(scan.intent, "tv01,g42,spring");
		shadowOf(mMain).receiveResult(scan.intent, Activity.RESULT_OK, result);
		load(mMall, "http://mall.example:81/shop/goods-g42.html");
	}

	/** An empty scan and a one-field code only tell the user. */
	@Test
	public void badScans() throws Exception {
		load(mMall, MALL);
		scan("");
		until("the toast", () -> mMain.getString(R.string.toast_scan_nothing).equals(toast()));
		scan("tv01");
		until("the toast", () -> "请扫描正确的二维码".equals(toast()));
		assertFalse(String.valueOf(shadowOf(mMall).getLastLoadedUrl()).contains("/goods-"));
	}

	/** A "host,playName" code whose play name has no goods must not open a goods page for "null", nor be refused */
	@Test
	public void playNameScanWithoutGoodsOpensNoGoodsPage() throws Exception {
		load(mMall, MALL);
		scan("tv01,spring");
		// a task queued after the scan's: AsyncTask runs its tasks one by one, so when it is done the page had its load
		boolean[] done = new boolean[1];
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		until("the scan's page load", () -> done[0]);
		assertFalse(String.valueOf(shadowOf(mMall).getLastLoadedUrl()).contains("/goods-"));
		assertNotEquals("请扫描正确的二维码", toast());
	}

	/** The scan button, answered by the capture screen with this result. */
	private void scan(String result) {
		mMain.findViewById(R.id.layout_right_second).performClick();
		Intent capture = shadowOf(mMain).getNextStartedActivityForResult().intent;
		shadowOf(mMain).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.KEY_SCAN_RESULT, result));
	}

	/** CaptureActivity: the camera shows a QR code of text; its preview frame gives the result. */
	private static Intent scanCode(Intent intent, String text) throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		SurfaceView surface = capture.findViewById(R.id.sv_capture);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		Field field = CaptureActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		int size = 240;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(size, size);
		camera.setParameters(parameters);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		byte[] frame = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		return shadowOf(capture).getResultIntent();
	}
}
