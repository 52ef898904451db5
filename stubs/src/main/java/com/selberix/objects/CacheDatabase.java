/*
 * Stand-in for the client library's CacheDatabase factory (the library cannot be had): opens a
 * Database over a connection that CacheDriver made, either full or light (one that serves plain
 * Java objects only).
 */
package com.selberix.objects;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import com.selberix.cache.SysDatabase;

public class CacheDatabase {

    /**
     * A Database over pConnection, which stays open and owned by the caller.
     */
    public static Database getDatabase(Connection pConnection) throws CacheException {
        return open(pConnection, false, false);
    }

    public static Database getLightDatabase(Connection pConnection) throws CacheException {
        return open(pConnection, true, false);
    }

    /**
     * A Database over a connection of its own to the server URL pUrl.
     */
    public static Database getDatabase(String pUrl, String pUser, String pPassword) throws CacheException {
        return open(connect(pUrl, pUser, pPassword), false, true);
    }

    public static Database getLightDatabase(String pUrl, String pUser, String pPassword) throws CacheException {
        return open(connect(pUrl, pUser, pPassword), true, true);
    }

    private static Connection connect(String pUrl, String pUser, String pPassword) throws CacheException {
        try {
            Class.forName("com.selberix.jdbc.CacheDriver");
            return DriverManager.getConnection(pUrl, pUser, pPassword);
        } catch (ClassNotFoundException ex) {
            throw new CacheException(ex, ex.getMessage());
        } catch (SQLException ex) {
            throw new CacheServerException(ex, "Cannot connect to " + pUrl + ": " + ex.getMessage());
        }
    }

    private static Database open(Connection pConnection, boolean pLight, boolean pOwnsConnection) throws CacheException {
        try {
            return new SysDatabase(pConnection, pLight, pOwnsConnection);
        } catch (SQLException ex) {
            throw new CacheServerException(ex, "Cannot open the namespace's dictionary: " + ex.getMessage());
        }
    }
}
