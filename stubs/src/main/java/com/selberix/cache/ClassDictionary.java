/*
 * Stand-in for the database server's class dictionary (the server cannot be had). Each namespace
 * is one H2 database, and it keeps the definitions of its classes in tables of its own, in schema
 * DICTIONARY: CLASSES (one row per class, with its Java projection settings and the time it was
 * last compiled), PROPERTIES, INDICES and PARAMETERS (class parameters have an empty MEMBER).
 * Compiling a persistent class creates or alters its table; its objects are rows of that table,
 * with the object id in column ID.
 */
package com.selberix.cache;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.selberix.classes.Compiler.LG.JavaBlock;
import com.selberix.objects.CacheException;

public class ClassDictionary {

    /**
     * The definition of one server class. classType is "persistent", "serial" or null; superName
     * is the comma-separated list of super classes, the primary one first.
     */
    public static class ClassDef {
        public String name;
        public String superName;
        public String classType;
        public String sqlTableName;
        public String clientName;
        public List<PropertyDef> properties = new ArrayList<PropertyDef>();
        public List<IndexDef> indices = new ArrayList<IndexDef>();
        public Map<String, String> parameters = new LinkedHashMap<String, String>();
        /** The settings of the class's Java projection. */
        public JavaBlock projection = new JavaBlock();
        /** When the class was last compiled; null when it was changed since or never compiled. */
        public Timestamp compiled;

        public ClassDef(String pName) {
            name = pName;
        }

        public boolean isPersistent() {
            return "persistent".equals(classType);
        }

        /** The property of that name, or null. */
        public PropertyDef property(String pName) {
            for (Iterator<PropertyDef> it = properties.iterator(); it.hasNext();) {
                PropertyDef prop = it.next();
                if (prop.name.equals(pName))
                    return prop;
            }
            return null;
        }
    }

    /**
     * A property. collection is "list", "array" or null; a relationship has a cardinality (one,
     * many, parent or children) and the name of its inverse property in class type.
     */
    public static class PropertyDef {
        public String name;
        public String type;
        public String collection;
        public boolean relationship;
        public String cardinality;
        public String inverse;
        public String clientName;
        public Map<String, String> parameters = new LinkedHashMap<String, String>();

        public PropertyDef(String pName) {
            name = pName;
        }

        /** Whether the property has a column in its class's table. */
        public boolean isStored() {
            return !relationship || "one".equals(cardinality) || "parent".equals(cardinality);
        }
    }

    /** An index over comma-separated property names. */
    public static class IndexDef {
        public String name;
        public String sqlName;
        public String properties;
        public String type;
        public boolean primaryKey;
        public boolean unique;
        public boolean idKey;

        public IndexDef(String pName) {
            name = pName;
        }
    }

    private static final String[] TABLES = {
        "CREATE SCHEMA IF NOT EXISTS DICTIONARY",
        "CREATE TABLE IF NOT EXISTS DICTIONARY.CLASSES(NAME VARCHAR PRIMARY KEY, SUPER VARCHAR,"
            + " CLASSTYPE VARCHAR, SQLTABLENAME VARCHAR, CLIENTNAME VARCHAR, PROJECTIONPACKAGE VARCHAR,"
            + " PROJECTIONNAME VARCHAR, POJO VARCHAR, PROJECTIONEXTENDS VARCHAR, PROJECTIONIMPLEMENTS VARCHAR,"
            + " EXCEPTIONS VARCHAR, IDPLACEHOLDER VARCHAR, EAGERFETCH BOOLEAN, COMPILED TIMESTAMP)",
        "CREATE TABLE IF NOT EXISTS DICTIONARY.PROPERTIES(CLASSNAME VARCHAR, SEQ INT, NAME VARCHAR,"
            + " TYPE VARCHAR, COLLECTION VARCHAR, RELATIONSHIP BOOLEAN, CARDINALITY VARCHAR,"
            + " INVERSE VARCHAR, CLIENTNAME VARCHAR, PRIMARY KEY(CLASSNAME, NAME))",
        "CREATE TABLE IF NOT EXISTS DICTIONARY.INDICES(CLASSNAME VARCHAR, NAME VARCHAR, SQLNAME VARCHAR,"
            + " PROPERTIES VARCHAR, TYPE VARCHAR, PRIMARYKEY BOOLEAN, ISUNIQUE BOOLEAN, IDKEY BOOLEAN,"
            + " PRIMARY KEY(CLASSNAME, NAME))",
        "CREATE TABLE IF NOT EXISTS DICTIONARY.PARAMETERS(CLASSNAME VARCHAR, MEMBER VARCHAR, NAME VARCHAR,"
            + " \"VALUE\" VARCHAR, PRIMARY KEY(CLASSNAME, MEMBER, NAME))"
    };

