/*
 * Stand-in for the client library's SQL column metadata (the library cannot be had): a column of a class's table and the property it holds.
 */
package com.selberix.objects.reflect;

import com.selberix.objects.CacheException;

public interface SQLColumn {

    public CacheField getField() throws CacheException;
}
