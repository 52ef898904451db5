/*
 * Container for several PropertyParameter entries on one field or method; value has no default and
 * must be given.
 */
package com.selberix.pojo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)

public @interface PropertyParameters {

		public PropertyParameter[] value();
}
