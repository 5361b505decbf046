/*
 * Splits the pay result string on semicolons and keeps the braced values of the resultStatus and
 * result parts. Other parts are ignored, and a null input leaves both fields null.
 */
package com.evtetec.smarthome.jsapi.alipay;

/**
 * The result string that PayTask.pay returns, in the form
 * resultStatus={9000};memo={...};result={...}.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = gatValue(resultParam, "resultStatus");
			}
			if (resultParam.startsWith("result")) {
				result = gatValue(resultParam, "result");
			}
		}
	}

	/**
	 * The text between the braces of key={value}.
	 */
	private String gatValue(String content, String key) {
		// For example, resultStatus={9000} with key resultStatus gives 9000. A part that is
		// missing either brace gives null.
		String prefix = key + "={";
		return content.startsWith(prefix) && content.endsWith("}")
				? content.substring(prefix.length(), content.length() - 1) : null;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
