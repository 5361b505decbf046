package android.network;

import java.net.URI;

/**
 * 域名解析钩子：HTTPUtils请求前经此得到实际请求的地址。
 * 
 * 没有配置域名解析服务，地址原样请求，由系统DNS解析主机名。
 */
public final class DNSUtils {

	private static final String TAG = "DNSUtils";

	private DNSUtils() {
	}

	/**
	 * 得到实际请求的地址
	 * 
	 * @param uri 请求地址
	 * @return 实际请求的URL字符串，uri为null时为空字符串
	 */
	public static String lookup(URI uri) {
		return uri != null ? uri.toString() : "";
	}
}
