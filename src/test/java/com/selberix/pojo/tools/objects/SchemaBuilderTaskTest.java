package com.selberix.pojo.tools.objects;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

import com.selberix.StandInServer;
import com.selberix.cache.ClassDictionary;
import com.selberix.cache.ClassDictionary.ClassDef;

/**
 * The Ant task with its nested elements, run from a build file through Ant's Project.
 */
public class SchemaBuilderTaskTest {

    @Test
    public void buildFileDefinesAndProjectsClasses() throws Exception {
        // Sources.compile returns a fresh folder holding zoo/Animal.class, used below as the
        // task's classpath attribute.
        File classes = Sources.compile("zoo/Animal.java", "package zoo; public class Animal {"
            + " public String kind; protected int legs; private boolean tame; }");
        File projections = Files.createTempDirectory("projections").toFile();
        File build = File.createTempFile("build", ".xml");
        try (FileWriter w = new FileWriter(build)) {
            // The taskdef must come before the target so that the schemabuilder element is known
            // when the target is parsed; each nested element sets one group of options.
            w.write("<project default='schema'>"
                + "<taskdef name='schemabuilder' classname='com.selberix.pojo.tools.objects.SchemaBuilderTask'/>"
                + "<target name='schema'><schemabuilder>"
                + "<connection host='127.0.0.1' port='" + StandInServer.port() + "' namespace='ZOO' user='_SYSTEM' password='SYS'/>"
                + "<classesToGenerate classes='zoo.Animal' classpath='" + classes + "'/>"
                + "<introspectionOptions defaultAccessLevel='protected' defaultAccessType='fields'/>"
                + "<roundTripProjectionOptions generationType='2' defaultJavaProjectionPackage='zoo.gen' projectionDir='"
                + projections + "'/>"
                + "</schemabuilder></target></project>");
        }
        // init loads Ant's built-in tasks and types before configureProject parses the file;
        // executeTarget then runs the task in the calling thread, so its failures reach the test.
        Project project = new Project();
        project.init();
        ProjectHelper.configureProject(project, build);
        project.executeTarget("schema");

        try (Connection con = SchemaBuilderTest.connect("ZOO")) {
            ClassDictionary dict = new ClassDictionary(con);
            ClassDef animal = dict.load("zoo.Animal");
            assertNotNull(animal.property("kind"));
            assertNotNull(animal.property("legs"));
            // With defaultAccessLevel protected, the public field kind and the protected field
            // legs are mapped, and only the private one is left out.
            assertNull("private fields are below the access level", animal.property("tame"));
            assertNotNull(dict.compiledAt("zoo.Animal"));
        }
        // The projection package zoo.gen becomes the folder path zoo/gen under projectionDir.
        assertTrue(new File(projections, "zoo/gen/Animal.java").isFile());
    }

    /**
     * Runs a build file whose one target holds pTask.
     */
    static void runBuild(String pTask) throws Exception {
        File build = File.createTempFile("build", ".xml");
        try (FileWriter w = new FileWriter(build)) {
            w.write("<project default='schema'>"
                + "<taskdef name='schemabuilder' classname='com.selberix.pojo.tools.objects.SchemaBuilderTask'/>"
                + "<target name='schema'>" + pTask + "</target></project>");
        }
        Project project = new Project();
        project.init();
        ProjectHelper.configureProject(project, build);
        project.executeTarget("schema");
    }

    @Test
    public void eachRunTakesItsOwnElementsAndAFailedRunFailsTheBuild() throws Exception {
        File classes = Sources.compile("zoo/Bird.java", "package zoo; public class Bird { public String name; }");
        // The string stops right after classes=, so each run appends its own quoted class name and
        // closes the element.
        String elements = "<connection host='127.0.0.1' port='" + StandInServer.port() + "' namespace='AVIARY' user='_SYSTEM' password='SYS'/>"
            + "<introspectionOptions defaultAccessLevel='public' defaultAccessType='fields'/>"
            + "<classesToGenerate classpath='" + classes + "' classes=";
        runBuild("<schemabuilder>" + elements + "'zoo.Bird'/></schemabuilder>");
        try (Connection con = SchemaBuilderTest.connect("AVIARY")) {
            assertNotNull(new ClassDictionary(con).load("zoo.Bird"));
        }
        try {
            // zoo.Missing is not in the compiled folder, so the task fails; the empty catch
            // accepts a BuildException, and any other outcome reaches fail.
            runBuild("<schemabuilder>" + elements + "'zoo.Missing'/></schemabuilder>");
            fail("no such class");
        } catch (BuildException expected) {
        }
    }
}
