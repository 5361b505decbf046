/*
 * Plain holder pairing an integer result code with an optional message; the one-argument create
 * leaves the message null.
 */
package android.framework;

/**
 * 结果信息: 结果码和说明
 */
public class ResultMessage {

	public int result;
	public String message;

	public static ResultMessage create(int result) {
		return create(result, null);
	}

	public static ResultMessage create(int result, String message) {
		ResultMessage resultMessage = new ResultMessage();
		resultMessage.result = result;
		resultMessage.message = message;
		return resultMessage;
	}
}
