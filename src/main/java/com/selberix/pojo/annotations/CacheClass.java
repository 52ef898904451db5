/*
 * Runtime annotation on a domain class giving its persisted name, primary key, SQL table name,
 * projection class and package names, and access settings, plus two flags.
 */
package com.selberix.pojo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)

public @interface CacheClass 
{
	// Every string member defaults to empty, so a bare @CacheClass sets none of them.
	public String name() default "";
	public String primaryKey() default "";
	public String sqlTableName() default "";
	public String javaProjectionClassName() default "";
	public String javaProjectionPackageName() default "";
	public AccessLevel accessLevel() default AccessLevel.UNDEFINED;
	public AccessType accessType() default AccessType.FIELD;
	
	// Both flags are off unless set.
	public boolean populatable() default false;
	
	public boolean xmlSerializable() default false;
}
