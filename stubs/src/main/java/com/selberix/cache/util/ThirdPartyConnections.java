/*
 * Stand-in for the client library's mark of a class that works on connections to other products
 * (the library cannot be had); it has no members.
 */
package com.selberix.cache.util;

public interface ThirdPartyConnections {
}
