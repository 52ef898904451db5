package com.selberix.xep;

import com.selberix.mds.MDSException;
import com.selberix.mds.MDSNodeReference;
import com.selberix.mds.MDSSessionFactory;
import com.selberix.mds.internal.MDSClassInternal;
import com.selberix.mds.jni.MDSSessionJNI;
import com.selberix.xep.internal.Generator;
import com.selberix.xep.internal.StreamEventGenerator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Persists the events of annotated Java classes through a globals session. validateSchema
 * generates, loads and compiles the server classes of an event class; subclasses store the
 * events they read.
 */
public abstract class EventPersister
{
    /**
     * Option: what happens to the stored events of an event class that is generated anew; 2
     * deletes them, any other value keeps them and refuses to generate over them.
     */
    public static final int OPTION_DELETE_EXTENT_ON_IMPORT=0;

    protected MDSSessionJNI session;
    protected ArrayList<Event> eventList=new ArrayList<Event>();
    protected int deleteExtentOnImport;
    private HashSet<String> checkedClasses=new HashSet<String>();

    /**
     * Generates, loads and compiles the server classes of the Java class when they are not up to
     * date.
     */
    public abstract void validateSchema(String className)
        throws Exception;

    public void connect(String namespace, String user, String password)
        throws XEPException
    {
        try {
            session=MDSSessionFactory.createJNISession();
            session.connect(namespace, user, password);
        } catch (MDSException e) {
            throw new XEPException(e);
        }
    }

    /**
     * Builds the indices of the events created, then ends the session.
     */
    public void close()
        throws XEPException
    {
        try {
            for (Event e : eventList) {
                e.buildIndices();
                e.node.cleanup();
            }
            eventList.clear();
            session.end();
        } catch (MDSException e) {
            throw new XEPException(e);
        }
    }

    public void setOption(int option, int value)
        throws XEPException
    {
        if (option!=OPTION_DELETE_EXTENT_ON_IMPORT)
            throw new XEPException("Unknown option: "+option);
        deleteExtentOnImport=value;
    }

    /**
     * Validates the schema of every class in the jar; the jar must be on the class path.
     */
    public void importSchema(String jarFileName)
        throws XEPException
    {
        try {
            JarFile jar=new JarFile(jarFileName);
            try {
                for (Enumeration<JarEntry> en=jar.entries(); en.hasMoreElements();) {
                    String name=en.nextElement().getName();
                    if (name.endsWith(".class"))
                        checkSchema(name.substring(0, name.length()-6).replace('/', '.'));
                }
            } finally {
                jar.close();
            }
        } catch (XEPException e) {
            throw e;
        } catch (Exception e) {
            throw new XEPException(e);
        }
    }

    /**
     * Validates the schema of the class once for this persister.
     */
    public void checkSchema(String className)
        throws XEPException
    {
        if (!checkedClasses.add(className))
            return;
        try {
            validateSchema(className);
        } catch (XEPException e) {
            throw e;
        } catch (Exception e) {
            throw new XEPException(e);
        }
    }

    /**
     * The server class of the Java class's (first) event, or of the class itself when it declares
     * none.
     */
    public MDSClassInternal getEventClass(String className)
        throws XEPException
    {
        try {
            ArrayList<com.selberix.xep.annotations.Event> events=StreamEventGenerator.getEventAnnotations(Class.forName(className));
            String name=events.isEmpty() ? className : events.get(0).name();
            return new MDSClassInternal(session, Generator.getDataLocation(name));
        } catch (ClassNotFoundException e) {
            throw new XEPException(e);
        }
    }

    /**
     * Deletes the stored events and the indices of the event when delete is set; otherwise
     * refuses an event that has stored events.
     */
    public void checkExtent(MDSSessionJNI session, String eventName, boolean delete)
        throws XEPException
    {
        try {
            MDSNodeReference data=session.createNodeReference(Generator.getDataLocation(eventName));
            if (delete) {
                data.kill();
                session.createNodeReference(Generator.getIndexLocation(eventName)).kill();
            } else if (data.data()!=0) {
                throw new XEPException("Event "+eventName+" has stored events of an older definition;"
                    +" set option "+OPTION_DELETE_EXTENT_ON_IMPORT+" to 2 to delete them");
            }
        } catch (MDSException e) {
            throw new XEPException(e);
        }
    }
}
