/*
 * Checked throwable for failures creating an instance; like EntityParseException it extends
 * Throwable, not Exception. Constructors that take a message pass it through getMessage, so a
 * message that Assert.notEmpty rejects is replaced by a fixed default text.
 */
package android.framework.exception;

import android.assist.Assert;

/*************************************************************
 * Description : 实例化异常
 *************************************************************/
public class NewInstanceException extends Throwable {

	private static final long serialVersionUID = -3387516993124229948L;

	public NewInstanceException() {
		super();
	}
	
	public NewInstanceException(String detailMessage) {
		super(getMessage(detailMessage));
	}
	
	public NewInstanceException(String detailMessage, Throwable throwable) {
		super(getMessage(detailMessage), throwable);
	}
	
	public NewInstanceException(Throwable throwable) {
		super(throwable);
	}

	private static String getMessage(String message) {
		return !Assert.notEmpty(message) ? "new instance error!" : message;
	}
	
}
