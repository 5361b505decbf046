/*
 * Shows WifiUnlockFragment for one Wi-Fi network. onPrepareData copies "wifi_info" and
 * "wifi_setting_action" from the extras, and onPrepareView passes both on as the fragment's
 * arguments before placing it in panel_fragment. The bar's left button goes to the fragment. Its
 * right button opens WifiScanActivity with action 8 to scan again, and the back key finishes the
 * activity.
 */
package com.evtetec.smarthome.shell;

import android.annotation.inject.FindView;
import android.content.Intent;
import android.framework.context.SuperActivity;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.view.NavigationBar;
import com.evtetec.smarthome.wifi.WifiUnlockFragment;

/**
 * @Description: Wifi解锁装载Activity
 *
 */
public class WifiUnlockActivity extends SuperActivity {

    private static final String TAG = "WifiUnlockActivity";

    /**
     * Created with the activity and never replaced, so the bar's left listener always reaches the
     * same instance that onPrepareView attaches.
     */
    private final WifiUnlockFragment mWIFIUnlockFragment = new WifiUnlockFragment();

    private WifiInfo mWIFIInfo;

    private int mScanAction;

    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_unlock);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean isRecreate) throws Exception {
        super.onPrepareData(extraBundle, isRecreate);
        // Absent extras give null and 0, and these are passed to the fragment unchanged.
        mWIFIInfo = extraBundle.getParcelable("wifi_info");
        mScanAction = extraBundle.getInt("wifi_setting_action");
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();

        initNavigationBar();
        final FragmentManager fragmentManager = iSupportFragmentManager();
        if (fragmentManager != null) {
            final Bundle bundle = new Bundle();
            bundle.putParcelable("wifi_info", mWIFIInfo);
            bundle.putInt("wifi_setting_action", mScanAction);
            // Arguments and the bar are set before the transaction commits, so the fragment has
            // both when it is attached.
            mWIFIUnlockFragment.setArguments(bundle);
            mWIFIUnlockFragment.setNavigationBar(mNavigationBar);
            fragmentManager.beginTransaction()
                    .replace(R.id.panel_fragment,
                                mWIFIUnlockFragment, WifiUnlockFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    private void initNavigationBar() {
        if (mNavigationBar != null) {
            mNavigationBar.setLeftLabel(R.string.app_name);
            mNavigationBar.setOnLeftClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The left button does not finish the activity here; the fragment's
                    // onLeftClicked decides what happens.
                    mWIFIUnlockFragment.onLeftClicked(v);
                }
            });
            mNavigationBar.setRightIcon(R.drawable.icon_top_wifi_normal);
            mNavigationBar.setOnRightClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 重新扫描
                    final Intent startSelIntent = new Intent(WifiUnlockActivity.this, WifiScanActivity.class);
                    // Starts the scan screen on top of this one without finishing it, so leaving
                    // the scan returns here.
                    startSelIntent.putExtra("wifi_setting_action", 8);
                    startActivity(startSelIntent);
                }
            });
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The back key finishes at once and skips the fragment's onLeftClicked, which the bar's
        // left button uses.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
