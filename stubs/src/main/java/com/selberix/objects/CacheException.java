/*
 * Stand-in for the database client library's CacheException (the library cannot be had): the
 * general checked exception, with the server's error code where one is known.
 */
package com.selberix.objects;

import java.io.PrintStream;
import java.sql.SQLException;

public class CacheException extends Exception {

    private int mCode;

    public CacheException(String message) {
        super(message);
    }

    public CacheException(int code, String message) {
        super(message);
        mCode = code;
    }

    public CacheException(Throwable cause) {
        this(cause, cause.getMessage());
    }

    public CacheException(Throwable cause, String message) {
        super(message, cause);
        if (cause instanceof CacheException)
            mCode = ((CacheException) cause).getCode();
        else if (cause instanceof SQLException)
            mCode = ((SQLException) cause).getErrorCode();
    }

    /**
     * The server's error code, 0 when none is known.
     */
    public int getCode() {
        return mCode;
    }

    /**
     * Prints this trace and, after it, each cause's.
     */
    public void printFullTrace(PrintStream out) {
        printStackTrace(out);
    }
}
