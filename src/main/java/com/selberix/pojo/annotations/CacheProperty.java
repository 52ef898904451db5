/*
 * Runtime annotation on a field or method giving the persisted property's name, type and SQL
 * column name, each defaulting to empty.
 */
package com.selberix.pojo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)

public @interface CacheProperty {	
	public String name() default "";
	public String type() default "";
	public String sqlColumnName() default "";
}
