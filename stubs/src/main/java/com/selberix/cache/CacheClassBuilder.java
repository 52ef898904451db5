/*
 * Stand-in for the client library's class builder (the library cannot be had). The direct
 * builder turns the define tokens of the class generator into a class definition of the
 * namespace's dictionary (ClassDictionary) and saves it there. The tokens, as the generator sends
 * them:
 *   class: 11 client name, 15 SQL table name, 22 serial, 4608 persistent, 51 super classes,
 *          101 Java projection package, 120 allowed exceptions (a Set of classes), 999 end;
 *   property: 201 single, 202 array, 203 list, 205 relationship (each with the name), then
 *          212 type, 213 client name, 214 Java type, 222 MAXLEN, 310 type is a class name,
 *          290 end.
 * The first argument of the InternalAPI methods names a class or property; the generator always
 * passes null, the current one.
 */
package com.selberix.cache;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;

import com.selberix.cache.ClassDictionary.ClassDef;
import com.selberix.cache.ClassDictionary.IndexDef;
import com.selberix.cache.ClassDictionary.PropertyDef;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.selberix.objects.ObjectServerInfo;

public abstract class CacheClassBuilder {

    /**
     * What the class generator drives.
     */
    public interface InternalAPI {
        public void createEmptyClass(String pName) throws Exception;
        public void loadExistingClass(String pName) throws Exception;
        public void saveClass(Object pClass) throws Exception;
        public void define(int pToken) throws Exception;
        public void define(int pToken, String pValue) throws Exception;
        public void define(int pToken, Set pValue) throws Exception;
        public void addPropertyParameter(Object pProperty, String pName, Object pValue) throws Exception;
        public void createParameter(Object pClass, String pName, String pValue) throws Exception;
        public void createParameter(Object pClass, String pName, int pValue) throws Exception;
        public void createIndex(Object pClass, String pName, String pSqlName, String pProperties,
                                boolean pPrimaryKey, boolean pUnique, String pType) throws Exception;
        public void createIDKey(Object pClass, String pName, String pSqlName, String pProperties) throws Exception;
        public void createForeignKey(Object pClass, String pName, String pProperties, String pReferencedClass,
                                     String pReferencedKey) throws Exception;
        public void defineRelationship(Object pProperty, String pCardinality, String pInverse) throws Exception;
        public Object getClientProjectionSettings(Object pClass) throws Exception;
        public ObjectServerInfo getServerVersion() throws Exception;
    }

    /**
     * A builder that writes straight into pDatabase's dictionary.
     */
    public static CacheClassBuilder createDirectClassBuilder(Database pDatabase) {
        return new DirectClassBuilder((SysDatabase) pDatabase);
    }

    private static class DirectClassBuilder extends CacheClassBuilder implements InternalAPI {

        private SysDatabase mDatabase;
        private ClassDef mClass;
        private PropertyDef mProperty;

        DirectClassBuilder(SysDatabase pDatabase) {
            mDatabase = pDatabase;
        }

        public void createEmptyClass(String pName) {
            mClass = new ClassDef(pName);
            mProperty = null;
        }

        /**
         * Starts from the namespace's definition of pName, or an empty one when it has none.
         */
        public void loadExistingClass(String pName) throws SQLException {
            mClass = mDatabase.getDictionary().load(pName);
            if (mClass == null)
                mClass = new ClassDef(pName);
            mProperty = null;
        }

        public void saveClass(Object pClass) throws SQLException {
            mDatabase.getDictionary().save(mClass);
        }

        public void define(int pToken) throws CacheException {
            switch (pToken) {
                case 22:
                    mClass.classType = "serial";
                    break;
                case 4608:
                    mClass.classType = "persistent";
                    break;
                case 310:
                    mProperty.parameters.put("CLASSNAME", "1");
                    break;
                case 290:
                    mProperty = null;
                    break;
                case 999:
                    break;
                default:
                    throw new CacheException("Unknown class builder token " + pToken);
            }
        }

        public void define(int pToken, String pValue) throws CacheException {
            switch (pToken) {
                case 11:
                    mClass.clientName = pValue;
                    break;
                case 15:
                    mClass.sqlTableName = pValue;
                    break;
                case 51:
                    mClass.superName = pValue;
                    break;
                case 101:
                    mClass.projection.getPackage().setImplementation(pValue);
                    break;
                case 201:
                case 202:
                case 203:
                case 205:
                    // A property of the same name, such as one loaded with the class, is replaced
                    mProperty = new PropertyDef(pValue);
                    mProperty.collection = pToken == 202 ? "array" : pToken == 203 ? "list" : null;
                    mProperty.relationship = pToken == 205;
                    PropertyDef old = mClass.property(pValue);
                    if (old != null)
                        mClass.properties.set(mClass.properties.indexOf(old), mProperty);
                    else
                        mClass.properties.add(mProperty);
                    break;
                case 212:
                    mProperty.type = pValue;
                    break;
                case 213:
                    mProperty.clientName = pValue;
                    break;
                case 214:
                    mProperty.parameters.put("JAVATYPE", pValue);
                    break;
                case 222:
                    mProperty.parameters.put("MAXLEN", pValue);
                    break;
                default:
                    throw new CacheException("Unknown class builder token " + pToken);
            }
        }

        public void define(int pToken, Set pValue) throws CacheException {
            if (pToken != 120)
                throw new CacheException("Unknown class builder token " + pToken);
            for (Iterator it = pValue.iterator(); it.hasNext();)
                mClass.projection.getAllowedExceptions().add(((Class) it.next()).getName());
        }

        public void addPropertyParameter(Object pProperty, String pName, Object pValue) {
            mProperty.parameters.put(pName, String.valueOf(pValue));
        }

        public void createParameter(Object pClass, String pName, String pValue) {
            mClass.parameters.put(pName, pValue);
        }

        public void createParameter(Object pClass, String pName, int pValue) {
            mClass.parameters.put(pName, String.valueOf(pValue));
        }

        public void createIndex(Object pClass, String pName, String pSqlName, String pProperties,
                                boolean pPrimaryKey, boolean pUnique, String pType) {
            IndexDef index = new IndexDef(pName);
            index.sqlName = pSqlName;
            index.properties = pProperties;
            index.primaryKey = pPrimaryKey;
            index.unique = pUnique;
            index.type = pType;
            for (Iterator<IndexDef> it = mClass.indices.iterator(); it.hasNext();)
                if (it.next().name.equals(pName))
                    it.remove();
            mClass.indices.add(index);
        }

        public void createIDKey(Object pClass, String pName, String pSqlName, String pProperties) {
            createIndex(pClass, pName, pSqlName, pProperties, false, true, null);
            mClass.indices.get(mClass.indices.size() - 1).idKey = true;
        }

        public void createForeignKey(Object pClass, String pName, String pProperties, String pReferencedClass,
                                     String pReferencedKey) throws CacheException {
            throw new CacheException("The stand-in server keeps no foreign keys");
        }

        public void defineRelationship(Object pProperty, String pCardinality, String pInverse) {
            mProperty.cardinality = pCardinality;
            mProperty.inverse = pInverse;
        }

        public Object getClientProjectionSettings(Object pClass) {
            return mClass.projection;
        }

        public ObjectServerInfo getServerVersion() {
            return ObjectServerInfo.STAND_IN;
        }
    }
}
