/*
 * Stand-in for the client library's index description (the library cannot be had): what the
 * mapping providers tell the class generator about an index.
 */
package com.selberix.objects.reflect;

import com.selberix.objects.CacheException;

public interface CacheIndexInfo {

    public String getName();

    public String getObjectName();

    public String getSQLName();

    /**
     * The indexed properties, comma-separated.
     */
    public String getProperties() throws CacheException;

    public String getType();

    public boolean isIdKey();

    public boolean isPrimaryKey();

    public boolean isUnique();
}
