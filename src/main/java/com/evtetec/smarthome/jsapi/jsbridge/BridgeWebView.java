package com.evtetec.smarthome.jsapi.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.log.Log;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView with a message bridge to its page. The page gets window.WebViewJavascriptBridge
 * (registerHandler, callHandler, send, init) once it has loaded; a message from the page goes to
 * the handler registered under its name, or to the default handler, and a reply goes back to the
 * page's callback. Messages sent before the page has the bridge wait until it has.
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

	private static final String TAG = "BridgeWebView";
	private static final String JS_INTERFACE = "AndroidBridge";

	/** The page side of the bridge, run in the page once it has loaded. */
	static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var h={},c={},u=0;"
			+ "function s(m,cb){if(cb){var id='cb_'+(u++)+'_'+Date.now();c[id]=cb;m.callbackId=id;}" + JS_INTERFACE + ".send(JSON.stringify(m));}"
			+ "window.WebViewJavascriptBridge={registerHandler:function(n,f){h[n]=f;},"
			+ "callHandler:function(n,d,cb){s({handlerName:n,data:d},cb);},send:function(d,cb){s({data:d},cb);},"
			+ "init:function(f){this._messageHandler=f;},"
			+ "_handleMessageFromJava:function(j){var m=JSON.parse(j);"
			+ "if(m.responseId){var f=c[m.responseId];if(f){f(m.responseData);delete c[m.responseId];}return;}"
			+ "var r=m.callbackId?function(d){s({responseId:m.callbackId,responseData:d});}:function(){};"
			+ "var g=m.handlerName?h[m.handlerName]:this._messageHandler;if(g)g(m.data,r);}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

	private final Map<String, BridgeHandler> mMessageHandlers = new HashMap<String, BridgeHandler>();
	private final Map<String, CallBackFunction> mResponseCallbacks = new HashMap<String, CallBackFunction>();
	private BridgeHandler mDefaultHandler;
	/** Messages waiting for the page's bridge; null while the page has it. */
	private List<JSONObject> mStartupMessages = new ArrayList<JSONObject>();
	private long mUniqueId = 0;

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new JsReceiver(), JS_INTERFACE);
		setWebViewClient(new BridgeWebViewClient(this));
	}

	public void setDefaultHandler(BridgeHandler handler) {
		mDefaultHandler = handler;
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		if (handler != null) {
			mMessageHandlers.put(handlerName, handler);
		}
	}

	/**
	 * Calls the handler the page registered under handlerName.
	 */
	public void callHandler(String handlerName, String data, CallBackFunction callBack) {
		doSend(handlerName, data, callBack);
	}

	@Override
	public void send(String data) {
		send(data, null);
	}

	@Override
	public void send(String data, CallBackFunction responseCallback) {
		doSend(null, data, responseCallback);
	}

	private void doSend(String handlerName, String data, CallBackFunction responseCallback) {
		JSONObject message = new JSONObject();
		try {
			if (handlerName != null) message.put("handlerName", handlerName);
			message.put("data", data);
			if (responseCallback != null) {
				String callbackId = "java_cb_" + (++mUniqueId) + "_" + System.currentTimeMillis();
				mResponseCallbacks.put(callbackId, responseCallback);
				message.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			Log.e(TAG, e);
			return;
		}
		if (mStartupMessages != null) {
			mStartupMessages.add(message);
		} else {
			dispatchMessage(message);
		}
	}

	private void dispatchMessage(JSONObject message) {
		String js = "javascript:WebViewJavascriptBridge._handleMessageFromJava(" + JSONObject.quote(message.toString()).replace("%", "\\u0025") + ");";
		super.loadUrl(js);
	}

	/**
	 * A new page is loading: it has no bridge until it has loaded.
	 */
	void onPageStarted() {
		if (mStartupMessages == null) {
			mStartupMessages = new ArrayList<JSONObject>();
		}
	}

	/**
	 * The page has loaded: it gets the bridge, then the messages that waited for it.
	 */
	void onPageLoaded() {
		super.loadUrl("javascript:" + BRIDGE_JS);
		List<JSONObject> messages = mStartupMessages;
		mStartupMessages = null;
		if (messages != null) {
			for (JSONObject message : messages) {
				dispatchMessage(message);
			}
		}
	}

	/**
	 * Receives the page's messages, as JSON: a reply (responseId, responseData) to a call of ours,
	 * or a call (handlerName, data, callbackId) of a handler of ours. The page calls it on a
	 * thread of its own; the message is handled on the main thread.
	 */
	private class JsReceiver {
		@JavascriptInterface
		public void send(final String json) {
			post(new Runnable() {
				@Override
				public void run() {
					handleMessageFromJs(json);
				}
			});
		}
	}

	void handleMessageFromJs(String json) {
		try {
			JSONObject message = new JSONObject(json);
			String responseId = message.optString("responseId", null);
			if (responseId != null) {
				CallBackFunction function = mResponseCallbacks.remove(responseId);
				if (function != null) function.onCallBack(message.optString("responseData", null));
				return;
			}
			final String callbackId = message.optString("callbackId", null);
			CallBackFunction function = new CallBackFunction() {
				@Override
				public void onCallBack(String data) {
					if (callbackId == null) return;
					JSONObject response = new JSONObject();
					try {
						response.put("responseId", callbackId);
						response.put("responseData", data);
					} catch (JSONException e) {
						Log.e(TAG, e);
					}
					dispatchMessage(response);
				}
			};
			String handlerName = message.optString("handlerName", null);
			BridgeHandler handler = handlerName != null ? mMessageHandlers.get(handlerName) : mDefaultHandler;
			if (handler != null) {
				handler.handler(message.optString("data", null), function);
			} else {
				Log.w(TAG, "no handler for message: " + json);
			}
		} catch (JSONException e) {
			Log.e(TAG, e);
		}
	}
}
