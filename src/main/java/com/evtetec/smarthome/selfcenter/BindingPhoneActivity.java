/*
 * Hosts the phone-binding flow. It sets a plain container layout and, in onPrepareView, places a
 * FirstBindingPhoneFragment into fl_container with the activity's Intent extras as its arguments.
 */
package com.evtetec.smarthome.selfcenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.shell.BranchManagerActivity;

/**
 * 功能描述: 绑定手机备用手机号Activity
 */
public class BindingPhoneActivity extends BranchManagerActivity {

    private FirstBindingPhoneFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // A null manager skips the transaction, leaving the container empty.
        FragmentManager manager = iSupportFragmentManager();
        if (manager != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            mFragment = new FirstBindingPhoneFragment();
            // Passes the launching Intent's extras straight through, so the fragment reads the
            // same keys the caller set.
            mFragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.fl_container, mFragment, FirstBindingPhoneFragment.class.getName());
            // commitAllowingStateLoss lets the commit go ahead even if the activity state has
            // already been saved.
            transaction.commitAllowingStateLoss();
        }
    }
}
