/*
 * Screen shown after an initialization failure. It shows an optional message passed in the intent,
 * and leaving it by the confirm button or the back key clears the activity stack instead of
 * returning to an earlier screen.
 */
package com.evtetec.smarthome.shell;

import android.annotation.inject.FindView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtetec.smarthome.R;

public class InitFailedActivity extends BranchManagerActivity {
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
        // The "dialog_msg" extra is optional. When it is absent, the text view keeps whatever the
        // layout gives it.
        String msg = getIntent().getStringExtra("dialog_msg");
        if (msg != null) {
            tvShow.setText(msg);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key does not go back. It calls clearActivityTop, the same as the confirm
            // button, and returns true so the default back handling never runs.
            clearActivityTop();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    clearActivityTop();
                    break;
            }
        }
    };
}
