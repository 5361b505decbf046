/*
 * Tracks whether the app has any started activity. It registers itself once for activity lifecycle
 * callbacks and keeps a count of starts minus stops. get returns null until init has run, and
 * isForeground is true while the count is above zero. Only the start and stop callbacks do
 * anything; the rest exist because the interface requires them.
 */
package com.evtetec.smarthome.im.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * 应用前后台状态: 跟踪已启动(onStart 至 onStop)的 Activity 数, 为 0 时应用在后台
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "Foreground";
    private static Foreground instance;

    private int mStartedCount = 0;

    /**
     * 在 Application 中调用一次; 再次调用返回已有实例
     */
    public static Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * 未 init 时为 null
     */
    public static Foreground get() {
        return instance;
    }

    public boolean isForeground() {
        return mStartedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
        // The log fires only on the step from zero to one. When switching activities, the new one
        // starts before the old one stops, so the count goes 1, 2, 1 and neither message is
        // logged.
        if (mStartedCount == 1) {
            Log.d(TAG, "became foreground");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative, for example when an activity that started
        // before init later stops.
        if (mStartedCount > 0) {
            mStartedCount--;
        }
        if (mStartedCount == 0) {
            Log.d(TAG, "went background");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
