/*
 * Stand-in for the client library's SQL table metadata (the library cannot be had).
 */
package com.selberix.objects.reflect;

import com.selberix.objects.CacheException;

public interface TableMetadata {

    public String getName() throws CacheException;
}
