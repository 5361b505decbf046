/*
 * Hosts the entrance setting screen in the shared container layout and forwards released key
 * events to its fragments. Because it extends BranchManagerActivity, it is pushed to
 * ActivityManager on each resume and popped on destroy.
 */
package com.evtetec.smarthome.shell;

import android.assist.Assert;
import android.framework.fragment.SuperFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.entrance.EntranceSettingFragment;

import java.util.ArrayList;

public class EntranceSettingActivity extends BranchManagerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_comm_container);
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	public void onPrepareData(@NonNull Bundle extraBundle,
			boolean fromInstanceState) throws Exception {
		super.onPrepareData(extraBundle, fromInstanceState);
	}
	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		FragmentManager fm = iSupportFragmentManager();
		// Nothing is shown if no fragment manager is available. The fragment is tagged with its
		// class name, so a lookup by that tag finds it.
		if (fm != null) {
			FragmentTransaction aboutTrans = fm.beginTransaction();
			EntranceSettingFragment mEntranceSettingFragment = new EntranceSettingFragment();
			aboutTrans.replace(R.id.fl_container, mEntranceSettingFragment,
					EntranceSettingFragment.class.getName());
			aboutTrans.commitAllowingStateLoss();
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-up events are forwarded, to every non-null fragment from getFragments(null).
		// Their results are ignored, and the event always goes on to the parent dispatch, so a
		// fragment cannot consume it here.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			ArrayList<SuperFragment> fs = getFragments(null);
			if (Assert.notEmpty(fs)) {
				for (SuperFragment f : fs) {
					if (f != null) {
						f.dispatchKeyEvent(event);
					}
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
}
