/*
 * Stand-in for the client library's serial storage metadata (the library cannot be had); only named by the metadata classes' signatures.
 */
package com.selberix.objects.reflect;

public interface CacheSerialStorageMetadata {
}
