/*
 * Stand-in for the client library's class generation constants (the library cannot be had).
 */
package com.selberix.cache;

import com.selberix.classes.CacheRootObject;

public interface ClassGenerationConstants {

    /**
     * The base of server object proxies: a Java class extending it names its server class in a
     * static CACHE_CLASS_NAME.
     */
    public static final Class BASE_CACHE_CLASS = CacheRootObject.class;
}
