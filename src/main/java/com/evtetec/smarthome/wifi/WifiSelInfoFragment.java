/*
 * Shows the fragment_wifi_sel_info layout and, when btn_next is pressed, replaces itself with a
 * WifiScanFragment in the host container. The action code arrives in the extras as
 * "wifi_setting_action" during onPrepareData. It is kept in mScanAction and copied unchanged into
 * the scan fragment's arguments, so both screens work with the same action. The click handler is
 * attached through the class-level annotation on btn_next rather than in code.
 */
package com.evtetec.smarthome.wifi;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.view.NavigationFragment;

@SetOnClickListener(R.id.btn_next)
public class WifiSelInfoFragment extends NavigationFragment implements View.OnClickListener {

    private static final String TAG = "WifiSelInfoFragment";

    @FindView(R.id.btn_next)
    private Button mBtnNext;

    private View view;

    /**
     * Action code taken from the extras and passed on to the scan screen.
     */
    private int mScanAction;

    public WifiSelInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_wifi_sel_info, container, false);
        return view;
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        // Bundle.getInt returns 0 when the key is missing, so a missing action is forwarded as 0.
        mScanAction = extraBundle.getInt("wifi_setting_action");
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        setUserVisibleHint(true);
    }

    @Override
    public void onPrepareNavigationBar() {
        super.onPrepareNavigationBar();
        setLeftLabel(R.string.label_select_wifi_info);
        setLeftIcon(R.drawable.icon_top_return_normal);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next: {
                // If there is no fragment manager, the click does nothing.
                FragmentManager fm = iFragmentManager();
                if (fm != null) {
                    Bundle wifiScanBundle = new Bundle();
                    wifiScanBundle.putInt("wifi_setting_action", mScanAction);

                    WifiScanFragment wifiScanFragment = new WifiScanFragment();
                    wifiScanFragment.setArguments(wifiScanBundle);
                    // The scan fragment reuses this fragment's navigation bar instead of building
                    // its own.
                    wifiScanFragment.setNavigationBar(mNavigationBar);

                    // replace removes this fragment from fl_container, and the class-name tag lets
                    // the scan fragment be found later by tag. commitAllowingStateLoss lets the
                    // swap go through even after the activity has saved its state, but the change
                    // is then lost if that saved state is restored.
                    fm.beginTransaction()
                            .replace(R.id.fl_container, wifiScanFragment, wifiScanFragment.getClass().getName())
                            .commitAllowingStateLoss();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
