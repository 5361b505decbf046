package com.evtetec.smarthome.jsapi.jsbridge;

import android.log.Log;

/**
 * Takes the page's messages that name no handler: it logs them and answers with an empty reply.
 */
public class DefaultHandler implements BridgeHandler {

	private static final String TAG = "DefaultHandler";

	@Override
	public void handler(String data, CallBackFunction function) {
		Log.d(TAG, "message without handler: " + data);
		if (function != null) {
			function.onCallBack("");
		}
	}
}
