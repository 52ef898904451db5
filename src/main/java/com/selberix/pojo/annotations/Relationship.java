/*
 * Runtime annotation on a field or method describing a link to another class: direction,
 * parent-child flag, inverse class and property as strings, and fetch mode.
 */
package com.selberix.pojo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)

public @interface Relationship {	
	// Unset, a relationship is one-to-many, not parent-child, and lazily fetched.
	public RelationshipType type() default RelationshipType.ONE_TO_MANY;
	public boolean parentChild() default false;
	public String inverseClass() default "";
	public String inverseProperty() default "";
		
	public FetchType fetch() default FetchType.LAZY;
}
