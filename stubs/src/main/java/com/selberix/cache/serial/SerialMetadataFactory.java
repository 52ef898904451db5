/*
 * Stand-in for the client library's source of serialized class metadata (the library cannot be
 * had).
 */
package com.selberix.cache.serial;

import java.sql.SQLException;

import com.selberix.objects.CacheException;

public interface SerialMetadataFactory {

    /**
     * The serialized metadata of class pClassName.
     */
    public byte[] getSerialInfo(String pClassName) throws CacheException, SQLException;
}