    private Connection mConnection;

    /**
     * The dictionary of the namespace that pConnection is connected to; its tables are made on
     * first use.
     */
    public ClassDictionary(Connection pConnection) throws SQLException {
        mConnection = pConnection;
        Statement st = mConnection.createStatement();
        try {
            for (int i = 0; i < TABLES.length; i++)
                st.execute(TABLES[i]);
        } finally {
            st.close();
        }
    }

    /**
     * The names of all classes defined in the namespace, in name order.
     */
    public List<String> classNames() throws SQLException {
        List<String> names = new ArrayList<String>();
        ResultSet rs = query("SELECT NAME FROM DICTIONARY.CLASSES ORDER BY NAME");
        while (rs.next())
            names.add(rs.getString(1));
        rs.getStatement().close();
        return names;
    }

    /**
     * The definition of class pName, or null when the namespace has none.
     */
    public ClassDef load(String pName) throws SQLException {
        ResultSet rs = query("SELECT SUPER, CLASSTYPE, SQLTABLENAME, CLIENTNAME, PROJECTIONPACKAGE,"
            + " PROJECTIONNAME, POJO, PROJECTIONEXTENDS, PROJECTIONIMPLEMENTS, EXCEPTIONS, IDPLACEHOLDER,"
            + " EAGERFETCH, COMPILED FROM DICTIONARY.CLASSES WHERE NAME = ?", pName);
        if (!rs.next()) {
            rs.getStatement().close();
            return null;
        }
        ClassDef def = new ClassDef(pName);
        def.superName = rs.getString(1);
        def.classType = rs.getString(2);
        def.sqlTableName = rs.getString(3);
        def.clientName = rs.getString(4);
        JavaBlock jb = def.projection;
        jb.getPackage().setImplementation(rs.getString(5));
        jb.getJavaShortName().setImplementation(rs.getString(6));
        String pojo = rs.getString(7);
        if (pojo != null) {
            int dot = pojo.lastIndexOf('.');
            jb.getPackage().setPojo(dot > 0 ? pojo.substring(0, dot) : "");
            jb.getJavaShortName().setPojo(pojo.substring(dot + 1));
        }
        jb.setExtends(rs.getString(8));
        jb.setImplements(rs.getString(9));
        if (rs.getString(10) != null)
            jb.getAllowedExceptions().addAll(split(rs.getString(10)));
        jb.setIdPlaceholder(rs.getString(11));
        jb.setEagerFetchRequired(rs.getBoolean(12));
        def.compiled = rs.getTimestamp(13);
        rs.getStatement().close();

        rs = query("SELECT NAME, TYPE, COLLECTION, RELATIONSHIP, CARDINALITY, INVERSE, CLIENTNAME"
            + " FROM DICTIONARY.PROPERTIES WHERE CLASSNAME = ? ORDER BY SEQ", pName);
        while (rs.next()) {
            PropertyDef prop = new PropertyDef(rs.getString(1));
            prop.type = rs.getString(2);
            prop.collection = rs.getString(3);
            prop.relationship = rs.getBoolean(4);
            prop.cardinality = rs.getString(5);
            prop.inverse = rs.getString(6);
            prop.clientName = rs.getString(7);
            def.properties.add(prop);
        }
        rs.getStatement().close();

        rs = query("SELECT NAME, SQLNAME, PROPERTIES, TYPE, PRIMARYKEY, ISUNIQUE, IDKEY"
            + " FROM DICTIONARY.INDICES WHERE CLASSNAME = ? ORDER BY NAME", pName);
        while (rs.next()) {
            IndexDef index = new IndexDef(rs.getString(1));
            index.sqlName = rs.getString(2);
            index.properties = rs.getString(3);
            index.type = rs.getString(4);
            index.primaryKey = rs.getBoolean(5);
            index.unique = rs.getBoolean(6);
            index.idKey = rs.getBoolean(7);
            def.indices.add(index);
        }
        rs.getStatement().close();

        rs = query("SELECT MEMBER, NAME, \"VALUE\" FROM DICTIONARY.PARAMETERS WHERE CLASSNAME = ?"
            + " ORDER BY MEMBER, NAME", pName);
        while (rs.next()) {
            String member = rs.getString(1);
            PropertyDef prop = def.property(member);
            if (member.length() == 0)
                def.parameters.put(rs.getString(2), rs.getString(3));
            else if (prop != null)
                prop.parameters.put(rs.getString(2), rs.getString(3));
        }
        rs.getStatement().close();
        return def;
    }

