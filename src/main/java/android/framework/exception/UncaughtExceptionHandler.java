/*
 * Uncaught-exception handler whose callback is empty, so any throwable reaching it is silently
 * dropped.
 */
package android.framework.exception;

/**
 * 未捕获异常处理器
 */
public class UncaughtExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 不做任何处理
	}

}
