/*
 * Stand-in for the proxy of the server's class definition (the server cannot be had): the
 * definitions of the namespace's dictionary (ClassDictionary). A definition holds its properties
 * and indices (PropertyDefinition, IndexDefinition) in lists that save() writes back. A property
 * renamed in its class keeps its objects' values: save() renames its column in the tables of the
 * class and its subclasses.
 */
package com.selberix.classes.Dictionary;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.selberix.cache.ClassDictionary;
import com.selberix.cache.ClassDictionary.ClassDef;
import com.selberix.cache.ClassDictionary.IndexDef;
import com.selberix.cache.ClassDictionary.PropertyDef;
import com.selberix.cache.SysDatabase;
import com.selberix.objects.CacheException;
import com.selberix.objects.CacheServerException;
import com.selberix.objects.Database;
import com.selberix.objects.Id;

public class ClassDefinition {

    private SysDatabase mDatabase;
    private ClassDef mDef;
    private List<PropertyDefinition> mProperties = new ArrayList<PropertyDefinition>();
    private List<IndexDefinition> mIndices = new ArrayList<IndexDefinition>();

    /**
     * A new class definition, not yet named.
     */
    public ClassDefinition(Database pDatabase) {
        this(pDatabase, new ClassDef(null));
    }

    private ClassDefinition(Database pDatabase, ClassDef pDef) {
        mDatabase = (SysDatabase) pDatabase;
        mDef = pDef;
        for (Iterator<PropertyDef> it = pDef.properties.iterator(); it.hasNext();)
            new PropertyDefinition(it.next(), pDef.name).setparent(this);
        for (Iterator<IndexDef> it = pDef.indices.iterator(); it.hasNext();)
            new IndexDefinition(it.next()).setparent(this);
    }

    /**
     * The definition of the class named pId.
     */
    public static ClassDefinition open(Database pDatabase, Id pId) throws CacheException {
        ClassDef def = load(pDatabase, pId);
        if (def == null)
            throw new CacheException("Class '" + pId + "' does not exist");
        return new ClassDefinition(pDatabase, def);
    }

    public static boolean exists(Database pDatabase, Id pId) throws CacheException {
        return load(pDatabase, pId) != null;
    }

    private static ClassDef load(Database pDatabase, Id pId) throws CacheException {
        try {
            return ((SysDatabase) pDatabase).getDictionary().load(pId.toString());
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
    }

    /**
     * Deletes the definition of the class named pId; its objects stay.
     */
    public static void delete(Database pDatabase, Id pId) throws CacheException {
        SysDatabase db = (SysDatabase) pDatabase;
        if (load(pDatabase, pId) == null)
            throw new CacheException("Class '" + pId + "' does not exist");
        try {
            db.getDictionary().delete(pId.toString());
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
        db.forgetClasses();
    }

    public void NameSet(String pName) {
        mDef.name = pName;
    }

    public String getName() {
        return mDef.name;
    }

    /**
     * The comma-separated super classes, the primary one first.
     */
    public String getSuper() {
        return mDef.superName;
    }

    public void setSuper(String pSuper) {
        mDef.superName = pSuper;
    }

    /**
     * "persistent", "serial" or null.
     */
    public String getClassType() {
        return mDef.classType;
    }

    public void setClassType(String pType) {
        mDef.classType = pType;
    }

    public List<PropertyDefinition> getProperties() {
        return mProperties;
    }

    public List<IndexDefinition> getIndices() {
        return mIndices;
    }

    /**
     * Writes the definition, with its properties and indices, into the dictionary.
     */
    public void save() throws CacheException {
        mDef.properties.clear();
        for (Iterator<PropertyDefinition> it = mProperties.iterator(); it.hasNext();)
            mDef.properties.add(it.next().mDef);
        mDef.indices.clear();
        for (Iterator<IndexDefinition> it = mIndices.iterator(); it.hasNext();)
            mDef.indices.add(it.next().mDef);
        try {
            ClassDictionary dictionary = mDatabase.getDictionary();
            dictionary.save(mDef);
            for (Iterator<PropertyDefinition> it = mProperties.iterator(); it.hasNext();) {
                PropertyDefinition prop = it.next();
                if (mDef.name.equals(prop.mStoredIn) && !prop.mColumn.equals(prop.getName())) {
                    dictionary.renameColumn(mDef.name, prop.mColumn, prop.getName());
                    prop.mColumn = prop.getName();
                }
            }
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
        mDatabase.forgetClasses();
    }
}
