/*
 * Stand-in for the client library's class information (the library cannot be had): what CacheClass tells of a server class.
 */
package com.selberix.objects.reflect;

public interface CacheClassInfo {
}
