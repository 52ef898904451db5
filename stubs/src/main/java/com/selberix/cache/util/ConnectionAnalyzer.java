/*
 * Stand-in for the client library's analysis of a JDBC connection to another product (the
 * library cannot be had): which product it reaches, and the names of the server's metadata
 * classes, which in the stand-in are the tables of the class dictionary (ClassDictionary).
 */
package com.selberix.cache.util;

import java.sql.Connection;
import java.sql.SQLException;

import com.selberix.jdbc.CacheConnection;

public class ConnectionAnalyzer {

    /** Product types: any other product, Cloudscape (Derby), the server itself, Oracle, MS SQL Server. */
    public static final int OTHER = 0;
    public static final int CLOUDSCAPE = 1;
    public static final int CACHE = 2;
    public static final int ORACLE = 3;
    public static final int MS_SQL = 4;

    public static final String[] SYS_MD_CLASSES = { "CLASSES", "PROPERTIES", "INDICES", "PARAMETERS" };

    /**
     * The product that pConnection reaches, by its name.
     */
    public static int getProductType(Connection pConnection) throws SQLException {
        if (pConnection instanceof CacheConnection)
            return CACHE;
        String name = pConnection.getMetaData().getDatabaseProductName().toLowerCase();
        if (name.contains("derby") || name.contains("cloudscape"))
            return CLOUDSCAPE;
        if (name.contains("oracle"))
            return ORACLE;
        if (name.contains("microsoft"))
            return MS_SQL;
        return OTHER;
    }
}
