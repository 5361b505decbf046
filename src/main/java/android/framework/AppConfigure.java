/*
 * Builds the app configuration from a properties file in assets. create opens the file and lets
 * its config_class entry choose a subclass made by reflection, falling back to this class. load
 * then keeps the properties and runs onLoadProperties, logging its failures instead of throwing
 * them. Values are read later through get.
 */
package android.framework;

import android.assist.Assert;
import android.framework.builder.PropertiesBuilder;
import android.log.Log;
import android.reflect.ClazzLoader;

import java.io.InputStream;

/**
 * 应用配置: 读取 assets 中的应用配置文件 {@link #FILE_APP_CONFIG}
 * <p>配置文件的 config_class 指定应用的配置类(继承本类), 由其 onLoadProperties 读取自己的键</p>
 */
public class AppConfigure {
	private static final String TAG = "AppConfigure";

	/** 应用配置文件(assets) */
	public static final String FILE_APP_CONFIG = "app_config.properties";

	/** 配置键: 应用配置类的类名 */
	static final String KEY_CONFIG_CLASS = "config_class";

	/** 接口服务器的基础地址 */
	public String baseUrl;
	/** SSO 票据(TGT)地址 */
	public String tgtURL;

	private PropertiesBuilder mProperties;

	/**
	 * 读取应用配置文件, 创建其 config_class 指定的配置类(缺省为本类)并载入
	 */
	static AppConfigure create() {
		InputStream in = E.getInputStreamFromAssets(FILE_APP_CONFIG);
		// A missing file is only logged, and the null stream is still passed on.
		if (in == null) {
			Log.e(TAG, "## app config %s is missing", FILE_APP_CONFIG);
		}
		PropertiesBuilder properties = PropertiesBuilder.create(in);
		AppConfigure config = null;
		String className = properties.get(KEY_CONFIG_CLASS);
		if (Assert.notEmpty(className)) {
			Object obj = ClazzLoader.newInstance(className);
			// A null result also fails instanceof, so it is logged and this class is used.
			if (obj instanceof AppConfigure) {
				config = (AppConfigure) obj;
			} else {
				Log.e(TAG, "## config class %s is not an AppConfigure", className);
			}
		}
		if (config == null) {
			config = new AppConfigure();
		}
		config.load(properties);
		return config;
	}

	final void load(PropertiesBuilder properties) {
		// Stored before the hook runs, so get works inside onLoadProperties.
		mProperties = properties;
		try {
			onLoadProperties(properties);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * 读取配置项; 子类重写时先调用 super
	 */
	protected void onLoadProperties(PropertiesBuilder properties) throws Exception {
		baseUrl = get("base_url");
		tgtURL = get("tgt_url");
	}

	/**
	 * @return 配置值, 不存在时为 ""
	 */
	public String get(String key) {
		return get(key, "");
	}

	/**
	 * @return 配置值, 不存在时为 def
	 */
	public String get(String key, String def) {
		return mProperties != null ? mProperties.get(key, def) : def;
	}
}
