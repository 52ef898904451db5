/*
 * Checks the mapping rules without a server. SchemaBuilderConfigurator turns property text into
 * access level and type codes, and JavaCacheClassMapper validates levels. DefaultMappingTool
 * collects dependencies, applies exclusions and takes names from AnnotationProvider.
 * DefaultConfiguratorForPath finds classes, and metadata providers are asked about XML
 * serialization. Shelf and Garage only hold the declared fields passed to cacheFieldTypeFor.
 */
package com.selberix.pojo.tools.objects;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;

import com.selberix.pojo.tools.objects.gui.PersisterProperties;

/**
 * The rules the schema builder's jobs rest on: access level and type parsing, exclusions, the
 * configurator's class finding and the mapping tool's answers.
 */
public class MappingRulesTest {

    @Test
    public void accessLevelAndTypeParsing() {
        Properties props = new Properties();
        props.setProperty(PersisterProperties.DEFAULT_ACCESS_LEVEL, "Private");
        props.setProperty(PersisterProperties.DEFAULT_ACCESS_TYPE, "FIELDS");
        PersisterProperties pp = new PersisterProperties(props);
        DefaultConfigurator conf = new SchemaBuilderConfigurator("x");
        // Level codes are java.lang.reflect.Modifier bits: Private gives PRIVATE 2, public PUBLIC
        // 1 and protected PROTECTED 4, whatever the letter case.
        assertEquals(2, conf.calcDefaultAccessLevel(pp.getDefaultAccessLevel()));
        assertEquals(12001, conf.calcDefaultAccessType(pp.getDefaultAccessType()));
        assertEquals(1, conf.calcDefaultAccessLevel("public"));
        assertEquals(4, conf.calcDefaultAccessLevel("protected"));
        // getters and setters each give the same code; an unknown name such as methods gives -1.
        assertEquals(12002, conf.calcDefaultAccessType("getters"));
        assertEquals(12002, conf.calcDefaultAccessType("setters"));
        assertEquals(12006, conf.calcDefaultAccessType("getters and setters"));
        assertEquals(-1, conf.calcDefaultAccessType("methods"));
        assertTrue(conf.generateForGettersOnly());

        JavaCacheClassMapper mapper = new JavaCacheClassMapper();
        mapper.setDefaultAccessLevel(Modifier.PROTECTED);
        // The mapper hands its default level to its mapping tool, which reports it for any class,
        // Object included.
        assertEquals(4, mapper.mMappingTool.getAccessLevel(Object.class));
        try {
            // 0 has no access bit set, so it is refused with IllegalArgumentException.
            mapper.setDefaultAccessLevel(0);
            fail("no access level bit");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void excludedClassesAreNotDependencies() throws Exception {
        Set deps = new HashSet();
        DefaultMappingTool tool = new DefaultMappingTool(deps);
        // With no exclusions, a field of type Car maps to Car's own name, and Car is added to the
        // dependency set given to the constructor.
        assertEquals(Car.class.getName(), tool.cacheFieldTypeFor(Garage.class.getDeclaredField("car")));
        assertTrue(deps.contains(Car.class));

        deps.clear();
        // The entry java covers java.util.List; Owner, in this test's package, is covered by
        // neither entry.
        tool.addExclusions(Arrays.asList(new String[] { "java", Car.class.getName() }));
        assertTrue(tool.testForExclusion("java.util.List"));
        assertFalse(tool.testForExclusion(Owner.class.getName()));
        // An excluded field type maps to %Library.RegisteredObject and is not recorded as a
        // dependency.
        assertEquals("%Library.RegisteredObject", tool.cacheFieldTypeFor(Garage.class.getDeclaredField("car")));
        assertTrue(deps.isEmpty());
    }

    @Test
    public void aReferenceTakesTheNameThatTheReferencedClassMapsTo() throws Exception {
        DefaultMappingTool tool = new DefaultMappingTool(new HashSet());
        tool.addMetadataProvider(new AnnotationProvider());
        // With AnnotationProvider added, a field of type store.Book takes Store.Book, the name
        // store.Book maps to, not its Java name.
        assertEquals("Store.Book", tool.cacheFieldTypeFor(Shelf.class.getDeclaredField("book")));
    }

    @Test
    public void configuratorFindsClassesInDirectoriesAndByName() throws Exception {
        // Returns the directory of compiled classes. p and r are directories under it, and r is
        // searched down into r/s. t.D is a class name; the three are joined with the path
        // separator.
        File classes = Sources.compile("p/A.java", "package p; public class A {}", "r/s/C.java", "package r.s; public class C {}",
            "t/D.java", "package t; public class D {}");
        Collection found = new DefaultConfiguratorForPath("p" + File.pathSeparator + "r" + File.pathSeparator + "t.D",
            classes.getPath()).getJavaClassesToPersist();
        Set names = new HashSet();
        for (Object cl : found)
            names.add(((Class) cl).getName());
        assertEquals(new HashSet(Arrays.asList(new String[] { "p.A", "r.s.C", "t.D" })), names);
        try {
            // A name that is neither a file, a directory nor a loadable class raises
            // IllegalArgumentException.
            new DefaultConfiguratorForPath("no.such.Thing", classes.getPath()).getJavaClassesToPersist();
            fail("neither a file, a directory nor a class");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void xmlSerializableIsAskedOfTheProviders() {
        DefaultMappingTool tool = new DefaultMappingTool();
        // Only isXMLSerializable is overridden; the tool takes its true for Car, while
        // isPopulatable stays false.
        tool.addMetadataProvider(new MappingNullProvider() {
            public boolean isXMLSerializable(Class javaClass) {
                return true;
            }
        });
        assertTrue(tool.isXMLSerializable(Car.class));
        assertFalse(tool.isPopulatable(Car.class));
    }
}

class Shelf {
    store.Book book;
}

class Garage {
    Car car;
}
