package com.evtetec.smarthome.jsapi.wxpay;

import android.assist.Assert;
import android.framework.IRuntime;
import android.io.StreamUtils;
import android.log.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信支付: fetches the prepaid order from the pay server.
 */
public class WXPayUtil {
	private static final String TAG = "WXPayUtil";

	/**
	 * The body of a GET of url, or null when the request fails.
	 */
	public static byte[] httpGet(String url) {
		// The pay server's host:port is the setting wxpay_host (app_config), in place of the url's own
		String host = IRuntime.obtainAppConfig() != null ? IRuntime.obtainAppConfig().get("wxpay_host") : null;
		if (Assert.notEmpty(host)) url = url.replaceFirst("^(https?://)[^/]+", "$1" + host);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The length only sizes the buffer, which grows for a body of unknown length.
			return StreamUtils.getContent(connection.getInputStream(), Math.max(connection.getContentLength(), 1024));
		} catch (Exception e) {
			Log.e(TAG, e);
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}
}
