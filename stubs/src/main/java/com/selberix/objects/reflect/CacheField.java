/*
 * Stand-in for the client library's property metadata (the library cannot be had).
 */
package com.selberix.objects.reflect;

import com.selberix.objects.CacheException;

public interface CacheField {

    /**
     * The name of the Java member (an accessor's name after get/set, or a field) that holds the
     * property in a plain Java object.
     */
    public String getJavaName();

    /**
     * Whether the property's type is a persistent class.
     */
    public boolean isPersistent() throws CacheException;

    /**
     * The class of the property's values, a data type class of the server's library included.
     */
    public CacheClass getType() throws CacheException;
}
