/*
 * Stand-in for the client library's unchecked exception (the library cannot be had): what
 * generated accessors throw when no declared exception can carry a server error.
 */
package com.selberix.objects;

public class CacheRunTimeException extends RuntimeException {
}
