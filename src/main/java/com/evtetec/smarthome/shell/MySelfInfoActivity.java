/*
 * Screen for editing one's own profile. Each time the view is prepared, it creates a new
 * MySelfInfoFragment that takes all of the intent's extras as arguments and replaces whatever is
 * in fl_container.
 */
package com.evtetec.smarthome.shell;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.selfcenter.MySelfInfoFragment;

/**
 * 修改个人资料
 */
public class MySelfInfoActivity extends BranchManagerActivity {
    private MySelfInfoFragment mySelfInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comm_container);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        FragmentManager fm = iSupportFragmentManager();
        if (fm != null) {
            FragmentTransaction aboutTrans = fm.beginTransaction();
            mySelfInfoFragment = new MySelfInfoFragment();
            // All intent extras are passed unchanged, and a null bundle if the intent carries
            // none.
            mySelfInfoFragment.setArguments(getIntent().getExtras());
            // replace leaves a single profile fragment in the container, tagged with the fragment
            // class name.
            aboutTrans.replace(R.id.fl_container, mySelfInfoFragment, MySelfInfoFragment.class.getName());
            aboutTrans.commitAllowingStateLoss();
        }
    }
}
