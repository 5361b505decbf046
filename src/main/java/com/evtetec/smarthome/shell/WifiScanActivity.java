/*
 * Hosts one Wi-Fi fragment under a shared navigation bar. onPrepareData takes
 * "wifi_setting_action" from the extras, and onPrepareView picks the fragment by it: action 32
 * shows WifiSelInfoFragment and any other value shows WifiScanFragment. Either fragment gets the
 * same action in its arguments plus a reference to the bar. The bar's back button finishes the
 * activity, while its right button is forwarded to the attached NavigationFragment instances, so
 * they decide what it does.
 */
package com.evtetec.smarthome.shell;

import android.annotation.inject.FindView;
import android.assist.Assert;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.view.NavigationBar;
import com.evtetec.smarthome.view.NavigationFragment;
import com.evtetec.smarthome.wifi.WifiScanFragment;
import com.evtetec.smarthome.wifi.WifiSelInfoFragment;

import java.util.List;

/**
 * @Description: Wifi扫描装载Activity
 *
 */
public class WifiScanActivity extends SuperForegroundActivity {

    /**
     * Defaults to 0 when the extra is absent, which selects WifiScanFragment.
     */
    private int mScanAction;

    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_navigation_fragment_shell);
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
    public void onPrepareData(@NonNull Bundle extraBundle, boolean isRecreate) throws Exception {
        super.onPrepareData(extraBundle, isRecreate);
        mScanAction = extraBundle.getInt("wifi_setting_action");
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        initNavigationBar();

        // Both branches replace the container's content and tag the fragment with its class name.
        // commitAllowingStateLoss lets the replacement go through even after the activity's state
        // has been saved.
        final FragmentManager manager = iSupportFragmentManager();
        if (manager != null) {
            if (Assert.as(mScanAction, 32)) {
                final WifiSelInfoFragment selInfoFragment = new WifiSelInfoFragment();
                // The fragment gets the bar itself, not just arguments, so it can change the
                // shared bar directly.
                selInfoFragment.setNavigationBar(mNavigationBar);
                final Bundle b = new Bundle();
                b.putInt("wifi_setting_action", mScanAction);
                selInfoFragment.setArguments(b);
                manager.beginTransaction()
                        .replace(R.id.fl_container
                                , selInfoFragment, selInfoFragment.getClass().getName())
                        .commitAllowingStateLoss();

            } else {
                final Bundle bundle = new Bundle();
                bundle.putInt("wifi_setting_action", mScanAction);
                final WifiScanFragment wifiScanFragment = new WifiScanFragment();
                wifiScanFragment.setArguments(bundle);
                wifiScanFragment.setNavigationBar(mNavigationBar);
                manager.beginTransaction()
                        .replace(R.id.fl_container
                                , wifiScanFragment, wifiScanFragment.getClass().getName())
                        .commitAllowingStateLoss();
            }
        }
    }

    private void initNavigationBar() {
        if (mNavigationBar != null) {
            //点击返回
            mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
            // Back finishes this activity directly; it does not pop fragments.
            mNavigationBar.setOnLeftClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    WifiScanActivity.this.finish();
                }
            });
            // No right icon is set here; clicks are passed to every attached fragment that is a
            // NavigationFragment, each in the list's order.
            mNavigationBar.setOnRightClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final FragmentManager fragmentManager = iSupportFragmentManager();
                    if (fragmentManager != null) {
                        final List<Fragment> fragmentList = fragmentManager.getFragments();
                        if (Assert.notEmpty(fragmentList)) {
                            for (final Fragment fragment : fragmentList) {
                                if (Assert.isInstanceOf(NavigationFragment.class, fragment)) {
                                    ((NavigationFragment) fragment).onRightClicked(v);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
