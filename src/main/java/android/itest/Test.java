/*
 * Method annotation kept at runtime, so reflection can read it, carrying a ThreadMode that
 * defaults to MainThread.
 */
package android.itest;

import android.bus.ThreadMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Test {

	ThreadMode tmode() default ThreadMode.MainThread;

}
