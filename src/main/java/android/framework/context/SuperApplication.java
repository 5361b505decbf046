/*
 * Publishes the application in the static sApplication as soon as it is constructed, and
 * initialises IRuntime with the application context in onCreate. It also logs the process ids and
 * lifecycle events, and builds a qualifier string from the channel id and version code.
 */
package android.framework.context;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.framework.E;
import android.framework.IRuntime;
import android.log.Log;
import android.os.Process;

public class SuperApplication extends Application{
	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name.
	 */
	private final String TAG = getClass().getSimpleName();
	
	@Deprecated
	public static Application sApplication;

	public SuperApplication() {
		super();
		// Set in the constructor, so the field is filled before onCreate runs.
		sApplication = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IRuntime.onInit(getApplicationContext());

		final int pid = Process.myPid();
		final int tid = Process.myTid();
		final int uid = Process.myUid();
		Log.i(TAG, "## [APP]: pid: %d, tid: %d, uid: %d", pid, tid, uid);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.i(TAG, "## [App]: onTerminate!!!");
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(TAG, "## [App]: onLowMemory!!!");
	}

	/**
	 * Gets APP's Qualifier
	 * @return
	 */
	public String getQualifier() {
		final StringBuilder qualifier = new StringBuilder();
		try {
			Context ctx = getApplicationContext();
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			// For example, channel id "abc" and versionCode 7 give "abc7"; if the package lookup
			// throws, nothing is appended and an empty string is returned.
			qualifier.append(E.sChannelId).append(info.versionCode);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return qualifier.toString();
	}

}
