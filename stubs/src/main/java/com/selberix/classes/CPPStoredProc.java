/*
 * Stand-in for the client library's proxy of the server's stored procedures (the library cannot
 * be had); only the static dictionary, which in the stand-in is the list of the classes that the
 * namespace defines.
 */
package com.selberix.classes;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import com.selberix.cache.SysDatabase;
import com.selberix.objects.Database;
import com.selberix.objects.SList;
import com.selberix.objects.SysListHolder;

public class CPPStoredProc {

    /**
     * Sets pResult's value to the names of the classes of pDatabase's namespace, in name order, a
     * line each, in UTF-8.
     */
    public static void getStaticDictionary(Database pDatabase, SysListHolder pResult) throws SQLException {
        String names = String.join("\n", ((SysDatabase) pDatabase).getDictionary().classNames());
        pResult.value = new SList(names.getBytes(StandardCharsets.UTF_8));
    }
}
