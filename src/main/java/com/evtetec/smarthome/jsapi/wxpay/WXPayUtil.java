package com.evtetec.smarthome.jsapi.wxpay;

import android.assist.Assert;
import android.framework.IRuntime;
import android.network.http.HTTPUtils;

/**
 * 微信支付: fetches the prepaid order from the pay server.
 */
public class WXPayUtil {

	/**
	 * The body of a GET of url, or null when the request fails.
	 */
	public static byte[] httpGet(String url) {
		// The pay server's host:port is the setting wxpay_host (app_config), in place of the url's own
		String host = IRuntime.obtainAppConfig() != null ? IRuntime.obtainAppConfig().get("wxpay_host") : null;
		if (Assert.notEmpty(host)) url = url.replaceFirst("^(https?://)[^/]+", "$1" + host);
		return HTTPUtils.getByteArray(HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.GET, url));
	}
}
