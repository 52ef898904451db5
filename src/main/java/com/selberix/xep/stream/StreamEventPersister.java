/*
 * Persists line-delimited stream messages as events: a caller sets the tuple, field and collection
 * delimiters, then asks getEvent for a StreamEvent bound to a class, and each StreamEvent handed
 * out is added to eventList. Delimiters are kept in fields for the getters and also passed to
 * static setters on MDSNodeReferenceJNI. validateSchema generates storage only for event
 * annotations on the class that the session does not already have up to date.
 */
package com.selberix.xep.stream;

import com.selberix.mds.jni.MDSNodeReferenceJNI;
import com.selberix.xep.EventPersister;
import com.selberix.xep.XEPException;
import com.selberix.xep.annotations.Event;
import com.selberix.xep.internal.StreamEventGenerator;
import com.selberix.xep.internal.TypeMap;

import java.util.ArrayList;
import java.util.Stack;

public class StreamEventPersister extends EventPersister
{
    private String fieldDelimiter;
    private String collectionDelimiter;
    private String tupleDelimiter;

    public StreamEventPersister()
        throws XEPException
    {
        super();
    }

    /**
     * Only the first character of the field and collection delimiters is passed on, while the
     * tuple delimiter goes as a whole string; an empty field or collection string throws
     * StringIndexOutOfBoundsException, and the getters do not reflect this call.
     */
    public void setDefaultDelimiters(String tupleDelim, String fieldDelim, String collectionDelim)
    {
        MDSNodeReferenceJNI.setDefaultTupleDelimiter(tupleDelim);
        MDSNodeReferenceJNI.setDefaultFieldDelimiter(fieldDelim.charAt(0));
        MDSNodeReferenceJNI.setDefaultCollectionDelimiter(collectionDelim.charAt(0));
    }
     /**
      * Records the delimiters before passing them on, so getFieldDelimiter and the other getters
      * report what was last set here.
      */
     public void setDelimiters(String tupleDelim, String fieldDelim, String collectionDelim)
    {
        this.fieldDelimiter=fieldDelim;
        this.collectionDelimiter=collectionDelim;
        this.tupleDelimiter=tupleDelim;
        setDefaultDelimiters(tupleDelim, fieldDelim, collectionDelim);
    }

    public StreamEvent getEvent(String className, String eventName)
        throws XEPException
    {
        // getEventClass is resolved before construction, and each call creates a new StreamEvent
        // and adds it to eventList.
        StreamEvent e=new StreamEvent(this, className, eventName, getEventClass(className));
        eventList.add(e);
        return e;
    }

    public String getTupleDelimiter()
    {
        return this.tupleDelimiter;
    }

    public String getCollectionDelimiter()
    {
        return this.collectionDelimiter;
    }

    public String getFieldDelimiter()
    {
        return this.fieldDelimiter;
    }

    public void setFieldDelimiter(String fd)
    {
        this.fieldDelimiter=fd;
        MDSNodeReferenceJNI.setDefaultFieldDelimiter(this.fieldDelimiter.charAt(0));
    }
    public void setTupleDelimiter(String td)
    {
        this.tupleDelimiter=td;
        MDSNodeReferenceJNI.setDefaultTupleDelimiter(this.tupleDelimiter);
    }

    public void setCollectionDelimiter(String cd)
    {
        this.collectionDelimiter=cd;
        MDSNodeReferenceJNI.setDefaultCollectionDelimiter(this.collectionDelimiter.charAt(0));

    }
    public void validateSchema(String className)
        throws Exception
    {
        this.generate(className);
    }
    
    private void generate(String className)
        throws XEPException
    {
        try {
            Class c=Class.forName(className);
            TypeMap.isEvent(c, new Stack());
            ArrayList annotations=StreamEventGenerator.getEventAnnotations(c);
            if (annotations.isEmpty()) {
                //no Events in this class
                return;
            }

            ArrayList generate=new ArrayList();
            for (int i=0; i<annotations.size(); i++)
            {
                String eventName=((Event)annotations.get(i)).name();
                // Only events that StreamEventGenerator reports as stale are collected; for each
                // one checkExtent runs, with its flag true only when deleteExtentOnImport is 2.
                if (!StreamEventGenerator.eventUpToDate(this.session, c, eventName)) {
                    generate.add(annotations.get(i));
                    checkExtent(session, eventName, (deleteExtentOnImport==2));
                }
            }
            if (!generate.isEmpty())
                StreamEventGenerator.generate(this.session, className, generate, this, false);
        } catch (XEPException e) {
            throw e;
        } catch (Exception e) {
            throw new XEPException(e);
        }
    }
}
