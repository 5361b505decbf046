/*
 * Runtime field annotation read by EntityUtils.parse: meta gives the element entity class, and an
 * empty jpath falls back to the field name.
 */
package android.framework.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
/**
 * 数组
 * 
 */
public @interface FindJArray {
	/** 数据元素的创建方式 */
	public Class<? extends Entity> meta() default Entity.class;

	/** json 节点查询语句 */
	public String jpath() default "";
	/** 构造辅助参数 */
	public String parent() default "";
}
