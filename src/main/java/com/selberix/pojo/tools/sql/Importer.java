/*
 * Reads class definitions from the database named in the constructor, exports their DDL, and
 * replays it into a target JDBC connection together with serialized class metadata. exportDDL must
 * run first, because it fills the class names and introspectors that importMetaData walks.
 * importAll then runs importDDL, which creates the CACHE_SYS tables, rewrites each statement for
 * the target product, drops objects that already exist and records view-to-base-table and
 * object-to-sequence mappings. After that, importMetaData upserts each class's metadata and
 * inserts system classes, a static dictionary and a reflection version. Triplet holds the prepared
 * existence query, insert and update that these upserts share.
 */
package com.selberix.pojo.tools.sql;

import com.selberix.cache.SysDatabase;
import com.selberix.cache.jbind.ExportDDL;
import com.selberix.cache.jbind.ReadOnlyDatabase;
import com.selberix.cache.metadata.CacheClassIntrospector;
import com.selberix.cache.serial.CacheMetadataFactory;
import com.selberix.cache.serial.SerialMetadataFactory;
import com.selberix.cache.util.ConnectionAnalyzer;
import com.selberix.cache.util.ThirdPartyConnections;
import com.selberix.classes.CPPStoredProc;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.selberix.objects.SysListHolder;
import com.selberix.objects.reflect.CacheClass;
import com.selberix.objects.reflect.CacheClassMetadata;
import com.selberix.objects.reflect.CacheField;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class Importer extends ConnectionAnalyzer implements ThirdPartyConnections {
    /**
     * Parallel to mClasses: entry i is the introspector that exportDDL built for class name i.
     */
    protected CacheClassIntrospector[] mMetadata;
    protected String[] mClasses;
    /**
     * Names already written during one metadata import. It stops the recursive walk on repeated or
     * cyclic references and is cleared when the import closes.
     */
    private Set mUpdatedClasses;
    /**
     * Upserts into CACHE_SYS.METADATA keyed by CLASS_NAME, writing the serialized metadata and the
     * table name.
     */
    protected Triplet mMDStatements = new Triplet();
    /**
     * Upserts view name to base table into CACHE_SYS.HIERARCHY.
     */
    protected Triplet mViewMapStatements = new Triplet();
    /**
     * Upserts object name to sequence name into the CLASS_SEQUENCE column of CACHE_SYS.METADATA,
     * leaving the other columns of an existing row untouched.
     */
    protected Triplet mSeqMapStatements = new Triplet();
    protected Database mDB;
    private ExportDDL mExport;
    /**
     * Name from the most recent CREATE SEQUENCE. It is kept across statements and across importDDL
     * calls, and every later created object is linked to it.
     */
    private String mSequenceName;

    /**
     * The schema connection is held only inside ExportDDL, and mDB reads class definitions through
     * that exporter's adapter.
     */
    public Importer(String db, String login, String pasw) throws CacheException, SQLException {
        Connection schemaConn = DriverManager.getConnection(db, login, pasw);
        mExport = new ExportDDL(schemaConn);
        mDB = new ReadOnlyDatabase(mExport.getAdapter(), null, true);
        mSequenceName = null;
    }

    /**
     * importDDL must come first, since it creates the CACHE_SYS tables that importMetaData
     * prepares statements against. exportDDL must already have filled mClasses and mMetadata.
     */
    public void importAll(Connection conn) throws SQLException, CacheException {
        int type = getProductType(conn);
        importDDL(conn, type);
        importMetaData(conn, type);
    }

    /**
     * Clearing the visited set lets a later import write every class again, and closing the
     * Triplet lets initMetadataImport prepare it anew.
     */
    private void closeMetadataImport() throws SQLException {
        mUpdatedClasses.clear();
        mMDStatements.close();
    }

    private void initMetadataImport(Connection conn) throws SQLException {
        // If the Triplet is already open, init returns false and the existing visited set is kept
        // as it is.
        if (!mMDStatements.init(conn, "CACHE_SYS", "METADATA", "CLASS_NAME", "CLASS_METADATA", "TABLE_NAME")) return;

        mUpdatedClasses = new HashSet();
    }

    /**
     * Depth-first upsert. The class is marked before its row is written, so a superclass or field
     * type that refers back to it returns at once. Each superclass and each field's type is then
     * imported the same way, which requires every field type to be a CacheClassIntrospector.
     */
    public void importMetaData(String className, CacheClassIntrospector metadata) throws SQLException, CacheException {
        if (mUpdatedClasses.contains(className)) return;
        mUpdatedClasses.add(className);
        byte[] mdData = metadata.serialize();
        String table = metadata.getFullSQLTableName();
        // An empty string keeps the third argument non-null, so insertUpdateRecord binds all three
        // parameters the METADATA statements were prepared with.
        if (table == null) {
            table = "";
        }
        mMDStatements.insertUpdateRecord(className, mdData, table);
        CacheClass[] superclasses = metadata.getCacheSuperclasses();
        CacheClassIntrospector cc;
        for (int i = 0; i < superclasses.length; i++) {
            cc = (CacheClassIntrospector) superclasses[i];
            importMetaData(cc.getName(), cc);
        }
        CacheField[] fields = metadata.getFields();
        for (int i = 0; i < fields.length; i++) {
            cc = (CacheClassIntrospector) fields[i].getType();
            importMetaData(cc.getName(), cc);
        }
    }

    /**
     * The visited set only lives between init and close, so a class reached from several entries
     * of mClasses is written once per call. System metadata follows on its own statement.
     */
    public void importMetaData(Connection conn, int type) throws SQLException, CacheException {
        initMetadataImport(conn);
        for (int i = 0; i < mClasses.length; i++) {
            importMetaData(mClasses[i], mMetadata[i]);
        }
        closeMetadataImport();
        importSystemMetadata(conn);
    }

    public void importSystemMetadata(Connection conn) throws SQLException, CacheException {
        // Plain inserts suffice because createMetadataTables drops and recreates LG_CLASSES on
        // each importDDL, and CLASS_NAME is unique there.
        PreparedStatement ps = conn.prepareStatement("insert into CACHE_SYS.LG_CLASSES(CLASS_NAME, CLASS_METADATA) values ( ? , ? )");
        SerialMetadataFactory cmf = new CacheMetadataFactory(null, mDB);
        for (int i = 0; i < SYS_MD_CLASSES.length; i++) {
            // Each entry of SYS_MD_CLASSES gets the %Compiler.LG. prefix, and its serialized form
            // comes from mDB through the metadata factory.
            String className = "%Compiler.LG." + SYS_MD_CLASSES[i];
            byte[] mdData = cmf.getSerialInfo(className);
            System.out.println("Inserting metadata for class: " + className);
            ps.setString(1, className);
            ps.setBytes(2, mdData);
            ps.executeUpdate();
        }

        SysListHolder oref = new SysListHolder(null);
        // The stored procedure fills oref with the dictionary list, and its raw bytes are stored
        // under a fixed class name.
        CPPStoredProc.getStaticDictionary(mDB, oref);
        String className = "%Compiler.LG.StaticDictionary";
        byte[] mdData = oref.value.getData();
        System.out.println("Inserting static dictionary: ");
        ps.setString(1, className);
        ps.setBytes(2, mdData);
        ps.executeUpdate();

        // The cast requires mDB to be a SysDatabase. The version is stored as the bytes of its
        // decimal text in the platform default charset, so version 12 becomes the bytes of "12".
        int version = ((SysDatabase) mDB).getReflectionVersion();
        ps.setString(1, "%Compiler.LG.___VERSION");
        ps.setBytes(2, ("" + version).getBytes());
        ps.executeUpdate();

        ps.close();
    }

    /**
     * The metadata tables must exist before the Triplets prepare statements against them. Both
     * Triplets must be open before the loop, because createOrAlter writes view and sequence
     * mappings.
     */
    public void importDDL(Connection conn, int type) throws SQLException {
        String[] ddl = mExport.getDDLForExecute();
        createMetadataTables(conn, type);
        Statement st = conn.createStatement();
        mViewMapStatements.init(conn, "CACHE_SYS", "HIERARCHY", "CLASS_VIEW", "CLASS_BASE_TABLE", null);
        mSeqMapStatements.init(conn, "CACHE_SYS", "METADATA", "CLASS_NAME", "CLASS_SEQUENCE", null);
        for (int i = 0; i < ddl.length; i++) {
            if (ddl[i] == null) {
                continue;
            }
            // This rewrite applies to every product before the product-specific one. Like every
            // replace call, it leaves a match at the very first character.
            String toSend = replace(ddl[i], "%Version", "_Version");

            // Products other than these four get the statement with only the %Version rewrite.
            switch (type) {
                case CLOUDSCAPE:
                    toSend = lvb2l_vb(lvc2l_vc(toSend));
                    break;
                case MS_SQL:
                    toSend = toMS_SQL(toSend);
                    break;
                case ORACLE:
                    toSend = lvb2Oracle(lvc2l_vc(toSend));
                    break;
                case CACHE:
                    toSend = toCache(toSend);
                    break;
            }
            // createOrAlter may first drop an existing object or append to the statement. It
            // returns null when it has already run the statement itself.
            String dml = createOrAlter(conn, toSend, type);
            if (null == dml) continue;

            System.out.println("Executing: '" + dml + "'");
            st.executeUpdate(dml);
        }
        st.close();
        mViewMapStatements.close();
        mSeqMapStatements.close();
    }

    /**
     * Statements are split on whitespace. For CREATE VIEW S.V AS SELECT A FROM S.T, kind is VIEW
     * and name is S.V. tableExists is asked about schema S and table V, schema S is created if
     * missing, and an existing V is dropped before the CREATE is returned to be run. Text not
     * starting with CREATE comes back unchanged, and a CREATE with fewer than two more tokens
     * makes nextToken throw NoSuchElementException.
     */
    private String createOrAlter(Connection conn, String DDL, int type) throws SQLException {
        StringTokenizer tok = new StringTokenizer(DDL);
        if (!tok.hasMoreTokens()) return DDL;
        String tl = tok.nextToken();
        if (!"CREATE".equalsIgnoreCase(tl)) return DDL;

        String kind = tok.nextToken();
        String name = tok.nextToken();
        // Mappings are recorded for every CREATE, before any existence check or drop.
        setIsView(name, kind, tok);
        mapSequence(name, kind);
        boolean exists = false;
        // A dotted name is read as schema then table, and only the first two parts are used. An
        // undotted name is looked up with an empty schema.
        StringTokenizer nameTokens = new StringTokenizer(name, ".");
        int tokNum = nameTokens.countTokens();
        if (type == ORACLE) {
            // "CREATE OR REPLACE ..." tokenizes as kind "OR" and name "REPLACE". It needs no drop
            // and is run directly.
            if (kind.equalsIgnoreCase("OR") && name.equalsIgnoreCase("REPLACE")) {
                Statement st = conn.createStatement();
                System.out.println("Executing: " + DDL);
                st.execute(DDL + ";");
                st.close();

                return null;
            }
            // Oracle sequences count as existing, so they skip the tableExists lookup and take the
            // drop path below.
            if (kind.equalsIgnoreCase("SEQUENCE")) {
                exists = true;
            }
        }
        if (!exists) {
            if (tokNum > 1) {
                // Arguments are evaluated left to right, so the first nextToken gives the schema
                // and the second gives the table.
                exists = tableExists(conn, nameTokens.nextToken(), nameTokens.nextToken());
            } else {
                exists = tableExists(conn, "", nameTokens.nextToken());
            }
        }
        if (!exists && tokNum > 1) {
            // The schema is the text before the first dot.
            createSchema(conn, name.substring(0, name.indexOf('.')));
        }
        if (type == CLOUDSCAPE && kind.equalsIgnoreCase("VIEW")) {
            DDL += " WITH LOCAL CHECK OPTION";
        }

        // Here the drop is attempted blindly and its failure ignored. This applies to Oracle
        // sequences and to the server's views not found by tableExists.
        if ((type == ORACLE && kind.equalsIgnoreCase("SEQUENCE")) || (!exists && type == CACHE && kind.equalsIgnoreCase("VIEW"))) {
            Statement st = conn.createStatement();
            String toDrop = "DROP " + kind + " " + name;
            System.out.println("Executing: " + toDrop);
            try {
                st.executeUpdate(toDrop);
            } catch (SQLException e) {
                // the object may not exist yet
            }
            st.close();
            return DDL;
        }
        // A missing object is created directly. An existing one is dropped next, and a failed drop
        // propagates.
        if (!exists) return DDL;

        Statement st = conn.createStatement();
        String toDrop = "DROP " + kind + " " + name;
        System.out.println("Executing: " + toDrop);
        st.executeUpdate(toDrop);
        st.close();
        return DDL;
    }

    /**
     * Reads on from the tokenizer that createOrAlter left just after the name, and takes the token
     * following the first FROM as the base table. A view without FROM raises SQLException, and
     * FROM as the last token makes nextToken throw NoSuchElementException.
     */
    private void setIsView(String name, String kind, StringTokenizer tok) throws SQLException {
        if (!"VIEW".equalsIgnoreCase(kind)) return;
        String baseTable = null;

        String id;
        for (; ; ) {
            if (!tok.hasMoreTokens()) break;
            id = tok.nextToken();
            if (id.equalsIgnoreCase("FROM")) {
                baseTable = tok.nextToken();
                break;
            }
        }
        if (baseTable == null) {
            throw new SQLException("Base table for view " + name + " is not found");
        }
        System.out.println("Adding view-table mapping: " + name + " -> " + baseTable);
        mViewMapStatements.insertUpdateRecord(name, baseTable, null);
    }

    /**
     * A CREATE SEQUENCE only remembers its name, and nothing is recorded before the first one.
     * Each later CREATE of another kind is mapped to it, keyed by the object name. Since the
     * Triplet has no third column, an existing row keeps its CLASS_METADATA and TABLE_NAME.
     */
    private void mapSequence(String name, String kind) throws SQLException {
        if ("SEQUENCE".equalsIgnoreCase(kind)) {
            mSequenceName = name;
            return;
        }
        if (mSequenceName == null) return;

        System.out.println("Adding view-sequence mapping: " + name + " -> " + mSequenceName);
        mSeqMapStatements.insertUpdateRecord(name, mSequenceName, null);
    }

    /**
     * Cloudscape and Oracle both get this split into the two-word type.
     */
    private static String lvc2l_vc(String DDL) {
        return replace(DDL, "LONGVARCHAR", "LONG VARCHAR");
    }

    private static String lvb2l_vb(String DDL) {
        return replace(DDL, "LONGVARBINARY", "LONG VARBINARY");
    }

    /**
     * Oracle stores long binary data as BLOB.
     */
    private static String lvb2Oracle(String DDL) {
        return replace(DDL, "LONGVARBINARY", "BLOB");
    }

    /**
     * Each pattern needs a leading space and a trailing comma, so only a type followed by a comma
     * changes. For example, " DATE," becomes " DATETIME,", while a DATE just before a closing
     * parenthesis stays.
     */
    private static String toMS_SQL(String DDL) {
        String toReturn = replace(DDL, " %Version", " _Version");
        toReturn = replace(toReturn, " LONGVARCHAR,", " TEXT,");
        toReturn = replace(toReturn, " LONGVARBINARY,", " IMAGE,");
        toReturn = replace(toReturn, " DATE,", " DATETIME,");
        toReturn = replace(toReturn, " TIME,", " DATETIME,");
        toReturn = replace(toReturn, " TIMESTAMP,", " DATETIME,");
        return toReturn;
    }

    /**
     * Adds a third underscore to this column name for the server's own SQL.
     */
    private static String toCache(String DDL) {
        return replace(DDL, "x__classname", "x___classname");
    }

    /**
     * Replaces each match found at index 1 or later, because the loop stops when indexOf returns 0
     * just as it does on -1. The search resumes after the inserted text, so a substitute
     * containing the pattern is not matched again. Replacing LONGVARCHAR with LONG VARCHAR found
     * at 5 rewrites indices 5 up to 16 exclusive and resumes at 17.
     */
    private static String replace(String DDL, String pattern, String sub) {
        StringBuffer b = new StringBuffer(DDL);
        int ind = b.indexOf(pattern);
        int e;
        while (ind > 0) {
            e = ind + pattern.length();
            int len = ind + sub.length();
            b.replace(ind, e, sub);
            ind = b.indexOf(pattern, len);
        }
        return b.toString();
    }

    public static void createMetadataTables(Connection conn, int type) throws SQLException {
        String className = "CLASS_NAME";
        String sequence = "CLASS_SEQUENCE";
        String tableName = "TABLE_NAME";
        Statement st = conn.createStatement();
        String VARBINARY_TYPE;
        // Binary column type for each product. Any other product gets BLOB.
        switch (type) {
            case MS_SQL:
                VARBINARY_TYPE = " IMAGE ";
                break;
            case ORACLE:
                VARBINARY_TYPE = " BLOB ";
                break;
            case CLOUDSCAPE:
                VARBINARY_TYPE = " BLOB ";
                break;
            case CACHE:
                VARBINARY_TYPE = " LONGVARBINARY ";
                break;
            default:
                VARBINARY_TYPE = " BLOB ";
                break;
        }

        createSchema(conn, "CACHE_SYS");
        // METADATA and HIERARCHY are created only when missing, so rows from earlier imports
        // survive.
        if (!tableExists(conn, "CACHE_SYS", "METADATA")) {
            String mdmd = "CREATE TABLE CACHE_SYS.METADATA (" +
                    className + " VARCHAR(128) NOT NULL," +
                    "CLASS_METADATA" + VARBINARY_TYPE + ", " +
                    sequence + " VARCHAR(128), " +
                    tableName + " VARCHAR(128)" + ", CONSTRAINT MD_D_IDKEY UNIQUE (" + className + "))";
            System.out.println("Executing: " + mdmd);
            st.executeUpdate(mdmd);
        }

        if (!tableExists(conn, "CACHE_SYS", "HIERARCHY")) {
            String mdvmd = "CREATE TABLE CACHE_SYS." + "HIERARCHY" + " (" +
                    "CLASS_VIEW" + " VARCHAR(128) NOT NULL," +
                    "CLASS_BASE_TABLE" + " VARCHAR(128) NOT NULL" +
                    ", CONSTRAINT MD_V_IDKEY UNIQUE (" + "CLASS_VIEW))";
            System.out.println("Executing: " + mdvmd);
            st.executeUpdate(mdvmd);
        }
        // LG_CLASSES is always dropped and recreated empty, which lets importSystemMetadata use
        // plain inserts without hitting the unique CLASS_NAME constraint.
        if (tableExists(conn, "CACHE_SYS", "LG_CLASSES")) {
            String toDrop = "drop table CACHE_SYS.LG_CLASSES";
            System.out.println("Executing: " + toDrop);
            st.executeUpdate(toDrop);
        }

        String md_sys = "CREATE TABLE CACHE_SYS.LG_CLASSES (" +
                className + " VARCHAR(128) NOT NULL," +
                "CLASS_METADATA" + VARBINARY_TYPE +
                ", CONSTRAINT MD_S_IDKEY UNIQUE (" + className + "))";
        System.out.println("Executing: " + md_sys);
        st.executeUpdate(md_sys);
        st.close();
    }

    /**
     * Creates the schema unless the database has it under the name it stores for it, since not
     * every product creates the schema of a table with the table.
     */
    private static void createSchema(Connection conn, String schema) throws SQLException {
        DatabaseMetaData dmd = conn.getMetaData();
        // The comparison below is exact, so the name is first put into the case the database uses
        // for stored unquoted identifiers.
        String stored = dmd.storesUpperCaseIdentifiers() ? schema.toUpperCase()
                : dmd.storesLowerCaseIdentifiers() ? schema.toLowerCase() : schema;
        ResultSet schemas = dmd.getSchemas();
        boolean exists = false;
        // Every row is read, and column 1 of getSchemas holds the schema name.
        while (schemas.next()) {
            exists |= schemas.getString(1).equals(stored);
        }
        schemas.close();
        if (!exists) {
            Statement st = conn.createStatement();
            System.out.println("Executing: CREATE SCHEMA " + schema);
            st.executeUpdate("CREATE SCHEMA " + schema);
            st.close();
        }
    }

    /**
     * tableExists also prints its own line, so this reports the answer twice.
     */
    public static void printTableExists(Connection conn, String schema, String table) throws SQLException {
        DatabaseMetaData dmd;
        dmd = conn.getMetaData();
        System.out.println("Table " + schema + "." + table +
                " exists in " + dmd.getDatabaseProductName() + "? " + tableExists(conn, schema, table));
    }

    /**
     * Where tables have no schema part, the schema argument is taken as a catalog name, matched
     * case-insensitively, and false is returned if no catalog matches. Otherwise Oracle gets
     * upper-cased names, since it stores unquoted identifiers that way, and getTables is filtered
     * by schema and table. The result is whether any table row comes back.
     */
    public static boolean tableExists(Connection conn, String schema, String table) throws SQLException {
        ResultSet tables = null;
        DatabaseMetaData dmd;
        dmd = conn.getMetaData();

        boolean usesSchemas = dmd.supportsSchemasInTableDefinitions();
        String schemaTerm = dmd.getSchemaTerm();
        // A product that reports schema support but gives no term for schemas is rejected.
        if (usesSchemas && (schemaTerm.length() == 0)) {
            throw new SQLException("Can not determine whether shemas are supported.");
        }
        if (!usesSchemas) {
            if (dmd.getCatalogTerm().length() > 0) {
                ResultSet catalogs = dmd.getCatalogs();
                while (catalogs.next()) {
                    if (catalogs.getString(1).equalsIgnoreCase(schema)) {
                        // The matched catalog is passed as the catalog filter, with no schema
                        // filter.
                        tables = dmd.getTables(schema, null, table, null);
                        catalogs.close();
                        break;
                    }
                }
                if (tables == null) {
                    catalogs.close();
                    return false;
                }
            } else {
                throw new SQLException("Looks like neither shemas nor catalogs are supported by " +
                        dmd.getDatabaseProductName());
            }
        } else {
            if (getProductType(conn) == ORACLE) {
                schema = schema.toUpperCase();
                table = table.toUpperCase();
            }
            tables = dmd.getTables(null, schema, table, null);
        }
        boolean toReturn = tables.next();
        tables.close();
        System.out.println("Table: " + schema + "." + table + " exists? - " + toReturn);
        return toReturn;
    }

    /**
     * Builds one introspector per class name, stores them alongside the names for importMetaData,
     * and exports the DDL for all their tables in one call that receives jarName.
     */
    public void exportDDL(String[] toExport, String folder, String jarName, String options) throws CacheException {
        mClasses = toExport;
        String[] schemas = new String[toExport.length];
        String[] tables = new String[toExport.length];
        mMetadata = new CacheClassIntrospector[toExport.length];
        CacheClassIntrospector introspector;
        for (int i = 0; i < schemas.length; i++) {
            introspector = new CacheClassIntrospector(mDB, toExport[i], true);
            schemas[i] = introspector.getSchemaName();
            tables[i] = introspector.getSQLTableName();
            mMetadata[i] = introspector;
        }
        int i;
        try {
            mExport.exportDDL(schemas, tables, folder, jarName, options);
        } catch (SQLException e) {
            throw new CacheException(e, "Failed to export DDL");
        }
        // Child tables are exported separately, one call per child-table field, into the same
        // folder; the jar of the classes' tables is not written again.
        for (i = 0; i < schemas.length; i++) {
            exportChildTables(mMetadata[i], folder, options);
        }
    }

    /**
     * Each child table is exported under the schema of the class that owns the field.
     */
    private void exportChildTables(CacheClassMetadata metadata, String folder, String options) throws CacheException {
        CacheField[] fields = metadata.getFields();
        String schema = metadata.getSchemaName();
        String[] schemas = new String[1];
        schemas[0] = schema;
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].isChildTable()) {
                String table = fields[i].getChildTableMetadata().getName();
                String[] tables = new String[1];
                tables[0] = table;
                try {
                    mExport.exportDDL(schemas, tables, folder, null, options);
                } catch (SQLException e) {
                    throw new CacheException(e, "Failed to export DDL for child table: " + schema + "." + table);
                }
            }
        }
    }

    public String[] getDDLForPrint() {
        return mExport.getDDLForPrint();
    }

    /**
     * Prepared statements for upserting into one table keyed by a string column, with a value
     * column and an optional third column. init must run before insertUpdateRecord, and close
     * frees the statements so that init can run again.
     */
    protected static class Triplet {
        public PreparedStatement insert;
        public PreparedStatement update;
        public PreparedStatement exists;
        protected boolean open;

        /**
         * Returns false without preparing anything when already open. For METADATA it prepares
         * INSERT INTO CACHE_SYS.METADATA(CLASS_NAME, CLASS_METADATA, TABLE_NAME) VALUES (?, ?, ?),
         * an UPDATE that sets CLASS_METADATA and TABLE_NAME where CLASS_NAME matches, and a SELECT
         * of the key. With third null, both writes leave the third column out.
         */
        public boolean init(Connection conn, String schema, String table,
                            String key, String value, String third) throws SQLException {
            if (open) {
                return false;
            }
            String fullName = schema + "." + table;
            String ins = "INSERT INTO " + fullName + "(" + key + ", " + value;
            if (third != null) {
                ins += (", " + third);
            }
            ins += ") VALUES (?, ?";
            if (third != null) {
                ins += ", ?";
            }
            ins += ")";
            insert = conn.prepareStatement(ins);

            String upd = "UPDATE " + fullName + " set " + value + " = ? ";
            if (third != null) {
                upd += ", " + third + " = ? ";
            }
            upd += "WHERE " + key + " = ?";
            update = conn.prepareStatement(upd);

            String select = "SELECT " + key + " FROM " + fullName + " WHERE " + key + " = ?";
            exists = conn.prepareStatement(select);

            open = true;
            return true;
        }

        /**
         * Queries for the key, then updates or inserts, and fails unless exactly one row changes.
         * third must be non-null exactly when init was given a third column, so the bound
         * parameters match the prepared ones. With a third column, the update binds value to 1,
         * third to 2 and key to 3.
         */
        private void insertUpdateRecord(String name, Object data, Object third) throws SQLException {
            exists.setString(1, name);
            ResultSet rows = exists.executeQuery();
            boolean rowExists = rows.next();
            rows.close();

            if (rowExists) {
                int i = 1;
                update.setObject(i++, data);
                if (third != null) {
                    update.setObject(i++, third);
                }
                update.setString(i++, name);
                System.out.println("Updating metadata for class: " + name);
                if (update.executeUpdate() != 1) {
                    throw new SQLException("Error updating metadata for class " + name);
                }
            } else {
                insert.setString(1, name);
                insert.setObject(2, data);
                if (third != null) {
                    insert.setObject(3, third);
                }
                System.out.println("Inserting metadata for class: " + name);
                if (insert.executeUpdate() != 1) {
                    throw new SQLException("Error inserting metadata for class " + name);
                }
            }
        }

        /**
         * Resetting open lets a later init prepare fresh statements.
         */
        public void close() throws SQLException {
            insert.close();
            update.close();
            exists.close();
            open = false;
        }
    }
}
