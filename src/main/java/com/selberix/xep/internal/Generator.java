package com.selberix.xep.internal;

import com.selberix.gateway.XMLClassGenerator;
import com.selberix.mds.MDSException;
import com.selberix.mds.jni.MDSSessionJNI;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;

/**
 * What the generators of event classes share: the fields of a Java class, its class definition
 * documents, and the server routine Dictionary that loads and compiles them in the session's
 * namespace.
 */
public abstract class Generator {

    /**
     * The class parameter that keeps getClassLastCompiled of the Java class a definition was
     * generated from.
     */
    private static final String LAST_COMPILED = "LASTCOMPILED";
    private static final String DICTIONARY = "Dictionary";

    /**
     * The global that holds the events of a server class, one list per sub node.
     */
    public static String getDataLocation(String eventName) {
        return "^" + eventName + "D";
    }

    /**
     * The global that holds the indices of a server class.
     */
    public static String getIndexLocation(String eventName) {
        return "^" + eventName + "I";
    }

    /**
     * The non-static fields of the class and of its super classes, the super classes' first.
     */
    public static ArrayList<java.lang.reflect.Field> getAllFields(Class clazz) {
        ArrayList<java.lang.reflect.Field> fields = new ArrayList<java.lang.reflect.Field>();
        for (Class c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            java.lang.reflect.Field[] declared = c.getDeclaredFields();
            for (int i = declared.length - 1; i >= 0; i--) {
                if (!Modifier.isStatic(declared[i].getModifiers()) && !declared[i].isSynthetic())
                    fields.add(0, declared[i]);
            }
        }
        return fields;
    }

    /**
     * When the class file of the class was last modified, in milliseconds.
     */
    public static String getClassLastCompiled(Class clazz) throws Exception {
        String name = clazz.getName();
        URL url = clazz.getResource(name.substring(name.lastIndexOf('.') + 1) + ".class");
        return String.valueOf(url.openConnection().getLastModified());
    }

    /**
     * Starts the definition of the server class of an event: a serial class, named after the
     * event plus "Serial", when it is embedded in other events; a persistent class otherwise.
     */
    public static Object createClass(XMLClassGenerator gen, String eventName, String compiled, boolean serial) {
        Object cls = serial ? gen.createClass(eventName + "Serial", "%Library.SerialObject")
            : gen.createClass(eventName, "%Library.Persistent");
        gen.createParameter(cls, LAST_COMPILED, compiled);
        return cls;
    }

    /**
     * The storage of an event: its data global, and the properties in the order of the lists.
     */
    public static void generateStorage(Object cls, XMLClassGenerator gen, String eventName, String[] properties) {
        gen.createStorage(cls, getDataLocation(eventName), getIndexLocation(eventName), properties);
    }

    /**
     * Whether the server has compiled the event's class from this version of the Java class.
     */
    public static boolean eventUpToDate(MDSSessionJNI jni, Class clazz, String eventName) throws Exception {
        String compiled = MDSSessionJNI.callFunction(DICTIONARY, "parameter", new String[] { eventName, LAST_COMPILED });
        return compiled.equals(getClassLastCompiled(clazz));
    }

    /**
     * Loads the class definition documents into the session's namespace and compiles the named
     * classes. Returns the Java projections that the server made of them: none, for event
     * classes.
     */
    public static Class[] loadClasses(MDSSessionJNI jni, ArrayList<File> files, ArrayList<String> classNames)
            throws MDSException {
        for (int i = 0; i < files.size(); i++)
            MDSSessionJNI.callProcedure(DICTIONARY, "load", new String[] { files.get(i).getPath() });
        for (int i = 0; i < classNames.size(); i++)
            MDSSessionJNI.callProcedure(DICTIONARY, "compile", new String[] { classNames.get(i) });
        return new Class[0];
    }

    /**
     * Compiles the server classes of the Java projections.
     */
    public static void compile(MDSSessionJNI jni, Class[] classes) throws MDSException {
        for (int i = 0; i < classes.length; i++)
            MDSSessionJNI.callProcedure(DICTIONARY, "compile", new String[] { classes[i].getName() });
    }
}
