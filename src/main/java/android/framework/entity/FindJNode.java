/*
 * Runtime field annotation giving the JSON path that EntityUtils reads and writes; s, i, l, f, d
 * and b supply the defaults used when a value is read.
 */
package android.framework.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
/**
 * JSON 对象树结点
 * 
 */
public @interface FindJNode {

	/** json 节点查询语句 */
	String jpath() default "";

	String s() default "";

	int i() default 0;

	long l() default 0;

	float f() default 0;

	double d() default 0;

	boolean b() default false;

	/**
	 * 构造辅助参数
	 * 
	 * @return
	 */
	public String parent() default "";

}
