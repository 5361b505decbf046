package com.evtetec.smarthome.appvoip.listener;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * The SDK's VoIP call listener, as the call classes register it with setOnVoIPCallListener.
 */
public abstract class VoIPListener implements ECVoIPCallManager.OnVoIPListener {
}
