package com.selberix.xep.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Position counts from 1: readers subtract one to turn it into a list index.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Field {
    /**
     * The name of the field
     */
    String name();

    /**
     * Where in the event this field appears
     */
    int position();

    /**
     * The name to be used for external SQL access
     */
    String sqlName() default "";

}
