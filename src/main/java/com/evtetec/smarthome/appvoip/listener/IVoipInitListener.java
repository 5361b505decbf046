/*
 * Callback pair reporting that voip setup finished, or the exception that stopped it.
 */
package com.evtetec.smarthome.appvoip.listener;

public interface IVoipInitListener {
	public void onInitialized();
	
	public void onError(Exception exception);
	
}
