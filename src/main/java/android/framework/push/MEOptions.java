package android.framework.push;

import android.framework.AppConfigure;
import android.framework.IRuntime;
import android.math.Maths;

import java.io.Serializable;

/**
 * ME 连接参数: 推送服务器的 host 与 port
 */
public class MEOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 配置键: 推送服务器 host */
	public static final String KEY_ME_HOST = "me_host";
	/** 配置键: 推送服务器 port */
	public static final String KEY_ME_PORT = "me_port";
	/** MQTT 缺省端口 */
	public static final int DEFAULT_ME_PORT = 1883;

	public String host;
	public int port = DEFAULT_ME_PORT;

	/**
	 * 应用配置中的推送服务器
	 */
	public static MEOptions obtain() {
		MEOptions options = new MEOptions();
		AppConfigure config = IRuntime.obtainAppConfig();
		if (config != null) {
			options.host = config.get(KEY_ME_HOST);
			// Maths.valueOf returns the default on null or non-numeric text, so "abc" gives 1883
			// and " 8883 " gives 8883 after trimming.
			options.port = Maths.valueOf(config.get(KEY_ME_PORT), DEFAULT_ME_PORT);
		}
		return options;
	}

	String getServerURI() {
		return "tcp://" + host + ":" + port;
	}
}
