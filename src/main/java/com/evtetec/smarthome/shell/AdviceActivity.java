/*
 * Hosts the advice feedback screen. onCreate sets the shared container layout, and onPrepareView
 * puts a new AdviceFeedBackFragment into that container.
 */
package com.evtetec.smarthome.shell;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.selfcenter.AdviceFeedBackFragment;

public class AdviceActivity extends HideSoftKeyboardActivity{

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_comm_container);
	}
	@Override
	public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception
	{
		super.onPrepareData(extraBundle, fromInstanceState);
	}

	@Override
	public void onPrepareView() throws Exception
	{
		super.onPrepareView();
		// When no fragment manager is returned, the container stays empty. The fragment's class
		// name is its tag. The commit allows state loss, so it still goes through after state is
		// saved, but it may be lost if the activity is restored.
		FragmentManager fm = iSupportFragmentManager();
		if (fm != null)
		{
			FragmentTransaction adviceTrans = fm.beginTransaction();
			AdviceFeedBackFragment mAdviceFeedBackFragment = new AdviceFeedBackFragment();
			adviceTrans.replace(R.id.fl_container, mAdviceFeedBackFragment, mAdviceFeedBackFragment.getClass().getName());
			adviceTrans.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
}
