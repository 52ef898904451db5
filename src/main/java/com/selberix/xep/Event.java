package com.selberix.xep;

import com.selberix.mds.MDSException;
import com.selberix.mds.internal.MDSClassInternal;
import com.selberix.mds.internal.MDSNodeReferenceInternal;
import com.selberix.xep.annotations.Field;
import com.selberix.xep.annotations.Index;
import com.selberix.xep.annotations.IndexType;
import com.selberix.xep.internal.Generator;
import com.selberix.xep.internal.StreamEventGenerator;

import java.util.ArrayList;

/**
 * One event of an annotated Java class, stored through a node reference to its class's data
 * global: each stored event is a list in the next sub node. Created by an EventPersister.
 */
public abstract class Event
{
    protected EventPersister persister;
    protected String className;
    protected String eventName;
    protected Class clazz;
    protected MDSClassInternal eventClass;
    protected MDSNodeReferenceInternal node;
    protected boolean isProjected;
    /**
     * The indices to build when the persister closes; each holds the list positions of its
     * fields, counting from 1.
     */
    private ArrayList<int[]> indexFields=new ArrayList<int[]>();
    private ArrayList<String> indexNames=new ArrayList<String>();

    /**
     * Takes the indices of this event from its annotation: an index with an empty name or of type
     * none is not built.
     */
    protected void initIndexing()
        throws Exception
    {
        com.selberix.xep.annotations.Event annotation=null;
        for (com.selberix.xep.annotations.Event e : StreamEventGenerator.getEventAnnotations(clazz))
            if (e.name().equals(eventName))
                annotation=e;
        if (annotation==null)
            return;
        Field[] fields=annotation.fields();
        for (Index index : annotation.index()) {
            if (index.name().equals("") || index.type()==IndexType.none)
                continue;
            ArrayList<Integer> positions=new ArrayList<Integer>();
            for (String name : index.fields())
                for (int i=0; i<fields.length; i++)
                    if (fields[i].name().equals(name))
                        positions.add(i+1);
            int[] p=new int[positions.size()];
            for (int i=0; i<p.length; i++)
                p[i]=positions.get(i);
            indexNames.add(index.name());
            indexFields.add(p);
        }
    }

    /**
     * Rebuilds the index global of this event from its stored events: each index keeps, under
     * its name and the values of its fields, the sub node of every event.
     */
    void buildIndices()
        throws MDSException
    {
        if (indexNames.isEmpty())
            return;
        MDSNodeReferenceInternal index=persister.session.createNodeReferenceInternal(Generator.getIndexLocation(eventName));
        index.kill();
        MDSNodeReferenceInternal data=persister.session.createNodeReferenceInternal(Generator.getDataLocation(eventName));
        data.addSubscript("");
        for (String id=data.nextSubscript(); id.length()>0; id=data.nextSubscript()) {
            data.setSubscript(1, id);
            String[] values=data.getArrayFromList();
            for (int i=0; i<indexNames.size(); i++) {
                index.setSubscriptCount(0);
                index.addSubscript(indexNames.get(i));
                for (int p : indexFields.get(i))
                    index.addSubscript(values[p-1].length()>0 ? values[p-1] : " ");
                index.addSubscript(id);
                index.set("");
            }
        }
        index.cleanup();
        data.cleanup();
    }
}
