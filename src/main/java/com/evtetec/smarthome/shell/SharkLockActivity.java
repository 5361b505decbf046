/*
 * Shows one switch button for the shark-lock setting that AppClientService stores, and a
 * navigation bar whose left button closes the screen. onPrepareView draws the switch from the
 * stored value, and each click on the switch flips that value and redraws the image.
 */
package com.evtetec.smarthome.shell;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.context.AppClientService;
import com.evtetec.smarthome.view.NavigationBar;

/**
 * <p/>
 * 摇一摇开门
 */
@SetOnClickListener(R.id.btn_shark_lock)
public class SharkLockActivity extends MainManagerActivity implements View.OnClickListener {

    @FindView(R.id.common_title)
    private NavigationBar mNavigationBar;

    @FindView(R.id.btn_shark_lock)
    private ImageButton mIBSharkLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shark_lock);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();

        // The bar may be absent. In that case only the switch is wired, and the left-button case
        // in onClick is never reached.
        if (mNavigationBar != null) {
            mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
            mNavigationBar.setLeftLabel(R.string.label_shark_lock);
            // Left-bar clicks come back to onClick and are matched by the R.id.btn_left case.
            mNavigationBar.setOnLeftClickListener(this);
        }

        mIBSharkLock.setOnClickListener(this);

        // Sets the starting image from the stored value, so a value set earlier shows as open or
        // closed on entry.
        refreshSwitchView(mIBSharkLock, AppClientService.isSharkLockOpen());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shark_lock: {
                // Negates the stored value. For example, a stored true gives false.
                boolean isOpen = AppClientService.isSharkLockOpen() ? false : true;
                AppClientService.setSharkLock(isOpen);
                // Redraws from the local value just written, without reading the service again.
                refreshSwitchView(mIBSharkLock, isOpen);
            }
            break;
            case R.id.btn_left: {
                finish();
            }
            break;
        }
    }

    /**
     * Does nothing for a null view. Otherwise true shows the open drawable and false shows the
     * closed one.
     */
    private void refreshSwitchView(ImageView imSwitchView, boolean isSwitch) {
        if (imSwitchView != null) {
            imSwitchView.setImageResource(isSwitch ? R.drawable.tong_btn_open : R.drawable.tong_btn_close);
        }
    }
}
