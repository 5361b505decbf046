/*
 * Lazily builds one instance holding the show_console switch from the application config.
 */
package android.framework;

/**
 * 运行时开关, 读自应用配置
 */
public class RuntimeConfigure {

	private static RuntimeConfigure sRuntimeConfigure;

	private boolean mIsShowToConsole;

	private RuntimeConfigure() {
	}

	public static synchronized RuntimeConfigure obtain() {
		if (sRuntimeConfigure == null) {
			RuntimeConfigure runtimeConfigure = new RuntimeConfigure();
			AppConfigure config = IRuntime.obtainAppConfig();
			if (config != null) {
				// parseBoolean is true only for "true" in any case; any other text, or the "false"
				// default, gives false.
				runtimeConfigure.mIsShowToConsole = Boolean.parseBoolean(config.get("show_console", "false"));
				// 应用配置载入之后才缓存
				sRuntimeConfigure = runtimeConfigure;
			}
			// Before the config is loaded, a fresh instance with the switch off is returned each
			// time, so a later call still picks up the real value.
			return runtimeConfigure;
		}
		return sRuntimeConfigure;
	}

	/**
	 * 是否显示浮动调试窗(Console)
	 */
	public boolean isShowToConsole() {
		return mIsShowToConsole;
	}
}
