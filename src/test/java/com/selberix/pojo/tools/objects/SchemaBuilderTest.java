/*
 * Tests run SchemaBuilder.main with -f on a properties file that runMain writes: the server
 * connection keys first, then the test's own settings. The results are read back through connect
 * and ClassDictionary, and through JDBC column metadata via columns; the Ant task and importer
 * tests reuse these helpers. One test maps getter-based classes and writes projections. The other
 * runs three times on one namespace, showing that merge keeps a property the new class dropped,
 * while a run without merge defines the class anew.
 */
package com.selberix.pojo.tools.objects;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.selberix.StandInServer;
import com.selberix.cache.ClassDictionary;
import com.selberix.cache.ClassDictionary.ClassDef;

/**
 * SchemaBuilder's main against the stand-in server: classes defined and compiled in the
 * namespace, projections written, and merge mode.
 */
public class SchemaBuilderTest {

    /**
     * Item keeps its state in private fields reached through getter and setter pairs, and its List
     * of Tag gives a collection property whose element type is another mapped class.
     */
    private static final String ITEM = "package shop; import java.util.List; public class Item {"
        + " private String name; private int count; private List<Tag> tags;"
        + " public String getName() { return name; } public void setName(String n) { name = n; }"
        + " public int getCount() { return count; } public void setCount(int c) { count = c; }"
        + " public List<Tag> getTags() { return tags; } public void setTags(List<Tag> t) { tags = t; } }";
    private static final String TAG = "package shop; public class Tag { private String label;"
        + " public String getLabel() { return label; } public void setLabel(String l) { label = l; } }";

    /**
     * Runs the main with -f and a properties file: the server settings for pNamespace, then
     * pSettings (key=value lines).
     */
    public static void runMain(String pNamespace, String pSettings) throws Exception {
        File file = File.createTempFile("schemabuilder", ".properties");
        try (FileWriter w = new FileWriter(file)) {
            // pSettings is written after the last connection line, so it must be newline-separated
            // key=value lines; the last one needs no trailing newline.
            w.write("com.selberix.schemabuilder.host=127.0.0.1\ncom.selberix.schemabuilder.port=" + StandInServer.port()
                + "\ncom.selberix.schemabuilder.namespace=" + pNamespace
                + "\ncom.selberix.schemabuilder.user=_SYSTEM\ncom.selberix.schemabuilder.password=SYS\n" + pSettings);
        }
        SchemaBuilder.main(new String[] { "-f", file.getPath() });
    }

    static Connection connect(String pNamespace) throws Exception {
        // Uses the same user, password and server URL that runMain writes, so tests read the
        // namespace the builder just wrote.
        return DriverManager.getConnection(StandInServer.url(pNamespace), "_SYSTEM", "SYS");
    }

    static Set<String> columns(Connection pCon, String pSchema, String pTable) throws Exception {
        Set<String> result = new HashSet<String>();
        // A null catalog and a null column pattern make getColumns return every column of
        // pSchema.pTable, keyed here by COLUMN_NAME.
        ResultSet rs = pCon.getMetaData().getColumns(null, pSchema, pTable, null);
        while (rs.next())
            result.add(rs.getString("COLUMN_NAME"));
        return result;
    }

    @Test
    public void mainDefinesCompilesAndWritesProjections() throws Exception {
        // Both sources go into one folder, so classes=shop below finds Item and Tag under the same
        // class path entry.
        File classes = Sources.compile("shop/Item.java", ITEM, "shop/Tag.java", TAG);
        File projections = Files.createTempDirectory("projections").toFile();
        // a directory of the class path, given relative to it
        runMain("SHOP", "com.selberix.schemabuilder.classpath=" + classes + "\ncom.selberix.schemabuilder.classes=shop\n"
            + "com.selberix.schemabuilder.generationtype=1\ncom.selberix.schemabuilder.projectiondir=" + projections
            + "\ncom.selberix.schemabuilder.defaultjavaprojectionpackage=shop.proj\n");

        try (Connection con = connect("SHOP")) {
            ClassDictionary dict = new ClassDictionary(con);
            ClassDef item = dict.load("shop.Item");
            assertEquals("%Library.Persistent", item.superName);
            // Property names are taken from the accessors, so getName gives Name and getCount
            // gives Count, while the types map to the server's library types.
            assertEquals("%Library.String", item.property("Name").type);
            assertEquals("%Library.Integer", item.property("Count").type);
            assertEquals("list", item.property("Tags").collection);
            assertEquals("shop.Tag", item.property("Tags").type);
            assertNotNull("a dependency is mapped too", dict.load("shop.Tag"));
            assertNotNull(dict.compiledAt("shop.Item"));
            // The table name keeps the package as a quoted schema and the class name as a quoted
            // table, so SQL lookups are case-sensitive.
            assertEquals("\"shop\".\"Item\"", dict.tableName("shop.Item"));
            // Besides one column per property, the table has an ID column.
            assertTrue(columns(con, "shop", "Item").containsAll(java.util.Arrays.asList("ID", "Name", "Count", "Tags")));
        }
        // the projection package given is used, not the default shop.cache
        assertTrue(new File(projections, "shop/proj/Item.java").isFile());
        assertTrue(new File(projections, "shop/proj/Tag.java").isFile());
    }

    @Test
    public void mergeKeepsWhatTheServerHas() throws Exception {
        // v2 drops y and adds z, so a merge shows whether a property absent from the new class
        // survives.
        String v1 = "package m; public class Point { public int x; public int y; }";
        String v2 = "package m; public class Point { public int x; public int z; }";
        // The settings end with classpath=, so each run appends its compiled folder directly, plus
        // any further lines.
        String settings = "com.selberix.schemabuilder.classes=m.Point\ncom.selberix.schemabuilder.defaultaccesstype=fields\n"
            + "com.selberix.schemabuilder.defaultaccesslevel=public\ncom.selberix.schemabuilder.classpath=";
        runMain("MERGE", settings + Sources.compile("m/Point.java", v1));
        File second = Sources.compile("m/Point.java", v2);
        // Second run against the same MERGE namespace, now from the v2 folder and with merge on.
        runMain("MERGE", settings + second + "\ncom.selberix.schemabuilder.merge=true\n");
        try (Connection con = connect("MERGE")) {
            ClassDef point = new ClassDictionary(con).load("m.Point");
            assertNotNull("y is no longer mapped but kept", point.property("y"));
            assertNotNull(point.property("z"));
            // After the merge, the table holds the columns of both versions: x, y and z.
            assertTrue(columns(con, "m", "Point").containsAll(java.util.Arrays.asList("x", "y", "z")));
        }
        // Third run with the same v2 folder and no merge key, which redefines Point from v2 alone.
        runMain("MERGE", settings + second);
        try (Connection con = connect("MERGE")) {
            assertNull("without merge the class is defined anew", new ClassDictionary(con).load("m.Point").property("y"));
            assertFalse(columns(con, "m", "Point").contains("y"));
        }
    }
}
