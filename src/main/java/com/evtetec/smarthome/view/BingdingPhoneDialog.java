package com.evtetec.smarthome.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 绑定手机对话框: a Dialog showing the given layout in the given style.
 */
public class BingdingPhoneDialog extends Dialog {

    public BingdingPhoneDialog(Context context, int layoutResId, int themeResId) {
        super(context, themeResId);
        setContentView(layoutResId);
    }
}
