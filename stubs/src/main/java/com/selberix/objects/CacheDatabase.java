/*
 * Stand-in for the client library's CacheDatabase factory (the library cannot be had): opens a
 * Database over a connection that CacheDriver made.
 */
package com.selberix.objects;

import java.sql.Connection;
import java.sql.SQLException;

import com.selberix.cache.SysDatabase;

public class CacheDatabase {

    /**
     * A Database over pConnection, which stays open and owned by the caller.
     */
    public static Database getDatabase(Connection pConnection) throws CacheException {
        try {
            return new SysDatabase(pConnection);
        } catch (SQLException ex) {
            throw new CacheServerException(ex, "Cannot open the namespace's dictionary: " + ex.getMessage());
        }
    }
}
