/*
 * Hosts SwitchResidentFragment in the common container layout. The fragment is added under its
 * class name as tag, only if the fragment manager exists and holds no fragment with that tag yet.
 */
package com.evtetec.smarthome.shell;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.selfcenter.SwitchResidentFragment;

public class SwitchResidentActivity extends SuperForegroundActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout supplies the fl_container view that the fragment is added to.
        setContentView(R.layout.act_comm_container);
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
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();

        //加载切换住户的Fragment
        SwitchResidentFragment fragment = new SwitchResidentFragment();
        FragmentManager fm = iSupportFragmentManager();
        if (null != fm && null == fm.findFragmentByTag(SwitchResidentFragment.class.getName())) {
            fm.beginTransaction().add(R.id.fl_container, fragment, SwitchResidentFragment.class.getName()).commitAllowingStateLoss();
        }
    }
}
