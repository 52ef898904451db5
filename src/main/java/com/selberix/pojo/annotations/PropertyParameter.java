/*
 * One name/value pair on a field or method; not repeatable alone, so several go inside
 * PropertyParameters.
 */
package com.selberix.pojo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)

public @interface PropertyParameter {
	public String name() default "";
	
	public String value() default ""; 	
}
