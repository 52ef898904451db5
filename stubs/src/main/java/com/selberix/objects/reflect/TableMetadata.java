/*
 * Stand-in for the client library's SQL table metadata (the library cannot be had); only named by the metadata classes' signatures.
 */
package com.selberix.objects.reflect;

public interface TableMetadata {
}
