/*
 * Stand-in for the database client library's JDBC adapter: finds the library's own connection
 * behind a java.sql.Connection.
 */
package com.selberix.cache.jdbcutil;

import java.sql.Connection;

import com.selberix.jdbc.CacheConnection;
import com.selberix.objects.CacheServerException;

public class JDBCAdapter {

    /**
     * The CacheConnection behind conn, or null when conn is no connection of this library.
     */
    public static CacheConnection getCacheConnection(Connection conn) throws CacheServerException {
        return conn instanceof CacheConnection ? (CacheConnection) conn : null;
    }
}
