/*
 * Base activity that keeps a process-wide foreground flag, loads the session's login entity, and
 * opens LogoutInfoActivity when Session.isKick is set. onPrepareData reads the entity stored under
 * userInfo. onResume sets the flag to true and posts a delayed logout launch when kicked. onPause
 * cancels the pending post and sets the flag from a prefix match of the top task's activity
 * against IRuntime's package name. changeFrament clears a fragment back stack and adds a new
 * fragment on it.
 */
package com.evtetec.smarthome.shell;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.framework.IRuntime;
import android.framework.context.SuperActivity;
import android.log.Log;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evtetec.smarthome.module.Session;
import com.smarthome.common.entity.LoginEntity;

import java.util.List;

public class SuperIMForegroundActivity extends SuperActivity {
    /**
     * This field is static and reassigned in each onCreate, so all instances log under the latest
     * subclass's simple name.
     */
    private static String TAG;
    /**
     * Shared by every instance. It is set to true on resume and recomputed on pause.
     */
    public static boolean foregroundFlag = false;
    public LoginEntity mLoginEntity;
    private final Handler foregroundHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        // This can be null if the session holds nothing under userInfo. Subclasses read
        // mLoginEntity only after this step.
        mLoginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        foregroundFlag = true;
        Log.d(TAG, "onResume ---> foreground");

        //强制注销
        if (Session.isKick) {
            Log.d(TAG, "onResume ---> force logout");
            // Fires 800 ms after the resume unless onPause removes it first. Clearing
            // Session.isKick inside the runnable makes the launch happen once per kick.
            foregroundHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //跳转到对应的页面
                    Session.isKick = false;
                    Intent logoutIntent = new Intent(getApplicationContext(), LogoutInfoActivity.class);
                    startActivity(logoutIntent);
                }
            }, 800);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending logout launch is dropped here; Session.isKick stays set, so the next resume posts it again.
        foregroundHandler.removeCallbacksAndMessages(null);
        foregroundFlag = isRunningForeground();
    }

    /**
     * Skipped when either the manager or the fragment is null. Otherwise it queues a pop for each
     * back-stack entry, then adds the fragment to frameId with tag and pushes it onto the back
     * stack.
     */
    public void changeFrament(int frameId, FragmentManager fgManager, Fragment fragment, Bundle bundle, String tag) {
        if (fgManager != null && fragment != null) {
            int count = fgManager.getBackStackEntryCount();
            for (int i = 0; i < count; i++) {
                fgManager.popBackStack();
            }
            FragmentTransaction fragmentTransaction = fgManager.beginTransaction();
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            fragmentTransaction.add(frameId, fragment, tag);
            // 切换后可返回前一个页面
            fragmentTransaction.addToBackStack(tag);
            // The commit is allowed even after the activity state has been saved, so the change
            // may be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    private boolean isRunningForeground() {
        boolean isForeground = false;
        // Takes the package name from IRuntime rather than the context. A prefix match with the
        // top activity's class name decides the result, and null on either side means background.
        String packageName = IRuntime.getPackageName();
        String topActivityClassName = getTopActivityName(this);

        Log.d(TAG, "packageName=" + packageName
                + ",topActivityClassName=" + topActivityClassName);

        if (packageName != null && topActivityClassName != null
                && topActivityClassName.startsWith(packageName)) {
            Log.d(TAG, "---> isRunningForeGround");
            isForeground = true;
        } else {
            Log.d(TAG, "---> isRunningBackGround");
            isForeground = false;
        }
        return isForeground;
    }

    /**
     * 获取栈顶Activity名称
     */
    private String getTopActivityName(Context context) {
        String topActivityClassName = null;
        try {
            ActivityManager activityManager = (ActivityManager) (context
                    .getSystemService(android.content.Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos != null) {
                ComponentName f = runningTaskInfos.get(0).topActivity;
                topActivityClassName = f.getClassName();
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return topActivityClassName;
    }

}
