/*
 * Stand-in for the client library's read-only database session (the library cannot be had): a
 * session (SysDatabase) over the connection of a DDL exporter, in which the class definitions of
 * the namespace are read; it leaves the connection open when it closes.
 */
package com.selberix.cache.jbind;

import java.sql.Connection;
import java.sql.SQLException;

import com.selberix.cache.SysDatabase;

public class ReadOnlyDatabase extends SysDatabase {

    /**
     * A session over pConnection whose Java classes pLoader loads (null for the default), light or
     * full.
     */
    public ReadOnlyDatabase(Connection pConnection, ClassLoader pLoader, boolean pLight) throws SQLException {
        super(pConnection, pLight, false);
        setClassLoader(pLoader);
    }
}
