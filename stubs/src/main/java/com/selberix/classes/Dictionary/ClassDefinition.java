/*
 * Stand-in for the proxy of the server's class definition (the server cannot be had): the
 * definitions of the namespace's dictionary (ClassDictionary).
 */
package com.selberix.classes.Dictionary;

import java.sql.SQLException;

import com.selberix.cache.SysDatabase;
import com.selberix.objects.CacheException;
import com.selberix.objects.CacheServerException;
import com.selberix.objects.Database;
import com.selberix.objects.Id;

public class ClassDefinition {

    /**
     * Deletes the definition of the class named pId; its objects stay.
     */
    public static void delete(Database pDatabase, Id pId) throws CacheException {
        SysDatabase db = (SysDatabase) pDatabase;
        try {
            if (db.getDictionary().load(pId.toString()) == null)
                throw new CacheException("Class '" + pId + "' does not exist");
            db.getDictionary().delete(pId.toString());
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
        db.forgetClasses();
    }
}
