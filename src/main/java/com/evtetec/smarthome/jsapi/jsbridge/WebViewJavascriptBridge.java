/*
 * Sends data to JavaScript, optionally with a callback for its reply.
 */
package com.evtetec.smarthome.jsapi.jsbridge;

/**
 * java访问js的接口
 * 
 */
public interface WebViewJavascriptBridge {
	void send(String data);
	void send(String data, CallBackFunction responseCallback);
}
