/*
 * Runs the main methods that print mapping metadata and checks the text each prints, captured by
 * output. AnnotationProvider runs on Annotated, and HibernateHandler and HibernateProvider on a
 * Hibernate mapping file for Owner and Car. GenericsProcessor runs with no arguments.
 * HibernateHandler.parse is also checked directly. Persister.main is run against an H2 TCP server
 * started on port 1972, and skipped when that port is taken. The small classes at the end are the
 * inputs.
 */
package com.selberix.pojo.tools.objects;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import org.h2.tools.Server;
import org.junit.Assume;
import org.junit.Test;

import com.selberix.cache.ClassDictionary;
import com.selberix.pojo.annotations.CacheClass;
import com.selberix.pojo.annotations.CacheProperty;
import com.selberix.pojo.annotations.ID;
import com.selberix.pojo.annotations.IDType;
import com.selberix.pojo.annotations.Index;
import com.selberix.pojo.annotations.Lob;
import com.selberix.pojo.annotations.LobType;

/**
 * The mains that report metadata, each on a small input.
 */
public class MetadataMainsTest {

    /**
     * Field access by default; Owner maps to table OWNERS with name in column NAME, Car to table
     * CARS with plate and no column given.
     */
    private static final String MAPPING = "<hibernate-mapping package='com.selberix.pojo.tools.objects' default-access='field'>"
        + "<class name='Owner' table='OWNERS'><property name='name' column='NAME'/></class>"
        + "<class name='Car' table='CARS'><property name='plate'/></class></hibernate-mapping>";

    /**
     * Like Runnable but allowed to throw anything, so mains that declare checked exceptions fit in
     * a lambda.
     */
    interface Main {
        void run() throws Throwable;
    }

