/*
 * Callback pair reporting a voip connection, or a disconnection with its error code and message.
 */
package com.evtetec.smarthome.appvoip.listener;

public interface IVoipConnectListener {
	public void onConnect();

	public void onDisconnect(int error, String message);

}
