/*
 * Marks a field or method as a collection, giving list or array form, element type name and fetch
 * mode.
 */
package com.selberix.pojo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)

public @interface Collection 
{	
	// Defaults to a lazily fetched list when nothing is set.
	public CollectionType type() default CollectionType.LIST;
	public String elementType() default "";
	public FetchType fetch() default FetchType.LAZY;
}
