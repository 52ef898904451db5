/*
 * Stand-in for the database client library's CacheServerException: an error that the server or
 * its JDBC layer reported.
 */
package com.selberix.objects;

import java.sql.SQLException;

public class CacheServerException extends CacheException {

    public CacheServerException(String message) {
        super(message);
    }

    public CacheServerException(SQLException cause, String message) {
        super(cause, message);
    }
}
