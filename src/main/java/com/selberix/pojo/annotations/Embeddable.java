/*
 * Runtime type annotation whose one member, the access type, defaults to PROPERTY rather than
 * CacheClass's FIELD.
 */
package com.selberix.pojo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)

public @interface Embeddable {
	public AccessType access() default AccessType.PROPERTY;
}
