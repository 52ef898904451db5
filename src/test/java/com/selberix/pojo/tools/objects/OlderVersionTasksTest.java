/*
 * Runs the populate, pull-up, push-down, rename-property and extract-superclass Ant tasks against
 * StandInServer on a small hierarchy. Vehicle has subclasses Car and Truck, all populatable; Car
 * indexes plate and Truck holds a Car. Each test calls define to build the classes in its own
 * namespace and fill Car. It then calls run, which writes a one-target build file, executes it
 * through Ant's Project and returns the logged text. rows, count and ClassDictionary read the
 * results back. A failing task surfaces as BuildException, after which the dictionary must show no
 * change.
 */
package com.selberix.pojo.tools.objects;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.BeforeClass;
import org.junit.Test;

import com.privitec.tools.objects.PullUpTask;
import com.selberix.StandInServer;
import com.selberix.cache.ClassDictionary;
import com.selberix.objects.CacheDatabase;
import com.selberix.objects.Database;

/**
 * The older version's Ant tasks (com.privitec.tools.objects): populate and the refactorings, run
 * from build files through Ant's Project on classes that the schema builder defined.
 */
public class OlderVersionTasksTest {

    /**
     * Starts each source: package ref, and CacheClass with populatable = true placed before the
     * class declaration.
     */
    private static final String ANNOTATED = "package ref; @com.selberix.pojo.annotations.CacheClass(populatable = true)";
    private static File sClasses;

    @BeforeClass
    public static void compile() throws Exception {
        // Compiled once for all tests; each test defines the classes in its own namespace.
        sClasses = Sources.compile("ref/Vehicle.java", ANNOTATED + " public class Vehicle { private String name; }",
            "ref/Car.java", ANNOTATED + " @com.selberix.pojo.annotations.Index(name = \"PlateIdx\", propertyNames = \"plate\")"
                + " public class Car extends Vehicle { private String plate; private int seats; }",
            "ref/Truck.java", ANNOTATED + " public class Truck extends Vehicle { private Car towed; }");
    }

    /** Defines Vehicle, Car (Plate indexed) and Truck (towing a Car) in pNamespace, with pCars cars. */
    private static Connection define(String pNamespace, int pCars) throws Exception {
        // Schema builder settings: class path sClasses, package ref, metadata from annotations,
        // and default access level private.
        SchemaBuilderTest.runMain(pNamespace, "com.selberix.schemabuilder.classpath=" + sClasses
            + "\ncom.selberix.schemabuilder.classes=ref\ncom.selberix.schemabuilder.metadata=annotations"
            + "\ncom.selberix.schemabuilder.defaultaccesslevel=private\n");
        Database db = CacheDatabase.getDatabase(StandInServer.url(pNamespace), "_SYSTEM", "SYS");
        // Calls the class method Populate of ref.Car with pCars as its argument; tests passing 0
        // leave Car empty.
        db.getCacheClass("ref.Car").getMethod("Populate", null).invoke(null, new Object[] { pCars });
        db.close();
        // The returned connection belongs to the caller, and each test closes it with
        // try-with-resources.
        return SchemaBuilderTest.connect(pNamespace);
    }

    /** Runs pTask (a task's element name and attributes) with a nested connection; returns the log. */
    private static String run(String pNamespace, String pTask, String pNested) throws Exception {
        File build = File.createTempFile("build", ".xml");
        try (FileWriter w = new FileWriter(build)) {
            // pTask holds the element name and its attributes, so the closing tag uses only the
            // first word, e.g. pullup classname='ref.Car' closes with </pullup>.
            w.write("<project default='t'>"
                + "<taskdef name='populate' classname='com.privitec.tools.objects.PopulateClassTask'/>"
                + "<taskdef name='extractsuperclass' classname='com.privitec.tools.objects.ExtractSuperclassTask'/>"
                + "<taskdef name='pullup' classname='com.privitec.tools.objects.PullUpTask'/>"
                + "<taskdef name='pushdown' classname='com.privitec.tools.objects.PushDownTask'/>"
                + "<taskdef name='renameproperty' classname='com.privitec.tools.objects.RenamePropertyTask'/>"
                + "<target name='t'><" + pTask + "><connection host='127.0.0.1' port='" + StandInServer.port()
                + "' namespace='" + pNamespace + "' user='_SYSTEM' password='SYS'/>" + pNested
                + "</" + pTask.split(" ")[0] + "></target></project>");
        }
        // The logger is attached before configureProject, so messages at MSG_INFO and above from
        // parsing and running go into log; a failing task's BuildException escapes executeTarget
        // to the caller.
        Project project = new Project();
        project.init();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        DefaultLogger logger = new DefaultLogger();
        logger.setOutputPrintStream(new PrintStream(log));
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        ProjectHelper.configureProject(project, build);
        project.executeTarget("t");
        return log.toString();
    }

