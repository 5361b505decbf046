/*
 * Logout notice. It shows an optional message from the intent and blocks the back key, so the
 * confirm button is the only way out. Confirm opens the login screen and finishes this activity.
 * Its onDestroy then ends the activities held by ActivityManager, leaving the login screen in
 * front.
 */
package com.evtetec.smarthome.shell;

import android.annotation.inject.FindView;
import android.framework.context.ActivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.module.Session;

/**
 * 退出提示界面
 */
public class LogoutInfoActivity extends BranchManagerActivity {
    private static final String TAG = "LogoutInfoActivity";
    @FindView(R.id.btn_confirm)
    private Button btnConfirm;
    @FindView(R.id.tv_show)
    private TextView tvShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_im_logout_info);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(mOnClickListener);
        }
        // The "dialog_msg" extra is optional. A missing extra leaves the layout's text unchanged.
        String msg = getIntent().getStringExtra("dialog_msg");
        if (msg != null) {
            tvShow.setText(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on every destroy, including after the confirm button's finish(). It ends the
        // activities held by ActivityManager, so the user cannot return into the logged-out
        // session.
        ActivityManager.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back release is consumed and nothing happens, so the notice cannot be dismissed
            // without confirming.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    Session.showLoginActivity(android.framework.E.sAppContext);
                    // Passing 0, 0 turns off the transition animation between this notice and the
                    // login screen.
                    overridePendingTransition(0, 0);
                    finish();
                    break;
            }
        }
    };
}
