package com.selberix.xep.stream;

import com.selberix.mds.internal.MDSClassInternal;
import com.selberix.xep.Event;
import com.selberix.xep.EventPersister;
import com.selberix.xep.EventQuery;
import com.selberix.xep.XEPException;
import com.selberix.xep.internal.StreamEventGenerator;

/**
 * StreamEvent class implements object serialization for Stream
 * formatted data.  Created by the StreamEventPersister class.
 * This class should not be instantiated directly.
 */
public class StreamEvent extends Event
{
    /**
     * Package-private so only this package creates instances. initStreamEvent may replace
     * eventName and className with values taken from the class annotation.
     */
    StreamEvent(EventPersister persister, String className,
                String eventName, MDSClassInternal _class) throws XEPException
    {
        //only initialized by StreamEventPersister
        this.eventName=eventName;
        this.className=className;
        this.persister=persister;
        this.eventClass=_class;
        initStreamEvent();
    }

    /**
     * Object-based storing and querying are rejected; a StreamEvent only accepts delimited strings
     * through store(String).
     */
    public void store(Object obj)
        throws XEPException
    {
        throw new XEPException("Cannot call this method on a StreamEvent instance");
    }

    public void store(Object[] objs)
        throws XEPException
    {
        throw new XEPException("Cannot call this method on a StreamEvent instance");
    }

    public EventQuery createQuery(String query)
        throws Exception
    {
        throw new XEPException("Cannot call this method on a StreamEvent instance");
    }

    /**
     * Stores message, delimited in the fashion specified by the delimiters in the persister
     *
     * @param message message to be stored
     * @throws XEPException
     */
    public void store(String message)
            throws XEPException
    {
        try {
            // Without a projection this call writes nothing and reports no error.
            if (isProjected) {
                node.setNextSubNodeAsList(message);
            }
        } catch (Exception e) {
            throw new XEPException(e);
        }
    }

    /**
     * Imports file as a single message.
     * @param infile filename providing path to file being stored
     * @throws XEPException
     */
    public long storeFile(String infile)
            throws XEPException
    {
        try {
            // Unlike store(String), this does not depend on isProjected.
            return node.importFile(infile);
        } catch (Exception e) {
            throw new XEPException(e);
        }
    }

    protected void initStreamEvent()
        throws XEPException
    {
        try {
            persister.checkSchema(className);
            Class c= Class.forName(className);
            clazz=c;
            node=eventClass.createNodeReferenceInternal();
            // A class without the Event annotation stops here: isProjected stays false and
            // indexing is never initialized, so later store(String) calls write nothing.
            com.selberix.xep.annotations.Event annotation= (com.selberix.xep.annotations.Event)c.getAnnotation(com.selberix.xep.annotations.Event.class);
            if (annotation==null)
                return;
            eventName=annotation.name();
            // Normalized to the name reported by the loaded class.
            className=c.getName();
            int[] projection=StreamEventGenerator.getProjection(className, this.eventName);
            // A null or empty projection leaves the event unprojected.
            if (projection!=null && projection.length!=0) {
                isProjected=true;
                node.setProjection(projection);
            }
            this.initIndexing();
        } catch (Exception e) {
            throw new XEPException(e);
        }


    }
}
