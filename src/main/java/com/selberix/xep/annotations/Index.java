package com.selberix.xep.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An index of an event over some of its fields; used inside the Event annotation.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface Index {
    /**
     * The name of the index. An empty name declares no index.
     */
    String name();

    /**
     * The names of the indexed fields.
     */
    String[] fields();

    IndexType type() default IndexType.simple;
}