    /**
     * System.out is swapped for an autoflushing stream into a byte buffer and restored in finally,
     * even when the main throws. The bytes are decoded with the platform's default charset.
     */
    static String output(Main pMain) throws Throwable {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            pMain.run();
        } finally {
            System.setOut(old);
        }
        return bytes.toString();
    }

    /**
     * Each call writes a new temporary file.
     */
    static File mappingFile() throws Exception {
        File file = File.createTempFile("mapping", ".hbm.xml");
        try (FileWriter w = new FileWriter(file)) {
            w.write(MAPPING);
        }
        return file;
    }

    @Test
    public void annotationProviderReportsTheAnnotations() throws Throwable {
        String out = output(() -> AnnotationProvider.main(new String[] { Annotated.class.getName() }));
        // Each line follows an annotation: the CacheClass name and sqlTableName, the user-assigned
        // ID on code, index nIdx, and field n renamed N by CacheProperty.
        assertTrue(out, out.contains("Cache Name: Test.Annotated"));
        assertTrue(out, out.contains("Table Name: AnnotatedT"));
        assertTrue(out, out.contains("ID: code  ID Type: 1"));
        assertTrue(out, out.contains("Name : nIdx"));
        assertTrue(out, out.contains("Field Name: N"));
        assertTrue("a BLOB is a binary stream", out.contains("Property Kind: 32"));
    }

    @Test
    public void hibernateMainsReportEachClassOfAFile() throws Throwable {
        final File file = mappingFile();
        // HibernateHandler's main only has to run without error, so its output is dropped;
        // HibernateProvider's output must name both tables and the plate field.
        output(() -> HibernateHandler.main(new String[] { file.getPath() }));
        String out = output(() -> HibernateProvider.main(new String[] { file.getPath() }));
        assertTrue(out, out.contains("Table Name: OWNERS") && out.contains("Table Name: CARS"));
        assertTrue(out, out.contains("Field Name: plate"));
    }

    @Test
    public void hibernateHandlerKeysEachClassToItself() throws Throwable {
        // Keys are Class objects formed from the file's package attribute and each class name, for
        // example Owner to com.selberix.pojo.tools.objects.Owner.
        Map<Class, ClassMetadata> map = new HibernateHandler().parse(mappingFile());
        assertEquals("OWNERS", map.get(Owner.class).getSQLTableName());
        assertEquals("CARS", map.get(Car.class).getSQLTableName());
    }

    @Test
    public void hibernateComponentTakesTheAccessTypeAndAnUnusedProviderCloses() throws Throwable {
        File file = File.createTempFile("mapping", ".hbm.xml");
        try (FileWriter w = new FileWriter(file)) {
            w.write("<hibernate-mapping package='com.selberix.pojo.tools.objects' default-access='field'>"
                + "<class name='Garage'><component name='car'><property name='plate'/></component></class></hibernate-mapping>");
        }
        // The component named car inside Garage yields metadata keyed by Car, the field's type,
        // and carries the file's default-access of field. Closing a provider that parsed nothing
        // must not throw.
        Map<Class, ClassMetadata> map = new HibernateHandler().parse(file);
        assertEquals(Java2DBMapping.ACCESS_TYPE_FIELD, map.get(Car.class).getAccessType());
        new HibernateProvider().close();
    }

    @Test
    public void genericsProcessorReportsElementTypes() throws Throwable {
        // With no arguments the processor reports each field of bank.Customer with the element
        // type it found, or null when it found none.
        String out = output(() -> GenericsProcessor.main(new String[0]));
        assertTrue(out, out.contains("bank.Customer.name: null"));
        assertTrue(out, out.contains("bank.Customer.accounts: class java.lang.String"));
        assertTrue(out, out.contains("bank.Customer.addresses: class bank.Customer"));
    }

    /**
     * Persister's main connects to namespace USER at 127.0.0.1:1972, so it runs only where that
     * port is free for a server of its own.
     */
    @Test
    public void persisterMainDefinesTheClasses() throws Throwable {
        // Binding port 1972 and closing it at once probes whether it is free; if not, Assume marks
        // the test skipped rather than failed.
        try (ServerSocket probe = new ServerSocket(1972)) {
        } catch (java.io.IOException ex) {
            Assume.assumeNoException("port 1972 is taken", ex);
        }
        String dir = Files.createTempDirectory("standin1972").toString();
        // -ifNotExists lets the first client create the USER database in the fresh temporary base
        // directory; the server is stopped in finally.
        Server server = Server.createTcpServer("-tcpPort", "1972", "-ifNotExists", "-baseDir", dir).start();
        try {
            File classes = Sources.compile("pm/Ship.java", "package pm; public class Ship { private String name;"
                + " public String getName() { return name; } public void setName(String n) { name = n; } }");
            // Given the package pm and the directory it was compiled into.
            Persister.main(new String[] { "pm", classes.getPath() });
            try (Connection con = DriverManager.getConnection("jdbc:Cache://127.0.0.1:1972/USER", "_SYSTEM", "SYS")) {
                ClassDictionary dict = new ClassDictionary(con);
                assertNotNull(dict.load("pm.Ship").property("Name"));
                assertNotNull(dict.compiledAt("pm.Ship"));
            }
        } finally {
            server.stop();
        }
    }
}

/**
 * Each annotation feeds one line that annotationProviderReportsTheAnnotations checks.
 */
@CacheClass(name = "Test.Annotated", sqlTableName = "AnnotatedT")
@Index(name = "nIdx", propertyNames = { "N" })
class Annotated {
    @ID(type = IDType.USER_ASSIGNED)
    String code;
    @CacheProperty(name = "N")
    int n;
    @Lob(type = LobType.BLOB)
    byte[] data;
}

/**
 * Mapped by MAPPING to table OWNERS; MappingRulesTest also uses its name as one no exclusion
 * covers.
 */
class Owner {
    String name;
}

/**
 * Mapped by MAPPING to table CARS; Garage's car field has this type.
 */
class Car {
    String plate;
}
