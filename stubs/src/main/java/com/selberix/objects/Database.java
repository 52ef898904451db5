/*
 * Stand-in for the client library's Database (the library cannot be had): an open session with a
 * namespace of the stand-in server. SysDatabase is the one implementation.
 */
package com.selberix.objects;

import java.io.PrintStream;

import com.selberix.cache.DatabaseUtilities;

public interface Database {

    /**
     * Where the server's output, such as the compiler's, is printed.
     */
    public void setConsoleOutput(PrintStream pOut);

    /**
     * Compiling and generating classes of the namespace.
     */
    public DatabaseUtilities utilities();
}
