/*
 * Handles a message from JavaScript, replying through the supplied callback.
 */
package com.evtetec.smarthome.jsapi.jsbridge;

/**
 * javascript访问消息的处理者
 * 
 */
public interface BridgeHandler {
	
	void handler(String data, CallBackFunction function);
	
}
