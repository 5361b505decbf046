/*
 * Builds a payment order string of key="value" pairs joined by &, copying caller fields from a
 * JSONObject and appending fixed service, payment type, charset, timeout and RSA sign type.
 */
package com.evtetec.smarthome.jsapi.alipay;

import org.json.JSONObject;

public class AlipayUtils {

	public static  String getOrderInfo(JSONObject json) {
		// optString returns an empty string for an absent key, so a missing field becomes key=""
		// instead of throwing.
		String orderInfo = "partner=" + "\"" + json.optString("partner") + "\"";
		orderInfo += "&seller_id=" + "\"" + json.optString("seller_id") + "\"";
		orderInfo += "&out_trade_no=" + "\"" + json.optString("out_trade_no") + "\"";
		orderInfo += "&subject=" + "\"" + json.optString("subject") + "\"";
		orderInfo += "&body=" + "\"" + json.optString("body") + "\"";
		orderInfo += "&total_fee=" + "\"" + json.optString("total_fee") + "\"";
		orderInfo += "&notify_url=" + "\"" + json.optString("notify_url") + "\"";
		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"" + json.optString("return_url") + "\"";
		orderInfo += "&sign=\"" + json.optString("sign") + "\"";
		orderInfo += "&sign_type=\"RSA\"";
		return orderInfo;
	}
	
}
