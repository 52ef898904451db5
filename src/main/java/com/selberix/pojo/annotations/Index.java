/*
 * Describes one index on a class: names, type, property names, collation and data, plus id-key,
 * primary-key and unique flags, all false by default.
 */
package com.selberix.pojo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)

public @interface Index 
{	
	// Each array member here defaults to one empty string, not zero entries.
	public String data()[] default "";
	public String description() default "";
	public boolean isIdKey() default false;
	public String name() default "";
	public boolean isPrimaryKey() default false;	
	public String propertyNames()[] default "";
	public String sqlName() default "";
	public String type() default "";
	public boolean isUnique() default false;	
	public String collation()[] default "";
}
