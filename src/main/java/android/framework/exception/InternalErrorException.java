/*
 * Checked exception for internal errors that carries either no message or the given text.
 */
package android.framework.exception;

/**
 * 内部异常类
 */
public class InternalErrorException extends Exception {

	private static final long serialVersionUID = -7602780450333802613L;
	
	public InternalErrorException() {
		super();
	}
	
	public InternalErrorException(String strErr) {
		super(strErr);
	}
}
