/*
 * Runtime-retained type annotation holding several Event declarations, which the lookups here
 * check before a single Event.
 */
package com.selberix.xep.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Events {
    Event[] value();
}