    /**
     * Stores pDef in place of any earlier definition of its class. The class counts as not
     * compiled until it is compiled again.
     */
    public void save(ClassDef pDef) throws SQLException {
        delete(pDef.name);
        JavaBlock jb = pDef.projection;
        String pojo = jb.getJavaShortName().getPojo();
        if (pojo != null && jb.getPackage().getPojo() != null && jb.getPackage().getPojo().length() > 0)
            pojo = jb.getPackage().getPojo() + "." + pojo;
        update("INSERT INTO DICTIONARY.CLASSES VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, NULL)",
            new Object[] { pDef.name, pDef.superName, pDef.classType, pDef.sqlTableName, pDef.clientName,
                jb.getPackage().getImplementation(), jb.getJavaShortName().getImplementation(), pojo,
                jb.getExtends(), jb.getImplements(), join(jb.getAllowedExceptions()), jb.getIdPlaceholder(),
                Boolean.valueOf(jb.isEagerFetchRequired()) });
        int seq = 0;
        for (Iterator<PropertyDef> it = pDef.properties.iterator(); it.hasNext();) {
            PropertyDef prop = it.next();
            update("INSERT INTO DICTIONARY.PROPERTIES VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] { pDef.name, Integer.valueOf(seq++), prop.name, prop.type, prop.collection,
                    Boolean.valueOf(prop.relationship), prop.cardinality, prop.inverse, prop.clientName });
            saveParameters(pDef.name, prop.name, prop.parameters);
        }
        for (Iterator<IndexDef> it = pDef.indices.iterator(); it.hasNext();) {
            IndexDef index = it.next();
            update("INSERT INTO DICTIONARY.INDICES VALUES(?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] { pDef.name, index.name, index.sqlName, index.properties, index.type,
                    Boolean.valueOf(index.primaryKey), Boolean.valueOf(index.unique), Boolean.valueOf(index.idKey) });
        }
        saveParameters(pDef.name, "", pDef.parameters);
    }

    private void saveParameters(String pClass, String pMember, Map<String, String> pParameters) throws SQLException {
        for (Iterator<Map.Entry<String, String>> it = pParameters.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> entry = it.next();
            update("INSERT INTO DICTIONARY.PARAMETERS VALUES(?, ?, ?, ?)",
                new Object[] { pClass, pMember, entry.getKey(), entry.getValue() });
        }
    }

    /**
     * Removes the definition of class pName; its table, if any, stays.
     */
    public void delete(String pName) throws SQLException {
        update("DELETE FROM DICTIONARY.CLASSES WHERE NAME = ?", new Object[] { pName });
        update("DELETE FROM DICTIONARY.PROPERTIES WHERE CLASSNAME = ?", new Object[] { pName });
        update("DELETE FROM DICTIONARY.INDICES WHERE CLASSNAME = ?", new Object[] { pName });
        update("DELETE FROM DICTIONARY.PARAMETERS WHERE CLASSNAME = ?", new Object[] { pName });
    }

    /**
     * When class pName was last compiled, or null when it is not defined, was never compiled or
     * was changed since.
     */
    public Timestamp compiledAt(String pName) throws SQLException {
        ResultSet rs = query("SELECT COMPILED FROM DICTIONARY.CLASSES WHERE NAME = ?", pName);
        Timestamp result = rs.next() ? rs.getTimestamp(1) : null;
        rs.getStatement().close();
        return result;
    }

    /**
     * The table that holds the objects of class pName, as a quoted SQL name ("schema"."table"):
     * the schema is the class's package with dots turned into underscores, the table its SQL table
     * name or else its short name. Null for a class that is not defined or not persistent.
     */
    public String tableName(String pName) throws SQLException {
        ClassDef def = load(pName);
        if (def == null || !def.isPersistent())
            return null;
        return tableName(def);
    }

    public static String tableName(ClassDef pDef) {
        int dot = pDef.name.lastIndexOf('.');
        String schema = dot > 0 ? pDef.name.substring(0, dot).replace('.', '_') : "User";
        String table = pDef.sqlTableName != null ? pDef.sqlTableName : pDef.name.substring(dot + 1);
        return quote(schema) + "." + quote(table);
    }

    /**
     * The properties of pDef and of its super classes that the namespace defines, the super
     * classes' first.
     */
    public List<PropertyDef> allProperties(ClassDef pDef) throws SQLException {
        List<PropertyDef> result = new ArrayList<PropertyDef>();
        Set<String> seen = new HashSet<String>();
        for (ClassDef def = pDef; def != null && seen.add(def.name);) {
            result.addAll(0, def.properties);
            String sup = def.superName == null ? null : split(def.superName).get(0);
            def = sup == null ? null : load(sup);
        }
        return result;
    }

    /**
     * Compiles class pName: a persistent class gets a table with column ID (the object id) and
     * one column per stored property, its own and inherited; a table that exists already gets the
     * columns it lacks and loses those the definition no longer has. Prints what it does on pOut.
     */
    public void compile(String pName, PrintStream pOut) throws SQLException, CacheException {
        ClassDef def = load(pName);
        if (def == null)
            throw new CacheException("Class '" + pName + "' does not exist");
        pOut.println("Compiling class " + pName);
        if (def.isPersistent()) {
            String table = tableName(def);
            Map<String, String> columns = new LinkedHashMap<String, String>();
            for (Iterator<PropertyDef> it = allProperties(def).iterator(); it.hasNext();) {
                PropertyDef prop = it.next();
                if (prop.isStored())
                    columns.put(prop.name, columnType(prop));
            }
            int dot = table.indexOf("\".\"");
            String schema = table.substring(1, dot);
            String tableOnly = table.substring(dot + 3, table.length() - 1);
            Set<String> existing = new HashSet<String>();
            ResultSet rs = query("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", schema, tableOnly);
            while (rs.next())
                existing.add(rs.getString(1));
            rs.getStatement().close();
            Statement st = mConnection.createStatement();
            try {
                if (existing.isEmpty()) {
                    pOut.println("Creating table " + table);
                    st.execute("CREATE SCHEMA IF NOT EXISTS " + quote(schema));
                    StringBuffer sql = new StringBuffer("CREATE TABLE " + table
                        + "(ID BIGINT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY");
                    for (Iterator<Map.Entry<String, String>> it = columns.entrySet().iterator(); it.hasNext();) {
                        Map.Entry<String, String> col = it.next();
                        sql.append(", ").append(quote(col.getKey())).append(' ').append(col.getValue());
                    }
                    st.execute(sql.append(')').toString());
                } else {
                    pOut.println("Altering table " + table);
                    for (Iterator<Map.Entry<String, String>> it = columns.entrySet().iterator(); it.hasNext();) {
                        Map.Entry<String, String> col = it.next();
                        if (!existing.contains(col.getKey()))
                            st.execute("ALTER TABLE " + table + " ADD COLUMN " + quote(col.getKey()) + " " + col.getValue());
                    }
                    for (Iterator<String> it = existing.iterator(); it.hasNext();) {
                        String col = it.next();
                        if (!col.equals("ID") && !columns.containsKey(col))
                            st.execute("ALTER TABLE " + table + " DROP COLUMN " + quote(col));
                    }
                }
            } finally {
                st.close();
            }
        }
        update("UPDATE DICTIONARY.CLASSES SET COMPILED = CURRENT_TIMESTAMP WHERE NAME = ?", new Object[] { pName });
        pOut.println("Compilation of " + pName + " finished successfully");
    }

    /**
     * The column type for a property: collections, serial objects and references to other
     * classes (their Oid) are kept as text.
     */
    private static String columnType(PropertyDef pProp) {
        if (pProp.collection != null)
            return "CHARACTER LARGE OBJECT";
        String type = pProp.type == null ? "" : pProp.type;
        if (type.equals("%Library.String")) {
            String max = pProp.parameters.get("MAXLEN");
            return "VARCHAR(" + (max != null ? max : "50") + ")";
        }
        if (type.equals("%Library.Integer"))
            return "BIGINT";
        if (type.equals("%Library.Float"))
            return "DOUBLE PRECISION";
        if (type.equals("%Library.Boolean"))
            return "BOOLEAN";
        if (type.equals("%Library.Date"))
            return "DATE";
        if (type.equals("%Library.Time"))
            return "TIME";
        if (type.equals("%Library.TimeStamp"))
            return "TIMESTAMP";
        if (type.equals("%Library.GlobalBinaryStream"))
            return "BINARY LARGE OBJECT";
        if (type.equals("%Library.GlobalCharacterStream") || type.equals("%Library.List"))
            return "CHARACTER LARGE OBJECT";
        return type.startsWith("%") ? "BIGINT" : "CHARACTER LARGE OBJECT";
    }

    /**
     * The class whose plain Java objects are of Java class pJavaName: the one whose projection
     * names it, else the class of that name; null when there is none.
     */
    public String classForPojo(String pJavaName) throws SQLException {
        ResultSet rs = query("SELECT NAME FROM DICTIONARY.CLASSES WHERE POJO = ? OR POJO IS NULL AND NAME = ?"
            + " ORDER BY POJO IS NULL", pJavaName, pJavaName);
        String result = rs.next() ? rs.getString(1) : null;
        rs.getStatement().close();
        return result;
    }

    /**
     * The persistent class whose table is pSchema.pTable (names compared regardless of case), or
     * null.
     */
    public String classForTable(String pSchema, String pTable) throws SQLException {
        String table = quote(pSchema) + "." + quote(pTable);
        for (Iterator<String> it = classNames().iterator(); it.hasNext();) {
            String name = it.next();
            if (table.equalsIgnoreCase(tableName(name)))
                return name;
        }
        return null;
    }

    /**
     * Creates the SQL index of each index that class pName defines, over its properties' columns.
     */
    public void buildIndices(String pName) throws SQLException, CacheException {
        String table = tableName(pName);
        if (table == null)
            throw new CacheException("Class " + pName + " does not exist or is not persistent");
        String schema = table.substring(0, table.indexOf("\".\"") + 2);
        Statement st = mConnection.createStatement();
        try {
            for (Iterator<IndexDef> it = load(pName).indices.iterator(); it.hasNext();) {
                IndexDef index = it.next();
                StringBuffer columns = new StringBuffer();
                for (Iterator<String> props = split(index.properties).iterator(); props.hasNext();)
                    columns.append(columns.length() == 0 ? "" : ", ").append(quote(props.next()));
                st.execute("CREATE " + (index.unique ? "UNIQUE " : "") + "INDEX IF NOT EXISTS " + schema
                    + quote(pName.replace('.', '_') + "_" + index.name) + " ON " + table + "(" + columns + ")");
            }
        } finally {
            st.close();
        }
    }

    /**
     * The classes whose primary super class is pName, then theirs, and so on.
     */
    public List<String> subclasses(String pName) throws SQLException {
        Map<String, String> supers = new LinkedHashMap<String, String>();
        ResultSet rs = query("SELECT NAME, SUPER FROM DICTIONARY.CLASSES ORDER BY NAME");
        while (rs.next())
            supers.put(rs.getString(1), rs.getString(2) == null ? "" : rs.getString(2).split(",")[0].trim());
        rs.getStatement().close();
        List<String> result = new ArrayList<String>();
        result.add(pName);
        for (int i = 0; i < result.size(); i++)
            for (Iterator<Map.Entry<String, String>> it = supers.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> entry = it.next();
                if (entry.getValue().equals(result.get(i)) && !result.contains(entry.getKey()))
                    result.add(entry.getKey());
            }
        result.remove(0);
        return result;
    }

    /**
     * Renames column pOld of the tables of class pName and of its subclasses to pNew: their objects
     * keep the values of a renamed property.
     */
    public void renameColumn(String pName, String pOld, String pNew) throws SQLException {
        List<String> classes = subclasses(pName);
        classes.add(0, pName);
        Statement st = mConnection.createStatement();
        try {
            for (Iterator<String> it = classes.iterator(); it.hasNext();) {
                String table = tableName(it.next());
                if (table != null)
                    st.execute("ALTER TABLE IF EXISTS " + table + " ALTER COLUMN IF EXISTS " + quote(pOld)
                        + " RENAME TO " + quote(pNew));
            }
        } finally {
            st.close();
        }
    }

    /**
     * Splits a comma-separated list, trimming each entry and dropping empty ones.
     */
    public static List<String> split(String pList) {
        List<String> result = new ArrayList<String>();
        String[] parts = pList.split(",");
        for (int i = 0; i < parts.length; i++)
            if (parts[i].trim().length() > 0)
                result.add(parts[i].trim());
        return result;
    }

    private static String join(List<String> pList) {
        return pList.isEmpty() ? null : String.join(",", pList);
    }

    /**
     * pName as a quoted SQL name.
     */
    public static String quote(String pName) {
        return "\"" + pName.replace("\"", "\"\"") + "\"";
    }

    private ResultSet query(String pSql, String... pArgs) throws SQLException {
        PreparedStatement ps = mConnection.prepareStatement(pSql);
        for (int i = 0; i < pArgs.length; i++)
            ps.setString(i + 1, pArgs[i]);
        return ps.executeQuery();
    }

    /**
     * Runs the SQL update pSql with pArgs on the namespace's connection; returns the rows changed.
     */
    public int update(String pSql, Object[] pArgs) throws SQLException {
        PreparedStatement ps = mConnection.prepareStatement(pSql);
        try {
            for (int i = 0; i < pArgs.length; i++)
                ps.setObject(i + 1, pArgs[i]);
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
