package com.selberix.xep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

import com.selberix.StandInServer;
import com.selberix.cache.ClassDictionary;
import com.selberix.mds.MDSSession;
import com.selberix.mds.MDSSessionFactory;
import com.selberix.mds.internal.MDSNodeReferenceInternal;
import com.selberix.xep.stream.lava.LavaFileEventPersister;
import com.selberix.xep.test.Lava;

/**
 * Lava imports a message file into event storage, with the event classes of a jar.
 */
public class LavaTest {

    @Test
    public void importsMessagesIntoTheirEvents() throws Exception {
        System.setProperty("com.selberix.nativelib.server", "127.0.0.1:" + StandInServer.port());
        File data = File.createTempFile("lava", ".txt");
        // Three records: per the checks below, the two with type 0014 land in AddOrder and the one
        // with 0018 in TradeUpdate.
        Files.writeString(data.toPath(), "0001|0014|ORD1|B|100|12.5\r\n0002|0014|ORD2|S|50|12.75\r\n"
            + "0003|0018|ORD1|100|12.5\r\n");
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            // The arguments are the namespace, the data file and the jar holding the event
            // classes.
            Lava.main(new String[] { "LAVA", data.getPath(), jar("test/lava/AddOrder", "test/lava/TradeUpdate").getPath() });
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString(), out.toString().contains("Total Tuples: 3"));

        MDSSession session = MDSSessionFactory.createJNISession();
        session.start("_SYSTEM", "SYS", "LAVA");
        MDSNodeReferenceInternal orders = session.createNodeReferenceInternal("^Lava.AddOrderD");
        // The top node of ^Lava.AddOrderD holds the record count, 2; subscript 2 holds the second
        // AddOrder record's fields after its first two.
        assertEquals(2, orders.getInt());
        orders.addSubscript(2);
        assertArrayEquals(new String[] { "ORD2", "S", "50", "12.75" }, orders.getArrayFromList());
        MDSNodeReferenceInternal bySide = session.createNodeReferenceInternal("^Lava.AddOrderI");
        // The AddOrder index node is subscripted by the index name bySide, the side value S and
        // record id 2; only the second record has side S.
        bySide.addSubscript("bySide");
        bySide.addSubscript("S");
        bySide.addSubscript(2);
        assertEquals(1, bySide.data());
        assertEquals(1, session.createNodeReference("^Lava.TradeUpdateD").getInt());
        session.end();
        Connection con = DriverManager.getConnection(StandInServer.url("LAVA"), "_SYSTEM", "SYS");
        assertNotNull(new ClassDictionary(con).compiledAt("Lava.TradeUpdate"));
        con.close();
    }

    @Test
    public void alternatingTypesShareTheirEvents() throws Exception {
        System.setProperty("com.selberix.nativelib.server", "127.0.0.1:" + StandInServer.port());
        File data = File.createTempFile("lava", ".txt");
        Files.writeString(data.toPath(), "0001|0014|ORD1|B|100|12.5\r\n0002|0018|ORD1|100|12.5\r\n"
            + "0003|0014|ORD2|S|50|12.75\r\n0004|0018|ORD2|50|12.75\r\n");
        LavaFileEventPersister lava = new LavaFileEventPersister(data.getPath(), "LAVAMIX", "_SYSTEM", "SYS", 10000, 0);
        lava.setDelimiters("\r\n", "|", "|");
        lava.setOption(0, 2);
        // processFile returns the number of records read, one per line of the four-line file.
        assertEquals(4, lava.processFile());
        // The records alternate between the two types, yet each type is created once and reused.
        assertEquals("one event per type", 2, lava.eventList.size());
        lava.close();
    }

    /** A jar of the named test classes. */
    static File jar(String... classes) throws Exception {
        File jar = File.createTempFile("events", ".jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (String name : classes) {
                out.putNextEntry(new JarEntry(name + ".class"));
                // The class bytes are read from the test class path; the slash-separated names
                // make the entry paths match the package folders.
                out.write(LavaTest.class.getResourceAsStream("/" + name + ".class").readAllBytes());
            }
        }
        return jar;
    }
}
