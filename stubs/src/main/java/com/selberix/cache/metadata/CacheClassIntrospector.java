/*
 * Stand-in for the client library's class metadata (the library cannot be had): a class of the
 * namespace's dictionary (ClassDictionary) with its properties and unique indices, and its
 * objects. A persistent class's objects are rows of its table: column ID is the row's id, a stored
 * property has a column of its own. The object id is the row's ID, or the values of the id key's
 * properties joined by "||" when the class has an id key. A reference to a persistent object is
 * stored as its Oid's text; a collection or a serial object as text, one line per element or
 * property: "=" and the URL-encoded text of the element (an empty line for null), after the
 * URL-encoded key and a space for an array or a serial object. The class methods that the stand-in
 * server runs are those of CacheMethodMetadataImpl. A class of the server's library (a name that
 * begins with %), which no namespace defines, is read as a class without properties or table.
 */
package com.selberix.cache.metadata;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.selberix.cache.ClassDictionary;
import com.selberix.cache.ClassDictionary.ClassDef;
import com.selberix.cache.ClassDictionary.IndexDef;
import com.selberix.cache.ClassDictionary.PropertyDef;
import com.selberix.cache.SysDatabase;
import com.selberix.classes.CacheRootObject;
import com.selberix.classes.Persistent;
import com.selberix.classes.SerialObject;
import com.selberix.objects.CacheException;
import com.selberix.objects.CacheServerException;
import com.selberix.objects.CandidateKey;
import com.selberix.objects.Database;
import com.selberix.objects.Id;
import com.selberix.objects.Oid;
import com.selberix.objects.reflect.CacheClass;
import com.selberix.objects.reflect.CacheClassInfo;
import com.selberix.objects.reflect.CacheClassMetadata;
import com.selberix.objects.reflect.CacheField;
import com.selberix.objects.reflect.CacheMethod;
import com.selberix.objects.reflect.CandidateKeyInfo;
import com.selberix.objects.reflect.SQLColumn;
import com.selberix.objects.reflect.TableMetadata;

public class CacheClassIntrospector implements CacheClass, CacheClassMetadata {

    /** The code of the error that no object has a key's value. */
    public static final int NO_OBJECT_WITH_KEY = 5809;

    /** The version of the form that serialize writes. */
    public static final int SERIAL_VERSION = 1;

    /**
     * A property of the class, its own or inherited; it is its own SQL column.
     */
    public class Property implements CacheField, SQLColumn {

        private PropertyDef mDef;
        /** The definition of the property's type when that is a class of the namespace. */
        private ClassDef mType;

        Property(PropertyDef pDef, ClassDef pType) {
            mDef = pDef;
            mType = pType;
        }

        public String getName() {
            return mDef.name;
        }

        public String getJavaName() {
            return mDef.clientName != null ? mDef.clientName : mDef.name;
        }

        public String getTypeName() {
            return mDef.type;
        }

        /** "list", "array" or null. */
        public String getCollection() {
            return mDef.collection;
        }

        public boolean isObject() {
            return mType != null;
        }

        public boolean isPersistent() {
            return mType != null && mType.isPersistent();
        }

        /** Whether the property is the many side of a relationship, kept by the other class. */
        public boolean isMany() {
            return !mDef.isStored();
        }

        public String getInverse() {
            return mDef.inverse;
        }

        public CacheField getField() {
            return this;
        }

        public CacheClass getType() throws CacheException {
            return mDatabase.getCacheClass(mDef.type);
        }

        /**
         * A collection is kept in a column of the class's table, so no property has a child table.
         */
        public boolean isChildTable() {
            return false;
        }

        public TableMetadata getChildTableMetadata() {
            return null;
        }
    }

    /**
     * A unique index of the class.
     */
    private class KeyInfo implements CandidateKeyInfo {

        private IndexDef mIndex;

        KeyInfo(IndexDef pIndex) {
            mIndex = pIndex;
        }

        public SQLColumn[] getColumns() throws CacheException {
            List<String> names = ClassDictionary.split(mIndex.properties);
            SQLColumn[] columns = new SQLColumn[names.size()];
            for (int i = 0; i < columns.length; i++)
                columns[i] = property(names.get(i));
            return columns;
        }
    }

