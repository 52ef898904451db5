/*
 * Stand-in for the client library's base of all server object proxies (the library cannot be
 * had); the schema builder only tests whether a Java class extends it.
 */
package com.selberix.classes;

public abstract class CacheRootObject {
}
