package android.framework.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标记枚举查找静态方法
 * 
 * <pre>
 * 方法支持：
 *   Object M(int value);
 * 支持类型：
 *  String int long boolean double float Enum
 * </pre>
 * @see FindJNode
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FindJEnum {

}