    private SysDatabase mDatabase;
    private ClassDef mDef;
    private String mTable;
    private List<Property> mProperties = new ArrayList<Property>();
    private IndexDef mIdKey;

    /**
     * The class pName of pDatabase's namespace.
     */
    public CacheClassIntrospector(Database pDatabase, String pName) throws CacheException {
        this(pDatabase, pName, false);
    }

    /**
     * The class pName of pDatabase's namespace, or with pLibrary also a class of the server's
     * library that the namespace does not define.
     */
    public CacheClassIntrospector(Database pDatabase, String pName, boolean pLibrary) throws CacheException {
        mDatabase = (SysDatabase) pDatabase;
        try {
            ClassDictionary dictionary = mDatabase.getDictionary();
            mDef = dictionary.load(pName);
            if (mDef == null && pLibrary && pName.startsWith("%"))
                mDef = new ClassDef(pName);
            if (mDef == null)
                throw new CacheException("Class '" + pName + "' does not exist");
            mTable = mDef.isPersistent() ? ClassDictionary.tableName(mDef) : null;
            for (Iterator<PropertyDef> it = dictionary.allProperties(mDef).iterator(); it.hasNext();) {
                PropertyDef prop = it.next();
                boolean dataType = prop.type == null || prop.type.startsWith("%");
                mProperties.add(new Property(prop, dataType ? null : dictionary.load(prop.type)));
            }
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
        for (Iterator<IndexDef> it = mDef.indices.iterator(); it.hasNext();) {
            IndexDef index = it.next();
            if (index.idKey)
                mIdKey = index;
        }
    }

    public String getName() {
        return mDef.name;
    }

    public SysDatabase getDatabase() {
        return mDatabase;
    }

    public String toString() {
        return getName();
    }

    public boolean isPersistent() {
        return mDef.isPersistent();
    }

    /**
     * The dictionary keeps no abstract classes.
     */
    public boolean isAbstract() {
        return false;
    }

    public CacheField[] getFields() {
        return mProperties.toArray(new CacheField[mProperties.size()]);
    }

    /**
     * Whether pClass is this class or one of its super classes, primary or not, is, in turn.
     */
    public boolean isAssignableFrom(CacheClassInfo pClass) throws CacheException {
        ClassDef def = ((CacheClassIntrospector) pClass).mDef;
        if (def.name.equals(getName()))
            return true;
        if (def.superName != null)
            for (Iterator<String> it = ClassDictionary.split(def.superName).iterator(); it.hasNext();)
                if (isAssignableFrom(mDatabase.getCacheClass(it.next())))
                    return true;
        return false;
    }

    public String getIdPlaceholder() {
        return mDef.projection.getIdPlaceholder();
    }

    public boolean eagerFetchRequiredForPOJO() {
        return mDef.projection.isEagerFetchRequired();
    }

    /**
     * The Java class of the class's plain Java objects: the one its projection names, else the
     * one of the class's own name.
     */
    public Class getJavaClass() throws ClassNotFoundException {
        String pojo = mDef.projection.getJavaShortName().getPojo();
        String pkg = mDef.projection.getPackage().getPojo();
        String name = pojo == null ? mDef.name : pkg == null || pkg.length() == 0 ? pojo : pkg + "." + pojo;
        ClassLoader loader = mDatabase.getClassLoader();
        return mDatabase.getDetachedObjectsManager().classForName(name,
            loader != null ? loader : Thread.currentThread().getContextClassLoader());
    }

    /**
     * The properties, the super classes' first.
     */
    public List<Property> properties() {
        return mProperties;
    }

    public Property property(String pName) throws CacheException {
        for (Iterator<Property> it = mProperties.iterator(); it.hasNext();) {
            Property prop = it.next();
            if (prop.getName().equals(pName))
                return prop;
        }
        throw new CacheException("Class " + getName() + " has no property " + pName);
    }

    /**
     * The quoted name of the class's table.
     */
    public String table() throws CacheException {
        if (mTable == null)
            throw new CacheException("Class " + getName() + " is not persistent");
        return mTable;
    }

    /**
     * The schema of the class's table, unquoted; null when the class has no table.
     */
    public String getSchemaName() {
        return mTable == null ? null : mTable.substring(1, mTable.indexOf("\".\""));
    }

    /**
     * The name of the class's table in its schema, unquoted; null when the class has no table.
     */
    public String getSQLTableName() {
        return mTable == null ? null : mTable.substring(mTable.indexOf("\".\"") + 3, mTable.length() - 1);
    }

    /**
     * SCHEMA.TABLE, unquoted; null when the class has no table.
     */
    public String getFullSQLTableName() {
        return mTable == null ? null : getSchemaName() + "." + getSQLTableName();
    }

    /**
     * The super classes that the class names, the primary one first.
     */
    public CacheClass[] getCacheSuperclasses() throws CacheException {
        List<String> names = mDef.superName == null ? new ArrayList<String>() : ClassDictionary.split(mDef.superName);
        CacheClass[] result = new CacheClass[names.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = new CacheClassIntrospector(mDatabase, names.get(i), true);
        return result;
    }

    /**
     * The class's metadata as lines of text in UTF-8: "version", "class", "super", "type" and, when
     * the class has a table, "table" (SCHEMA.TABLE), each followed by a space and its value, then
     * "property NAME TYPE COLLECTION" for each property, the super classes' first.
     */
    public byte[] serialize() {
        StringBuffer text = new StringBuffer("version " + SERIAL_VERSION + "\nclass " + getName() + "\nsuper "
            + mDef.superName + "\ntype " + mDef.classType + "\n");
        if (mTable != null)
            text.append("table ").append(getFullSQLTableName()).append('\n');
        for (Iterator<Property> it = mProperties.iterator(); it.hasNext();) {
            Property prop = it.next();
            text.append("property ").append(prop.getName()).append(' ').append(prop.getTypeName()).append(' ')
                .append(prop.getCollection()).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    public Object newInstance(String pId) throws CacheException {
        if (mDef.isPersistent())
            return new Persistent(mDatabase, this, null);
        if ("serial".equals(mDef.classType))
            return new SerialObject(mDatabase, this);
        throw new CacheException("Class " + getName() + " is neither persistent nor serial");
    }

    // ---- objects by id

    public Object openObject(Id pId) throws CacheException {
        Persistent object = mDatabase.findOpen(new Oid(getName(), pId.toString()));
        if (object == null) {
            List<Long> rows = rows(idWhere(), idValues(pId));
            if (rows.isEmpty())
                throw new CacheException("Object " + pId + " of class " + getName() + " does not exist");
            object = new Persistent(mDatabase, this, rows.get(0));
            loadRow(object);
            mDatabase.opened(object);
        }
        return object;
    }

    /**
     * The object in row pRowId: the open one of its id, else the row read.
     */
    public Persistent openRow(Long pRowId) throws CacheException {
        Persistent object = new Persistent(mDatabase, this, pRowId);
        loadRow(object);
        Persistent open = mDatabase.findOpen(object.getOid());
        if (open != null)
            return open;
        mDatabase.opened(object);
        return object;
    }

    public void deleteObject(Id pId) throws CacheException {
        if (update("DELETE FROM " + table() + " WHERE " + idWhere(), idValues(pId)) == 0)
            throw new CacheException("Object " + pId + " of class " + getName() + " does not exist");
        mDatabase.closed(new Oid(getName(), pId.toString()));
    }

    /**
     * Deletes every object of the class.
     */
    public void killExtent() throws CacheException {
        update("DELETE FROM " + table(), new Object[0]);
        mDatabase.closeClass(getName());
    }

    /**
     * The object id of pObject.
     */
    public String idOf(Persistent pObject) throws CacheException {
        if (mIdKey == null)
            return pObject.getRowId().toString();
        StringBuffer id = new StringBuffer();
        for (Iterator<String> it = ClassDictionary.split(mIdKey.properties).iterator(); it.hasNext();) {
            String name = it.next();
            id.append(id.length() == 0 ? "" : "||").append(toColumn(property(name), pObject.values().get(name)));
        }
        return id.toString();
    }

    private String idWhere() throws CacheException {
        return mIdKey == null ? "ID = ?" : where(ClassDictionary.split(mIdKey.properties));
    }

    private Object[] idValues(Id pId) {
        return mIdKey == null ? new Object[] { pId.toString() } : pId.toString().split("\\|\\|", -1);
    }

    private static String where(List<String> pProperties) {
        StringBuffer where = new StringBuffer();
        for (Iterator<String> it = pProperties.iterator(); it.hasNext();)
            where.append(where.length() == 0 ? "" : " AND ").append(ClassDictionary.quote(it.next())).append(" = ?");
        return where.toString();
    }

    // ---- objects by key

    public CandidateKeyInfo getBestCandidateKey() {
        IndexDef best = bestKey();
        return best == null ? null : new KeyInfo(best);
    }

    /**
     * The primary key, else the id key, else the first unique index.
     */
    private IndexDef bestKey() {
        IndexDef unique = null;
        for (Iterator<IndexDef> it = mDef.indices.iterator(); it.hasNext();) {
            IndexDef index = it.next();
            if (index.primaryKey)
                return index;
            if (index.unique && unique == null)
                unique = index;
        }
        return mIdKey != null ? mIdKey : unique;
    }

    public CandidateKey createBestCandidateKey() {
        IndexDef best = bestKey();
        return best == null ? null : new CandidateKey(getName(), best.name, ClassDictionary.split(best.properties));
    }

    public CandidateKey createKey(String pName, String pValue) throws CacheException {
        for (Iterator<IndexDef> it = mDef.indices.iterator(); it.hasNext();) {
            IndexDef index = it.next();
            if (index.name.equals(pName) && (index.unique || index.primaryKey || index.idKey)) {
                CandidateKey key = new CandidateKey(getName(), pName, ClassDictionary.split(index.properties));
                key.set(pValue);
                return key;
            }
        }
        throw new CacheException("No key with name " + pName + " available in class " + getName());
    }

    public Object openByKey(CandidateKey pKey) throws CacheException {
        List<Long> rows = rows(where(pKey.getProperties()), pKey.toArray());
        if (rows.isEmpty())
            throw new CacheException(NO_OBJECT_WITH_KEY, "No object of class " + getName() + " has key " + pKey);
        return openRow(rows.get(0));
    }

    public boolean deleteObjectByKey(CandidateKey pKey) throws CacheException {
        List<Long> rows = rows(where(pKey.getProperties()), pKey.toArray());
        for (Iterator<Long> it = rows.iterator(); it.hasNext();)
            mDatabase.closed(openRow(it.next()).getOid());
        return update("DELETE FROM " + table() + " WHERE " + where(pKey.getProperties()), pKey.toArray()) > 0;
    }

    public CacheMethod getMethod(String pName, CacheClassInfo[] pArgTypes) throws CacheException {
        return new CacheMethodMetadataImpl(this, pName);
    }

    // ---- rows

    /**
     * The IDs of the rows that match pWhere (all of them when it is null or empty) with pArgs.
     */
    public List<Long> rows(String pWhere, Object[] pArgs) throws CacheException {
        String sql = "SELECT ID FROM " + table() + (pWhere == null || pWhere.trim().length() == 0 ? "" : " WHERE " + pWhere);
        List<Long> rows = new ArrayList<Long>();
        try {
            PreparedStatement ps = mDatabase.getConnection().prepareStatement(sql);
            try {
                for (int i = 0; pArgs != null && i < pArgs.length; i++)
                    ps.setObject(i + 1, pArgs[i]);
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                    rows.add(Long.valueOf(rs.getLong(1)));
            } finally {
                ps.close();
            }
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
        return rows;
    }

    /**
     * Adds an empty row; returns its ID.
     */
    public long insertRow() throws CacheException {
        try {
            PreparedStatement ps = mDatabase.getConnection().prepareStatement("INSERT INTO " + table()
                + " DEFAULT VALUES", Statement.RETURN_GENERATED_KEYS);
            try {
                ps.executeUpdate();
                ResultSet rs = ps.getGeneratedKeys();
                rs.next();
                return rs.getLong(1);
            } finally {
                ps.close();
            }
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
    }

    /**
     * Writes pObject's stored properties into its row.
     */
    public void updateRow(Persistent pObject) throws CacheException {
        StringBuffer set = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        for (Iterator<Property> it = mProperties.iterator(); it.hasNext();) {
            Property prop = it.next();
            if (prop.isMany())
                continue;
            set.append(set.length() == 0 ? "" : ", ").append(ClassDictionary.quote(prop.getName())).append(" = ?");
            args.add(toColumn(prop, pObject.values().get(prop.getName())));
        }
        args.add(pObject.getRowId());
        if (set.length() > 0)
            update("UPDATE " + table() + " SET " + set + " WHERE ID = ?", args.toArray());
    }

    /**
     * Reads pObject's row into its values; the many side of a relationship is the objects whose
     * inverse property refers to it.
     */
    public void loadRow(Persistent pObject) throws CacheException {
        try {
            PreparedStatement ps = mDatabase.getConnection().prepareStatement("SELECT * FROM " + table() + " WHERE ID = ?");
            try {
                ps.setObject(1, pObject.getRowId());
                ResultSet rs = ps.executeQuery();
                if (!rs.next())
                    throw new CacheException("Object in row " + pObject.getRowId() + " of class " + getName() + " does not exist");
                for (Iterator<Property> it = mProperties.iterator(); it.hasNext();) {
                    Property prop = it.next();
                    if (prop.isMany())
                        continue;
                    Object column = "%Library.GlobalBinaryStream".equals(prop.getTypeName()) ? rs.getBytes(prop.getName())
                        : rs.getObject(prop.getName()) instanceof java.sql.Clob ? rs.getString(prop.getName()) : rs.getObject(prop.getName());
                    pObject.values().put(prop.getName(), fromColumn(prop, column));
                }
            } finally {
                ps.close();
            }
            for (Iterator<Property> it = mProperties.iterator(); it.hasNext();) {
                Property prop = it.next();
                if (!prop.isMany())
                    continue;
                CacheClassIntrospector other = mDatabase.getCacheClass(prop.getTypeName());
                List<Object> elements = new ArrayList<Object>();
                Object[] self = new Object[] { pObject.getOid().toString() };
                for (Iterator<Long> rows = other.rows(ClassDictionary.quote(prop.getInverse()) + " = ?", self).iterator(); rows.hasNext();)
                    elements.add(other.openRow(rows.next()));
                pObject.values().put(prop.getName(), elements);
            }
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
    }

    private int update(String pSql, Object[] pArgs) throws CacheException {
        try {
            return mDatabase.getDictionary().update(pSql, pArgs);
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
    }

    // ---- values

    /**
     * A Java value as the value of a data type property of server type pType.
     */
    public static Object normalize(String pType, Object pValue) {
        if (pValue == null)
            return null;
        String type = pType == null ? "" : pType;
        if (type.equals("%Library.Integer"))
            return pValue instanceof Number ? Long.valueOf(((Number) pValue).longValue())
                : pValue instanceof Character ? Long.valueOf((Character) pValue) : Long.valueOf(pValue.toString());
        if (type.equals("%Library.Float"))
            return pValue instanceof Number ? Double.valueOf(((Number) pValue).doubleValue()) : Double.valueOf(pValue.toString());
        if (type.equals("%Library.Boolean"))
            return pValue instanceof Boolean ? pValue : Boolean.valueOf(pValue.toString());
        if (type.equals("%Library.Date"))
            return pValue instanceof java.util.Date ? new java.sql.Date(((java.util.Date) pValue).getTime())
                : java.sql.Date.valueOf(pValue.toString());
        if (type.equals("%Library.Time"))
            return pValue instanceof java.util.Date ? new java.sql.Time(((java.util.Date) pValue).getTime())
                : java.sql.Time.valueOf(pValue.toString());
        if (type.equals("%Library.TimeStamp"))
            return pValue instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) pValue).getTime())
                : java.sql.Timestamp.valueOf(pValue.toString());
        if (type.equals("%Library.GlobalBinaryStream"))
            return pValue instanceof byte[] ? pValue : Base64.getDecoder().decode(pValue.toString());
        return pValue.toString();
    }

    /**
     * The column value of pProperty's value pValue.
     */
    public Object toColumn(Property pProperty, Object pValue) throws CacheException {
        if (pValue == null)
            return null;
        if (pValue instanceof List) {
            StringBuffer text = new StringBuffer();
            for (Iterator it = ((List) pValue).iterator(); it.hasNext();)
                text.append(text.length() == 0 ? "" : "\n").append(token(element(pProperty, it.next())));
            return text.toString();
        }
        if (pValue instanceof Map)
            return entries((Map) pValue, pProperty);
        return pProperty.isObject() ? element(pProperty, pValue) : normalize(pProperty.getTypeName(), pValue);
    }

    private Object element(Property pProperty, Object pValue) throws CacheException {
        if (pValue == null)
            return null;
        if (pValue instanceof Oid)
            return pValue.toString();
        if (pValue instanceof Persistent)
            return ((Persistent) pValue).getOid().toString();
        if (pValue instanceof SerialObject) {
            CacheClassIntrospector type = mDatabase.getCacheClass(pProperty.getTypeName());
            Map<String, Object> values = new LinkedHashMap<String, Object>();
            for (Iterator<Property> it = type.properties().iterator(); it.hasNext();) {
                String name = it.next().getName();
                values.put(name, ((SerialObject) pValue).values().get(name));
            }
            return type.entries(values, null);
        }
        Object value = normalize(pProperty.getTypeName(), pValue);
        return value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : value.toString();
    }

    /**
     * The text of an array, or of a serial object's values when pProperty is null.
     */
    private String entries(Map pValues, Property pProperty) throws CacheException {
        StringBuffer text = new StringBuffer();
        for (Iterator<Map.Entry> it = pValues.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = it.next();
            String key = entry.getKey().toString();
            Object value = pProperty == null ? toColumn(property(key), entry.getValue()) : element(pProperty, entry.getValue());
            text.append(text.length() == 0 ? "" : "\n").append(encode(key)).append(' ').append(token(value));
        }
        return text.toString();
    }

    /**
     * pProperty's value of the column value pColumn.
     */
    public Object fromColumn(Property pProperty, Object pColumn) throws CacheException {
        if (pColumn == null)
            return null;
        String text = pColumn.toString();
        if ("list".equals(pProperty.getCollection())) {
            List<Object> list = new ArrayList<Object>();
            if (text.length() > 0) {
                String[] lines = text.split("\n", -1);
                for (int i = 0; i < lines.length; i++)
                    list.add(fromElement(pProperty, untoken(lines[i])));
            }
            return list;
        }
        if ("array".equals(pProperty.getCollection())) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Iterator<Map.Entry<String, String>> it = lines(text).entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> entry = it.next();
                map.put(entry.getKey(), fromElement(pProperty, entry.getValue()));
            }
            return map;
        }
        return pProperty.isObject() ? fromElement(pProperty, text) : normalize(pProperty.getTypeName(), pColumn);
    }

    private Object fromElement(Property pProperty, String pText) throws CacheException {
        if (pText == null)
            return null;
        if (pProperty.isPersistent()) {
            int at = pText.lastIndexOf('@');
            return new Oid(pText.substring(at + 1), pText.substring(0, at));
        }
        if (pProperty.isObject()) {
            CacheClassIntrospector type = mDatabase.getCacheClass(pProperty.getTypeName());
            SerialObject object = new SerialObject(mDatabase, type);
            for (Iterator<Map.Entry<String, String>> it = lines(pText).entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> entry = it.next();
                object.values().put(entry.getKey(), type.fromColumn(type.property(entry.getKey()), entry.getValue()));
            }
            return object;
        }
        return normalize(pProperty.getTypeName(), pText);
    }

    private static Map<String, String> lines(String pText) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (pText.length() == 0)
            return map;
        String[] lines = pText.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            int space = lines[i].indexOf(' ');
            map.put(decode(lines[i].substring(0, space)), untoken(lines[i].substring(space + 1)));
        }
        return map;
    }

    private static String token(Object pValue) {
        return pValue == null ? "" : "=" + encode(pValue.toString());
    }

    private static String untoken(String pToken) {
        return pToken.length() == 0 ? null : decode(pToken.substring(1));
    }

    private static String encode(String pText) {
        try {
            return URLEncoder.encode(pText, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String decode(String pText) {
        try {
            return URLDecoder.decode(pText, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
