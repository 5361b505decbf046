/*
 * One shared instance that reports whether a service class is running by scanning the system's
 * running-service list for a matching class name.
 */
package android.framework.context;

import android.app.Service;
import android.content.Context;
import android.framework.E;
import android.log.Log;

import java.util.List;

/**
 * 服务状态
 */
public final class ServiceManager {
	private static final String TAG = "ServiceManager";

	private static final ServiceManager sInstance = new ServiceManager();

	private ServiceManager() {
	}

	public static ServiceManager getInstance() {
		return sInstance;
	}

	/**
	 * 该服务是否正在运行
	 */
	@SuppressWarnings("deprecation")
	public boolean isServiceStarted(Class<? extends Service> clazz) {
		boolean started = false;
		if (clazz != null && E.sAppContext != null) {
			try {
				android.app.ActivityManager am = (android.app.ActivityManager) E.sAppContext
						.getSystemService(Context.ACTIVITY_SERVICE);
				// Integer.MAX_VALUE asks for every entry; only the class name is compared, not the
				// package.
				List<android.app.ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
				if (services != null) {
					for (android.app.ActivityManager.RunningServiceInfo info : services) {
						if (info.service != null && clazz.getName().equals(info.service.getClassName())) {
							started = true;
							break;
						}
					}
				}
			} catch (Exception e) {
				// Exceptions, including a null ActivityManager, are logged and leave the answer
				// false.
				Log.w(TAG, e);
			}
		}
		return started;
	}
}
