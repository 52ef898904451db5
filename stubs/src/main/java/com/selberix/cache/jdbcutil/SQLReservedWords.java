/*
 * Stand-in for the client library's list of SQL reserved words (the library cannot be had): asks
 * the SQL engine of the stand-in server (H2) whether a name is one of its keywords.
 */
package com.selberix.cache.jdbcutil;

import org.h2.util.ParserUtil;

public class SQLReservedWords {

    /**
     * Whether pName, in any case, is a reserved word.
     */
    public static boolean isReserved(String pName) {
        return ParserUtil.isKeyword(pName, true);
    }
}
