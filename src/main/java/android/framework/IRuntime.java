/*
 * Holds process-wide runtime state. onInit stores the application context in E.sAppContext and
 * then calls initEnvironmentVariables. That method loads the AppConfigure, copies its identity
 * values into E, registers an optional pulled-data filter by class name and creates the storage
 * directories. The other static methods read the shared context to build file paths and action
 * strings and to check running state. Until onInit has run they return null or false, and
 * obtainAppConfig returns null until initEnvironmentVariables has been called.
 */
package android.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.assist.Assert;
import android.assist.Utility;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.framework.builder.FilePathBuilder;
import android.framework.pullover.Pullover;
import android.io.FileUtils;
import android.log.Log;
import android.os.Looper;
import android.reflect.ClazzLoader;

import java.io.File;
import java.util.List;

/**
 * 应用运行时: 初始化(应用环境, 应用配置, 数据过滤器, 存储目录), 运行状态和文件路径
 */
public class IRuntime {
	private static final String TAG = "IRuntime";

	/** 配置键: 数据拉取过滤器的类名 */
	private static final String KEY_PULLED_FILTER = "pulled_filter";

	/**
	 * Set only by initEnvironmentVariables; read through obtainAppConfig, which RuntimeConfigure
	 * also uses.
	 */
	private static AppConfigure sAppConfigure;

	protected IRuntime() {
	}

	/**
	 * 应用启动时(Application.onCreate)调用
	 */
	public static void onInit(Context context) {
		// Prefers the application context so that no Activity is held for the life of the process;
		// the given context is kept only when getApplicationContext returns null.
		E.sAppContext = context != null ? context.getApplicationContext() : null;
		if (E.sAppContext == null) {
			E.sAppContext = context;
		}
		initEnvironmentVariables();
	}

	/**
	 * 配置环境变量: 载入应用配置, 设置应用标识, 注册数据拉取过滤器, 确定存储目录
	 */
	public static void initEnvironmentVariables() {
		AppConfigure config = AppConfigure.create();
		sAppConfigure = config;

		E.sAppId = config.get("app_id");
		E.sChannelId = config.get("channel_id");
		E.sCASSecret = config.get("cas_secret");

		// The filter is optional: an empty value skips registration, and a null result or an
		// object of another type is only logged, so startup goes on without a filter.
		String filterName = config.get(KEY_PULLED_FILTER);
		if (Assert.notEmpty(filterName)) {
			Object filter = ClazzLoader.newInstance(filterName);
			if (filter instanceof Pullover.PulledFilter) {
				Pullover.registerPulledFilter((Pullover.PulledFilter) filter);
			} else {
				Log.e(TAG, "## pulled filter %s is not a PulledFilter", filterName);
			}
		}

		// Runs before any builder below is created, since it decides the storage flag those
		// builders use for their root.
		FileUtils.tryMKDirs();
		// the directories whose paths are handed out below
		for (FilePathBuilder builder : new FilePathBuilder[] { createCacheFilePathBuilder(), createImageFilePathBuilder(),
				createTempFilePathBuilder(), createDownloadFilePathBuilder(), createBinFilePathBuilder() }) {
			// mkdirs returns false both on failure and when the directory already exists; the
			// result is ignored, so a missing directory only shows up when files are later written
			// there.
			builder.toFile().mkdirs();
		}
		Log.d(TAG, "## app config: %s, base url: %s", config.getClass().getName(), config.baseUrl);
	}

	/**
	 * 应用配置(应用配置文件 config_class 指定的类)
	 */
	public static AppConfigure obtainAppConfig() {
		return sAppConfigure;
	}

	/************************************* 文件路径 *************************************/

	/** 数据缓存目录 */
	public static FilePathBuilder createCacheFilePathBuilder() {
		return FilePathBuilder.create().append("cache");
	}

	/** 图片缓存目录 */
	public static FilePathBuilder createImageFilePathBuilder() {
		return FilePathBuilder.create().append("image");
	}

	/** 临时文件目录 */
	public static FilePathBuilder createTempFilePathBuilder() {
		return FilePathBuilder.create().append("temp");
	}

	/** 下载目录 */
	public static FilePathBuilder createDownloadFilePathBuilder() {
		return FilePathBuilder.create().append("download");
	}

	/** 二进制数据目录 */
	public static FilePathBuilder createBinFilePathBuilder() {
		return FilePathBuilder.create().append("bin");
	}

	/**
	 * 清空数据缓存目录
	 */
	public static void cleanCacheFiles() {
		// listFiles returns null when the directory is missing or unreadable, hence the check;
		// only the children are deleted and the cache directory itself stays.
		File[] files = createCacheFilePathBuilder().toFile().listFiles();
		if (files != null) {
			for (File file : files) {
				FileUtils.deleteQuietly(file);
			}
		}
	}

	/************************************* 应用信息 *************************************/

	public static String getPackageName() {
		// Null before onInit, which every package-derived value below inherits.
		return E.sAppContext != null ? E.sAppContext.getPackageName() : null;
	}

	/**
	 * 应用签名(第一个证书)的字符形式, 取不到时为 ""
	 */
	public static String getAppSignToCharsString() {
		return Utility.getAppSignToCharsString(E.sAppContext, getPackageName());
	}

	/**
	 * AppClientService 的 Intent action
	 */
	public static String obtainAPPClientAction() {
		// Derived from the package name, e.g. com.example.app gives
		// com.example.app.action.APP_CLIENT; before onInit the string concatenation yields
		// "null.action.APP_CLIENT".
		return getPackageName() + ".action.APP_CLIENT";
	}

	/**
	 * ME 服务重试的广播 action
	 */
	public static String obtainMEEventAction() {
		return getPackageName() + ".action.ME_EVENT";
	}

	/************************************* 运行状态 *************************************/

	/**
	 * 是否为可调试的构建(debuggable)
	 */
	public static boolean isDebugMode() {
		// FLAG_DEBUGGABLE reflects the manifest's debuggable attribute; without a context the
		// answer is false.
		return E.sAppContext != null
				&& (E.sAppContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isLandscape() {
		return E.sAppContext != null && E.sAppContext.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Activity 为空, 正在结束或已销毁
	 */
	public static boolean isFinishing(Activity activity) {
		// A null activity counts as finishing, so callers can guard UI work with this single
		// check.
		return activity == null || activity.isFinishing() || activity.isDestroyed();
	}

	/**
	 * 主界面(E.sMainActivity)为空或已结束
	 */
	public static boolean isMainActivityFinish() {
		return isFinishing(E.sMainActivity);
	}

	public static boolean isRunningInMainThread() {
		// A background thread without a Looper gets null from myLooper and so reports false.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * 应用进程是否在前台
	 */
	public static boolean isRunningForeground() {
		boolean foreground = false;
		if (E.sAppContext != null) {
			ActivityManager am = (ActivityManager) E.sAppContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Either a null ActivityManager or a null process list leaves the answer false.
			List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
			if (processes != null) {
				int pid = android.os.Process.myPid();
				for (ActivityManager.RunningAppProcessInfo process : processes) {
					// Matches this pid or a process named after the package and stops at the first
					// match; the answer is whether that entry's importance equals
					// IMPORTANCE_FOREGROUND exactly, so a visible but not foreground process
					// reports false.
					if (process.pid == pid || getPackageName().equals(process.processName)) {
						foreground = process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
						break;
					}
				}
			}
		}
		return foreground;
	}
}
