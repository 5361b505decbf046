package com.evtetec.smarthome.jsapi.jsbridge;

/**
 * 访问JS后的返回接口
 * 
 */
public interface CallBackFunction {
	/**
	 * @param data
	 *            data为js函数的返回值，将其转成形如<code>JSONObject</code>的字符串
	 */
	public void onCallBack(String data);
}
