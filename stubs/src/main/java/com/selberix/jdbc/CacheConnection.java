/*
 * Stand-in for the database client library's JDBC connection: the connection that CacheDriver
 * hands out, over the stand-in server's H2 connection to the namespace's database.
 */
package com.selberix.jdbc;

import java.sql.Connection;

public interface CacheConnection extends Connection {
}
