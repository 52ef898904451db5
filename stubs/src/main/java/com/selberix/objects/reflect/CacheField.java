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
     * The property's class: its type, or its elements' type for a collection.
     */
    public CacheClass getType() throws CacheException;

    /**
     * Whether the property's values are kept in a table of their own, a child table.
     */
    public boolean isChildTable();

    public TableMetadata getChildTableMetadata() throws CacheException;
}
