/*
 * Before any test runs, the classes of package sales are defined in namespace SALES, with
 * annotation metadata, through SchemaBuilderTest.runMain. Each test then exports DDL for
 * sales.Client and sales.Party to a fresh folder with export, and imports it into a named
 * in-memory H2 database opened by target. columns and rows read back table columns and CACHE_SYS
 * rows for the checks. The tests cover what importAll creates, how importDDL types columns for
 * each product number, and that a second importAll restores metadata rows that were overwritten.
 */
package com.selberix.pojo.tools.sql;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selberix.StandInServer;
import com.selberix.pojo.tools.objects.SchemaBuilderTest;

import sales.Party;

/**
 * The SQL importer: the classes of package sales, which the schema builder defines in namespace
 * SALES, exported as DDL and imported with their metadata into H2 databases of their own.
 */
public class ImporterTest {

    @BeforeClass
    public static void defineClasses() throws Exception {
        // The code source location is the folder or jar Party was loaded from, so classes=sales
        // picks up every class of that package there.
        File classes = new File(Party.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        SchemaBuilderTest.runMain("SALES", "com.selberix.schemabuilder.classpath=" + classes
            + "\ncom.selberix.schemabuilder.classes=sales\ncom.selberix.schemabuilder.metadata=annotations\n"
            + "com.selberix.schemabuilder.defaultaccesstype=fields\ncom.selberix.schemabuilder.defaultaccesslevel=public\n");
    }

    private static Importer export(File pFolder) throws Exception {
        Importer importer = new Importer(StandInServer.url("SALES"), "_SYSTEM", "SYS");
        // Writes one .sql file per class into pFolder and also packs them into ddl.jar there; the
        // tests check both forms.
        importer.exportDDL(new String[] { "sales.Client", "sales.Party" }, pFolder.getPath(), "ddl.jar", null);
        return importer;
    }

    /** A new database in memory whose names keep their case, as the server's do. */
    private static Connection target(String pName) throws Exception {
        // DATABASE_TO_UPPER=FALSE keeps unquoted identifiers as written, so lookups for sales and
        // Client match. Each name opens a separate H2 in-memory database, which is dropped when
        // its last connection closes.
        return DriverManager.getConnection("jdbc:h2:mem:" + pName + ";DATABASE_TO_UPPER=FALSE");
    }

    /** Column name to type name of table pSchema.pTable. */
    private static Map<String, String> columns(Connection pCon, String pSchema, String pTable) throws Exception {
        Map<String, String> result = new HashMap<String, String>();
        ResultSet rs = pCon.getMetaData().getColumns(null, pSchema, pTable, null);
        while (rs.next())
            result.put(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"));
        return result;
    }

    /** Class name to the value of column pColumn (a binary one as UTF-8 text) of CACHE_SYS table pTable. */
    private static Map<String, String> rows(Connection pCon, String pTable, String pColumn) throws Exception {
        Map<String, String> result = new HashMap<String, String>();
        // pColumn and pTable are pasted into the SQL, so callers pass only fixed column and table
        // names.
        ResultSet rs = pCon.createStatement().executeQuery("SELECT CLASS_NAME, " + pColumn + " FROM CACHE_SYS." + pTable);
        while (rs.next())
            result.put(rs.getString(1), rs.getMetaData().getColumnType(2) == Types.BLOB ? new String(rs.getBytes(2), "UTF-8") : rs.getString(2));
        return result;
    }

    @Test
    public void exportsClassesAndImportsThemWithTheirMetadata() throws Exception {
        File folder = Files.createTempDirectory("ddl").toFile();
        Importer importer = export(folder);
        assertTrue(new File(folder, "sales.Client.sql").isFile());
        try (JarFile jar = new JarFile(new File(folder, "ddl.jar"))) {
            assertNotNull(jar.getEntry("sales.Party.sql"));
        }
        try (Connection con = target("job")) {
            importer.importAll(con);
            // Set equality fails both on a missing column and on an extra one.
            assertEquals(Set.of("ID", "name", "since", "opens", "seen", "photo"), columns(con, "sales", "Client").keySet());
            assertEquals(Set.of("ID", "name"), columns(con, "sales", "Party").keySet());
            Map<String, String> metadata = rows(con, "METADATA", "TABLE_NAME");
            assertEquals("sales.Client", metadata.get("sales.Client"));
            assertEquals("sales.Party", metadata.get("sales.Party"));
            // Library classes also get metadata rows, but with an empty TABLE_NAME.
            assertEquals("a library superclass has no table", "", metadata.get("%Library.Persistent"));
            assertEquals("the field types", "", metadata.get("%Library.GlobalBinaryStream"));
            Map<String, String> system = rows(con, "LG_CLASSES", "CLASS_METADATA");
            assertTrue(system.containsKey("%Compiler.LG.CLASSES"));
            // The row for %Compiler.LG.StaticDictionary holds text naming the imported classes.
            assertTrue(system.get("%Compiler.LG.StaticDictionary").contains("sales.Client"));
        }
    }

    @Test
    public void convertsColumnTypesPerProduct() throws Exception {
        Importer importer = export(Files.createTempDirectory("ddl").toFile());
        // product type, then the types the target gives the binary stream, the date and the time
        String[][] cases = { { "0", "BINARY VARYING", "DATE", "TIME" }, { "3", "BINARY LARGE OBJECT", "DATE", "TIME" },
            { "4", "BINARY LARGE OBJECT", "TIMESTAMP", "TIMESTAMP" } };
        for (int i = 0; i < cases.length; i++) {
            // A separate database per case (type0, type1, type2) keeps one case's tables from
            // meeting the next.
            try (Connection con = target("type" + i)) {
                importer.importDDL(con, Integer.parseInt(cases[i][0]));
                Map<String, String> columns = columns(con, "sales", "Client");
                // The product number is the assertion message, so a failure shows which case
                // broke.
                assertEquals(cases[i][0], cases[i][1], columns.get("photo"));
                assertEquals(cases[i][0], cases[i][2], columns.get("since"));
                assertEquals(cases[i][0], cases[i][3], columns.get("opens"));
            }
        }
    }

    @Test
    public void importingAgainUpdatesTheMetadataRows() throws Exception {
        Importer importer = export(Files.createTempDirectory("ddl").toFile());
        try (Connection con = target("again")) {
            importer.importAll(con);
            Map<String, String> metadata = rows(con, "METADATA", "CLASS_METADATA");
            Map<String, String> tables = rows(con, "METADATA", "TABLE_NAME");
            // The UPDATE has no WHERE, so every metadata row gets the one-byte value and the text
            // stale.
            PreparedStatement ps = con.prepareStatement("UPDATE CACHE_SYS.METADATA SET CLASS_METADATA = ?, TABLE_NAME = ?");
            ps.setBytes(1, new byte[] { 0 });
            ps.setString(2, "stale");
            ps.executeUpdate();
            // A second importAll on the same database must rewrite both columns of each row to
            // their first values.
            importer.importAll(con);
            assertEquals(metadata, rows(con, "METADATA", "CLASS_METADATA"));
            assertEquals(tables, rows(con, "METADATA", "TABLE_NAME"));
        }
    }
}
