/*
 * Hosts FoggetFragment in the shared container layout and tracks the fragment back stack.
 * onPrepareView registers this activity as a back stack listener and then replaces the container's
 * content.
 */
package com.evtetec.smarthome.shell;

import android.framework.context.SuperActivity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.register.FoggetFragment;

public class FoggetActivity extends SuperActivity implements FragmentManager.OnBackStackChangedListener {

	private int backStackCount;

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
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		FoggetFragment fragment = new FoggetFragment();
		FragmentManager fm = iSupportFragmentManager();
		if (fm != null) {
			// The listener is registered each time onPrepareView runs with a manager. After each
			// back stack change, onBackStackChanged stores the current entry count in
			// backStackCount.
			fm.addOnBackStackChangedListener(this);
			fm.beginTransaction().replace(R.id.fl_container, fragment,FoggetFragment.class.getName()).commitAllowingStateLoss();
		}
	}

	@Override
	public void onBackStackChanged() {
		FragmentManager fm = iSupportFragmentManager();
		if (fm != null) {
			backStackCount = fm.getBackStackEntryCount();
		}
	}
}
