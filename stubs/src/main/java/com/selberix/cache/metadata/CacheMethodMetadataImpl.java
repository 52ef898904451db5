/*
 * Stand-in for the client library's handle of a server method (the library cannot be had): the
 * class methods that the stand-in server runs. Populate(n) saves n new objects with random values
 * (classes.PopulateUtils's generators for strings and dates, picked by the property's name; an
 * existing object for a reference; collections stay empty) and returns how many it saved;
 * %KillExtent deletes every object of the class; %BuildIndices creates the SQL indices of the
 * class's index definitions.
 */
package com.selberix.cache.metadata;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import com.selberix.cache.Dataholder;
import com.selberix.cache.SysDatabase;
import com.selberix.cache.metadata.CacheClassIntrospector.Property;
import com.selberix.classes.Persistent;
import com.selberix.classes.PopulateUtils;
import com.selberix.objects.CacheException;
import com.selberix.objects.CacheServerException;
import com.selberix.objects.Oid;
import com.selberix.objects.reflect.CacheMethod;

public class CacheMethodMetadataImpl implements CacheMethod {

    /** The string generators by a word of the property's name. */
    private static final String[][] GENERATORS = {
        { "firstname", "FirstName" }, { "lastname", "LastName" }, { "name", "Name" }, { "city", "City" },
        { "street", "Street" }, { "state", "USState" }, { "zip", "USZip" }, { "phone", "USPhone" },
        { "ssn", "SSN" }, { "company", "Company" }, { "title", "Title" }, { "mission", "Mission" }
    };

    private CacheClassIntrospector mClass;
    private String mName;
    private Random mRandom = new Random();

    CacheMethodMetadataImpl(CacheClassIntrospector pClass, String pName) throws CacheException {
        if (!pName.equals("Populate") && !pName.equals("%KillExtent") && !pName.equals("%BuildIndices"))
            throw new CacheException("Method " + pName + " does not exist in class " + pClass.getName());
        mClass = pClass;
        mName = pName;
    }

    public Object invoke(Object pObject, Object[] pArgs) throws CacheException {
        SysDatabase db = mClass.getDatabase();
        if (mName.equals("Populate"))
            return Integer.valueOf(populate(db, ((Number) pArgs[0]).intValue()));
        if (mName.equals("%KillExtent")) {
            mClass.killExtent();
            return null;
        }
        try {
            db.getDictionary().buildIndices(mClass.getName());
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
        return null;
    }

    private int populate(SysDatabase pDatabase, int pCount) throws CacheException {
        int saved = 0;
        for (int i = 0; i < pCount; i++) {
            Persistent object = (Persistent) mClass.newInstance(null);
            for (Iterator<Property> it = mClass.properties().iterator(); it.hasNext();) {
                Property prop = it.next();
                if (prop.getCollection() == null && !prop.isMany())
                    object.values().put(prop.getName(), value(pDatabase, prop));
            }
            try {
                object.save();
                saved++;
            } catch (CacheException ex) {
                // a value that a unique index refuses: the object is not counted
            }
        }
        return saved;
    }

    private Object value(SysDatabase pDatabase, Property pProperty) throws CacheException {
        String type = pProperty.getTypeName() == null ? "" : pProperty.getTypeName();
        if (pProperty.isPersistent()) {
            CacheClassIntrospector other = pDatabase.getCacheClass(type);
            List<Long> rows = other.rows(null, null);
            return rows.isEmpty() ? null
                : new Oid(type, other.idOf(other.openRow(rows.get(mRandom.nextInt(rows.size())))));
        }
        if (pProperty.isObject() || type.equals("%Library.GlobalBinaryStream"))
            return null;
        try {
            if (type.equals("%Library.Integer"))
                return Long.valueOf(mRandom.nextInt(10000));
            if (type.equals("%Library.Float"))
                return Double.valueOf(mRandom.nextInt(1000000) / 100.0);
            if (type.equals("%Library.Boolean"))
                return Boolean.valueOf(mRandom.nextBoolean());
            if (type.equals("%Library.Date"))
                return PopulateUtils.Date(pDatabase);
            if (type.equals("%Library.Time"))
                return new java.sql.Time(mRandom.nextInt(86400) * 1000L - java.util.TimeZone.getDefault().getRawOffset());
            if (type.equals("%Library.TimeStamp")) {
                int day = Dataholder.create(PopulateUtils.Date(pDatabase)).getIntValue();
                return java.sql.Timestamp.valueOf(PopulateUtils.TimeStamp(pDatabase, day, day));
            }
            String name = pProperty.getName().toLowerCase();
            for (int i = 0; i < GENERATORS.length; i++)
                if (name.contains(GENERATORS[i][0]))
                    return PopulateUtils.class.getMethod(GENERATORS[i][1], com.selberix.objects.Database.class).invoke(null, pDatabase);
            return PopulateUtils._String(pDatabase, 20);
        } catch (ReflectiveOperationException ex) {
            throw new CacheException(ex, "Cannot generate a value of " + pProperty.getName());
        }
    }
}
