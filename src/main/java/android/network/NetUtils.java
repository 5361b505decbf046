package android.network;

import android.assist.Assert;
import android.log.Log;

import okhttp3.HttpUrl;

/**
 * URL参数工具
 */
public final class NetUtils {

	private static final String TAG = "NetUtils";

	private NetUtils() {
	}

	/**
	 * 给URL设置查询参数，已有同名参数时替换其值。
	 * 
	 * @param url 网络地址(http/https)
	 * @param key 参数名
	 * @param value 参数值
	 * @return 新的URL；不是网络地址或参数名为空时原样返回
	 */
	public static String setKVToURL(String url, String key, String value) {
		String result = url;
		if (Assert.notEmpty(url) && Assert.notEmpty(key)) {
			HttpUrl httpUrl = HttpUrl.parse(url);
			if (httpUrl != null) {
				result = httpUrl.newBuilder().setQueryParameter(key, value).build().toString();
			} else {
				Log.w(TAG, "NN: not a network url: %s", url);
			}
		}
		return result;
	}

	/**
	 * URL是否已有指定的查询参数
	 * 
	 * @param url 网络地址
	 * @param key 参数名
	 * @return true 已有
	 */
	public static boolean hasKey(String url, String key) {
		boolean has = false;
		if (Assert.notEmpty(url) && Assert.notEmpty(key)) {
			HttpUrl httpUrl = HttpUrl.parse(url);
			has = httpUrl != null && httpUrl.queryParameterNames().contains(key);
		}
		return has;
	}
}
