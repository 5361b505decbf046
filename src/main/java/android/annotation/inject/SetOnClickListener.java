package android.annotation.inject;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 以被注解的对象(须实现 View.OnClickListener)作为这些ID的 View 的点击监听器
 */
@Listener(View.OnClickListener.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SetOnClickListener {

	/**
	 * View 的ID
	 */
	int[] value();
}
