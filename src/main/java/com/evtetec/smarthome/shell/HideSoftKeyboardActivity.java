/*
 * Base activity whose finish() ends the activity and then hides the soft keyboard, for every
 * subclass.
 */
package com.evtetec.smarthome.shell;

import android.extend.view.ViewUtils;

/**
 * 隐藏键盘遮挡界面问题
 */
public class HideSoftKeyboardActivity extends SuperForegroundActivity {
    @Override
    public void finish() {
        super.finish();
        ViewUtils.hideSoftKeyboard(this);
    }
}
