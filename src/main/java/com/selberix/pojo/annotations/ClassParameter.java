/*
 * One name/value pair on a class; since it is not repeatable, several must go inside
 * ClassParameters.
 */
package com.selberix.pojo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)

public @interface ClassParameter {
	public String name() default "";
	
	public String value() default ""; 	
}
