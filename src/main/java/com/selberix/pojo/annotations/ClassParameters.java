/*
 * Container for several ClassParameter entries on one class; value has no default, so it must be
 * given.
 */
package com.selberix.pojo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)

public @interface ClassParameters {

		public ClassParameter[] value();
}
