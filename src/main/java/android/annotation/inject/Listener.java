/*
 * Meta-annotation kept at runtime that attaches a class to another annotation type, so reflection
 * can read it.
 */
package android.annotation.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 添加View的设置监听器事件为代理方式,即事件接管
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface Listener {

	Class<?> value();
}
