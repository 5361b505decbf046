/*
 * Field annotation kept at runtime and holding one string, which reflection on the annotated field
 * can read.
 */
package android.annotation.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 根据ID查找View
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FindAction {

	String value();
}
