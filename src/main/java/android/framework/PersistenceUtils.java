/*
 * Keeps one lazily loaded PropertiesBuilder backed by persistence.properties in the app files
 * directory. get, set and remove act on the in-memory copy, and only write persists it, as setUUID
 * does right after setting. obtain and write lock on the class.
 */
package android.framework;

import android.framework.builder.PropertiesBuilder;
import android.log.Log;

import java.io.File;

/**
 * 持久化的键值(properties 文件, 应用私有目录); set / remove 后调用 write 保存
 */
public class PersistenceUtils {
	private static final String TAG = "PersistenceUtils";

	/** 持久化文件名 */
	private static final String FILE_PERSISTENCE = "persistence.properties";

	private static final String KEY_UUID = "uuid";

	private static PropertiesBuilder sProperties;

	private PersistenceUtils() {
	}

	/**
	 * 首次使用时从文件载入; 应用上下文未设置时只在内存中
	 */
	private static synchronized PropertiesBuilder obtain() {
		if (sProperties == null) {
			String path = null;
			if (E.sAppContext != null) {
				File file = new File(E.sAppContext.getFilesDir(), FILE_PERSISTENCE);
				path = file.getAbsolutePath();
				// A missing file starts an empty store; the path is still set below so that write
				// has a target.
				sProperties = file.exists() ? PropertiesBuilder.create(path) : new PropertiesBuilder();
			} else {
				// Without a context the path stays null, and this in-memory store stays cached for
				// the rest of the process even after the context is set.
				sProperties = new PropertiesBuilder();
			}
			sProperties.setFilePath(path);
		}
		return sProperties;
	}

	public static String get(String key) {
		return obtain().get(key);
	}

	public static void set(String key, String value) {
		// A null value is stored as an empty string.
		obtain().set(key, value != null ? value : "");
	}

	public static void remove(String key) {
		obtain().remove(key);
	}

	/**
	 * 保存到文件
	 */
	public static synchronized void write() {
		try {
			obtain().write();
		} catch (Exception e) {
			// Failures are only logged; the caller gets no sign that the data was not saved.
			Log.e(TAG, e);
		}
	}

	public static String getUUID() {
		return get(KEY_UUID);
	}

	/**
	 * 设置并保存设备 UUID
	 */
	public static void setUUID(String uuid) {
		set(KEY_UUID, uuid);
		write();
	}
}
