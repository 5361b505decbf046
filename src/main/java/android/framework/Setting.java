/*
 * Wraps the private system.xml SharedPreferences of the application context. Single put calls
 * write each value through apply, which returns before the disk write finishes. Editor instead
 * batches putString calls until commit writes them synchronously. Without a context, reads return
 * the given defaults and writes do nothing.
 */
package android.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置(SharedPreferences "system.xml"); put 立即保存
 */
public class Setting {

	/** 设置文件名, 同 Constants.file.prop_system */
	private static final String FILE_SETTING = "system.xml";

	private final SharedPreferences mPreferences;

	private Setting(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	public static Setting create() {
		return new Setting(getSharedPreferences(FILE_SETTING));
	}

	/**
	 * @return 应用上下文未设置时为 null
	 */
	public static SharedPreferences getSharedPreferences(String fileName) {
		return E.sAppContext != null ? E.sAppContext.getSharedPreferences(fileName, Context.MODE_PRIVATE) : null;
	}

	public int get(String key, int def) {
		return mPreferences != null ? mPreferences.getInt(key, def) : def;
	}

	public String get(String key, String def) {
		return mPreferences != null ? mPreferences.getString(key, def) : def;
	}

	public Setting put(String key, int value) {
		if (mPreferences != null) {
			// Each put opens its own editor, so chained put calls each schedule a separate write.
			mPreferences.edit().putInt(key, value).apply();
		}
		return this;
	}

	public Setting put(String key, String value) {
		if (mPreferences != null) {
			mPreferences.edit().putString(key, value).apply();
		}
		return this;
	}

	/**
	 * 批量修改, commit 时保存
	 */
	public Editor edit() {
		return new Editor(mPreferences != null ? mPreferences.edit() : null);
	}

	public static class Editor {
		private final SharedPreferences.Editor mEditor;

		private Editor(SharedPreferences.Editor editor) {
			mEditor = editor;
		}

		public Editor put(String key, String value) {
			if (mEditor != null) {
				mEditor.putString(key, value);
			}
			return this;
		}

		public boolean commit() {
			// False both when there are no preferences and when the commit itself fails.
			return mEditor != null && mEditor.commit();
		}
	}
}
