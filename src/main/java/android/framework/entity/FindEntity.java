/*
 * Runtime annotation for entity types; inject, which defaults to true, tells whether fields are
 * injected right after instantiation.
 */
package android.framework.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/**
 * 是否需要在E的创建时进行注入
 * 
 */
public @interface FindEntity {
	/** 是否需要在实例化后立即进行属性注入 */
	public boolean inject() default true;
}
