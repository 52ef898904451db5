/*
 * Runtime-retained annotation for fields that carries one int, which is -1 when not given.
 */
package com.selberix.xep.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Cardinality {
    int value() default -1;
}
