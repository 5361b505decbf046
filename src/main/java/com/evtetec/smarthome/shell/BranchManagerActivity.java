/*
 * Registers the activity with ActivityManager on every resume and removes it on destroy;
 * clearActivityTop calls ActivityManager.finish.
 */
package com.evtetec.smarthome.shell;

import android.framework.context.ActivityManager;

public class BranchManagerActivity extends SuperForegroundActivity{
	
	@Override
	protected void onResume()
	{
		super.onResume();
		ActivityManager.push(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ActivityManager.pop(this);
	}
	
	public void clearActivityTop(){
		ActivityManager.finish();
	}
}
