/*
 * Base activity that keeps a process-wide foreground flag and opens LogoutInfoActivity when
 * Session.isKick is set. onResume sets the flag to true and, if the kick flag is set, posts a
 * delayed launch on this activity's Handler. onPause cancels that post and recomputes the flag by
 * checking whether the top task's activity class name starts with the package name. changeFrament
 * lets subclasses clear a fragment back stack and add a new fragment on it.
 */
package com.evtetec.smarthome.shell;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.framework.context.SuperActivity;
import android.log.Log;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evtetec.smarthome.module.Session;
import com.smarthome.common.entity.LoginEntity;

import java.util.List;

public class SuperForegroundActivity extends SuperActivity {
    /**
     * This field is static but set again in each onCreate, so every instance logs under the simple
     * name of the most recently created subclass.
     */
    private static String TAG;
    /**
     * This flag is shared by every instance and subclass. Resume always sets it to true, and pause
     * sets it from isRunningForeground.
     */
    public static boolean foregroundFlag = false;
    public LoginEntity mLoginEntity;
    /**
     * This Handler is bound to the looper of the thread that builds the activity, so the posted
     * logout runs there.
     */
    private final Handler foregroundHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        foregroundFlag = true;
        Log.d(TAG, "onResume ---> foreground");

        //强制注销
        if (Session.isKick) {
            Log.d(TAG, "onResume ---> force logout");
            // The launch waits 800 ms after the resume. A pause within that time cancels it.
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
     * Does nothing when the manager or the fragment is null. Otherwise it queues one popBackStack
     * for each current entry, then adds the fragment into frameId under tag and records it on the
     * back stack.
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
            // This commit is allowed even after the state has been saved, at the cost of possibly
            // losing the change if the activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    private boolean isRunningForeground() {
        boolean isForeground = false;
        String packageName = getPackageName(this);
        String topActivityClassName = getTopActivityName(this);

        Log.d(TAG, "packageName=" + packageName
                + ",topActivityClassName=" + topActivityClassName);

        // A prefix match decides. For example, the package "com.evtetec.smarthome" and the top
        // activity "com.evtetec.smarthome.shell.VersionActivity" give true. A null on either side
        // gives false.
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

    /**
     * Returns the given context's package name, the prefix used in the foreground check.
     */
    private String getPackageName(Context context) {
        String packageName = context.getPackageName();
        return packageName;
    }
}
