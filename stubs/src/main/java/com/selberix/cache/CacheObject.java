/*
 * Stand-in for the client library's low-level handle of a server object (the library cannot be
 * had); the metadata classes only name the type.
 */
package com.selberix.cache;

public class CacheObject {
}