    /** The values of pColumn of the objects of class ref.pClass, by id. */
    private static List<String> rows(Connection pCon, String pClass, String pColumn) throws Exception {
        List<String> result = new ArrayList<String>();
        // Ordered by ID so lists taken before and after a task compare entry by entry; each entry
        // is id=value, with id=null when the column is null.
        ResultSet rs = pCon.createStatement().executeQuery("SELECT ID, \"" + pColumn + "\" FROM \"ref\".\"" + pClass
            + "\" ORDER BY ID");
        while (rs.next())
            result.add(rs.getString(1) + "=" + rs.getString(2));
        return result;
    }

    private static int count(Connection pCon, String pTable) throws Exception {
        ResultSet rs = pCon.createStatement().executeQuery("SELECT COUNT(*) FROM \"ref\".\"" + pTable + "\"");
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void populateFillsClassesAloneAndTogether() throws Exception {
        try (Connection con = define("POP", 0)) {
            // Vehicle is given number 1 and Car and Truck -1, with numRootInstances 2 and
            // correlation factor 3; the log's lines for Truck and for the total are checked as
            // well.
            String log = run("POP", "populate classpath='" + sClasses + "' numRootInstances='2' correlationFactor='3'",
                "<class name='ref.Vehicle' number='1'/><class name='ref.Car' number='-1'/><class name='ref.Truck' number='-1'/>");
            // a truck tows a car, so trucks weigh 3 (the correlation factor) times a car; cars come first
            assertEquals(Arrays.asList(1, 2, 6), Arrays.asList(count(con, "Vehicle"), count(con, "Car"), count(con, "Truck")));
            // Every truck got a towed car, so no entry ends in =null.
            assertFalse(rows(con, "Truck", "towed").toString().contains("=null"));
            assertTrue(log, log.contains("Class ref.Truck populated with 6 instances.") && log.contains("Total populated instances: 8"));
        }
    }

    @Test
    public void pullUpMovesPropertyAndIndexKeepingValues() throws Exception {
        try (Connection con = define("PULL", 3)) {
            // Taken before the pull-up to show that each car's plate survives the move.
            List<String> plates = rows(con, "Car", "plate");
            run("PULL", "pullup classname='ref.Car' superclass='ref.Vehicle' properties='plate'", "");
            ClassDictionary dict = new ClassDictionary(con);
            assertNull(dict.load("ref.Car").property("plate"));
            assertNotNull(dict.load("ref.Vehicle").property("plate"));
            // The index on plate moves to Vehicle together with the property.
            assertEquals("PlateIdx", dict.load("ref.Vehicle").indices.get(0).name);
            assertEquals(plates, rows(con, "Car", "plate"));
            assertTrue("the other subclass inherits it", SchemaBuilderTest.columns(con, "ref", "Truck").contains("plate"));
        }
    }

    @Test
    public void pushDownMovesPropertyKeepingSubclassValues() throws Exception {
        try (Connection con = define("PUSH", 3)) {
            // After the push-down, name is declared on Car only, Car keeps its values, and Truck's
            // table has no name column.
            List<String> names = rows(con, "Car", "name");
            run("PUSH", "pushdown classname='ref.Vehicle' subclasses='ref.Car' properties='name'", "");
            ClassDictionary dict = new ClassDictionary(con);
            assertNotNull(dict.load("ref.Car").property("name"));
            assertNull(dict.load("ref.Vehicle").property("name"));
            assertEquals(names, rows(con, "Car", "name"));
            assertFalse(SchemaBuilderTest.columns(con, "ref", "Truck").contains("name"));
        }
    }

    @Test
    public void renamePropertyKeepsValuesAndIndex() throws Exception {
        try (Connection con = define("REN", 3)) {
            List<String> plates = rows(con, "Car", "plate");
            run("REN", "renameproperty classname='ref.Car' property='plate' newname='licence'", "");
            ClassDictionary.ClassDef car = new ClassDictionary(con).load("ref.Car");
            assertNull(car.property("plate"));
            // The index now lists licence as its property.
            assertEquals("licence", car.indices.get(0).properties);
            assertEquals(plates, rows(con, "Car", "licence"));
        }
    }

    @Test
    public void extractSuperclassPutsNewClassBetween() throws Exception {
        try (Connection con = define("EXT", 2)) {
            // Machine is inserted above Car: Car's super becomes ref.Machine. Machine takes the
            // super list Car had, ref.Vehicle,%Library.Populate, the same one Truck keeps. Car's 2
            // rows stay.
            run("EXT", "extractsuperclass classname='ref.Car' superclass='ref.Machine'", "");
            ClassDictionary dict = new ClassDictionary(con);
            assertEquals("ref.Machine", dict.load("ref.Car").superName);
            assertEquals("ref.Vehicle,%Library.Populate", dict.load("ref.Machine").superName);
            assertNotNull(dict.compiledAt("ref.Machine"));
            assertEquals(2, count(con, "Car"));
        }
    }

    @Test
    public void failuresChangeNothing() throws Exception {
        try (Connection con = define("RULE", 0)) {
            try {
                // wheels is not a property of Car, so the whole pull-up is refused and plate stays
                // on Car.
                run("RULE", "pullup classname='ref.Car' superclass='ref.Vehicle' properties='plate,wheels'", "");
                fail("a property the class lacks is refused");
            } catch (BuildException expected) {
            }
            ClassDictionary dict = new ClassDictionary(con);
            assertNotNull(dict.load("ref.Car").property("plate"));
            try {
                // the second is no subclass of Vehicle, after the first got the property
                run("RULE", "pushdown classname='ref.Vehicle' subclasses='ref.Car,ref.Vehicle' properties='name'", "");
                fail();
            } catch (BuildException expected) {
            }
            // ref.Vehicle is not a subclass of itself, so the push-down fails after Car had got
            // name; Car ends without name and Vehicle keeps it.
            assertNull("rolled back", dict.load("ref.Car").property("name"));
            assertNotNull(dict.load("ref.Vehicle").property("name"));

            // another session holds Truck's definition, so phase 2 fails
            Connection other = SchemaBuilderTest.connect("RULE");
            other.setAutoCommit(false);
            // An UPDATE that changes nothing, in an open transaction, still locks Truck's
            // dictionary row until the rollback in finally.
            java.sql.PreparedStatement lock = other.prepareStatement("UPDATE DICTIONARY.CLASSES SET SUPER = SUPER WHERE NAME = ?");
            lock.setString(1, "ref.Truck");
            lock.executeUpdate();
            try {
                run("RULE", "extractsuperclass classname='ref.Truck' superclass='ref.Machine'", "");
                fail();
            } catch (BuildException expected) {
            } finally {
                other.rollback();
                other.close();
            }
            // After that failure the Machine class the task created is gone and Truck's super list
            // is unchanged.
            assertNull("the new class is removed", dict.load("ref.Machine"));
            assertEquals("ref.Vehicle,%Library.Populate", dict.load("ref.Truck").superName);
        }
    }

    @Test
    public void aMissingConnectionIsNamed() {
        // Built directly, with no Project and no nested connection; execute fails with a message
        // naming the missing element.
        PullUpTask task = new PullUpTask();
        task.setClassname("ref.Car");
        task.setSuperclass("ref.Vehicle");
        task.setProperties("plate");
        try {
            task.execute();
            fail();
        } catch (BuildException e) {
            assertEquals("Missing required element: connection", e.getMessage());
        }
    }
}
