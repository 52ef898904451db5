/*
 * Stand-in for the client library's XTDatabaseConnection (the library cannot be had): the type of
 * its object connections.
 */
package com.selberix.extreme;

public interface XTDatabaseConnection {
}
