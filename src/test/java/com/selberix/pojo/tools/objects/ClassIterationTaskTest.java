/*
 * Checks the KillExtentTask and DeleteClassTask Ant tasks against StandInServer. store.Author is
 * defined in SHELF through SchemaBuilderTest.runMain and given three objects. A build file
 * declaring both tasks, each with a nested connection and class element, is then run through Ant's
 * Project. Afterwards the Author table must be empty, the class gone from the dictionary, and the
 * session count unchanged.
 */
package com.selberix.pojo.tools.objects;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

import com.selberix.StandInServer;
import com.selberix.cache.ClassDictionary;
import com.selberix.pojo.ApplicationContext;
import com.selberix.pojo.ObjectManager;

import store.Author;

/**
 * The kill extent and delete class tasks, run from a build file through Ant's Project.
 */
public class ClassIterationTaskTest {

    @Test
    public void buildFileKillsExtentAndDeletesClass() throws Exception {
        // The directory that store.Author was loaded from, used both as the schema builder's class
        // path and as killextent's classpath attribute.
        File classes = new File(Author.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        SchemaBuilderTest.runMain("SHELF", "com.selberix.schemabuilder.classpath=" + classes
            + "\ncom.selberix.schemabuilder.classes=store.Author\n");
        ObjectManager om = ApplicationContext.createObjectManager(StandInServer.url("SHELF"), "_SYSTEM", "SYS");
        // populate returns how many objects it created, here the 3 asked for.
        assertEquals(3, om.extentManager().populate(Author.class, 3));

        File build = File.createTempFile("build", ".xml");
        try (FileWriter w = new FileWriter(build)) {
            String connection = "<connection host='127.0.0.1' port='" + StandInServer.port()
                + "' namespace='SHELF' user='_SYSTEM' password='SYS'/><class name='store.Author'/>";
            w.write("<project default='clear'>"
                + "<taskdef name='killextent' classname='com.selberix.pojo.tools.objects.KillExtentTask'/>"
                + "<taskdef name='deleteclass' classname='com.selberix.pojo.tools.objects.DeleteClassTask'/>"
                + "<target name='clear'><killextent classpath='" + classes + "'>" + connection + "</killextent>"
                + "<deleteclass>" + connection + "</deleteclass></target></project>");
        }
        // init registers Ant's core tasks; configureProject parses the build file, defining both
        // taskdefs, before the clear target runs.
        Project project = new Project();
        project.init();
        ProjectHelper.configureProject(project, build);
        try (Connection con = SchemaBuilderTest.connect("SHELF")) {
            // The count is taken on the test's own open connection before and after, so any
            // connection a task leaves open raises the second count.
            int before = sessions(con);
            project.executeTarget("clear");
            assertEquals("each task closes its connections", before, sessions(con));
            assertFalse(con.createStatement().executeQuery("SELECT * FROM \"store\".\"Author\"").next());
            assertNull(new ClassDictionary(con).load("store.Author"));
        }
        om.close();
    }

    /**
     * Counts the rows of INFORMATION_SCHEMA.SESSIONS, which includes pCon's own session.
     */
    static int sessions(Connection pCon) throws Exception {
        ResultSet rs = pCon.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
        rs.next();
        return rs.getInt(1);
    }
}
