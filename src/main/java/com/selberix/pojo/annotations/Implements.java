/*
 * Runtime type annotation listing class names as strings; the default is a one-element array
 * holding an empty string, not an empty array.
 */
package com.selberix.pojo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)

public @interface Implements {
	
	public String classNames()[] default "";		
}
