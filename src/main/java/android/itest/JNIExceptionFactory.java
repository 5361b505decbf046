package android.itest;

/**
 * Native hook that raises an exception from the JNI side.
 */
public class JNIExceptionFactory {

	/**
	 * Implemented natively; calling it before its library is loaded raises UnsatisfiedLinkError.
	 */
	public static native void throwException();
}
