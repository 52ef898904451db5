/*
 * Stand-in for the client library's class metadata as the SQL importer reads it (the library
 * cannot be had): a class's fields and the schema of its table.
 */
package com.selberix.objects.reflect;

import com.selberix.objects.CacheException;

public interface CacheClassMetadata {

    public CacheField[] getFields() throws CacheException;

    public String getSchemaName() throws CacheException;
}
