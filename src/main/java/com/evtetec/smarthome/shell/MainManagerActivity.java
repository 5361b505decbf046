/*
 * Base activity that pushes itself onto ActivityManager's stack on each resume and pops itself on
 * destroy. clearActivityTop lets subclasses end the stacked activities.
 */
package com.evtetec.smarthome.shell;

import android.framework.context.ActivityManager;

/**
 * 在onResume时入栈、onDestroy时出栈的Activity父类
 */
public class MainManagerActivity extends SuperForegroundActivity {
    @Override
    protected void onResume() {
        super.onResume();
        ActivityManager.push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.pop(this);
    }

    /**
     * 结束当前的Activity栈中的Activity
     */
    public void clearActivityTop() {
        ActivityManager.finish();
    }
}
