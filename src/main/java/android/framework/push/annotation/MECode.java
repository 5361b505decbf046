package android.framework.push.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ME 消息码: 收到的消息按其 code 选出订阅时给出的、标有相同消息码的消息类
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MECode {

	/** 消息码 */
	int code();
}
