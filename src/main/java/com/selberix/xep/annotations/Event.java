package com.selberix.xep.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to decorate a class with event metadata
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    /**
     * The name of the event.
     */
    String name();

    /**
     * List of index declarations.
     */
    Index[] index() default {};

    /**
     * List of fields.
     */
    Field[] fields() default {};
}
