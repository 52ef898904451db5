/*
 * Stand-in for the client library's proxy of a persistent server object (the library cannot be
 * had): a row of its class's table (CacheClassIntrospector), with the row's ID while it is
 * stored. Saving writes the objects it refers to first (the new ones always, all of them when
 * deep), each in a row of its own, and sets the inverse property of the objects of its one-to-many
 * relationships; a save outside a transaction is one transaction of its own.
 */
package com.selberix.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.selberix.cache.SysDatabase;
import com.selberix.cache.metadata.CacheClassIntrospector;
import com.selberix.cache.metadata.CacheClassIntrospector.Property;
import com.selberix.objects.CacheException;
import com.selberix.objects.CandidateKey;
import com.selberix.objects.Database;
import com.selberix.objects.Id;
import com.selberix.objects.Oid;

public class Persistent extends ObjectHandle {

    private Long mRowId;

    public Persistent(SysDatabase pDatabase, CacheClassIntrospector pClass, Long pRowId) {
        super(pDatabase, pClass);
        mRowId = pRowId;
    }

    public static Persistent _open(Database pDatabase, Oid pOid) throws CacheException {
        return ((SysDatabase) pDatabase).openObject(pOid);
    }

    /**
     * The ID of the object's row, null while it is new.
     */
    public Long getRowId() {
        return mRowId;
    }

    /**
     * The object id, null while the object is new.
     */
    public Serializable getId() throws CacheException {
        return mRowId == null ? null : new Id(mClass.idOf(this));
    }

    public Oid getOid() throws CacheException {
        Serializable id = getId();
        return id == null ? null : new Oid(mClass.getName(), id.toString());
    }

    public Object getZRef() {
        return Integer.valueOf(getOref());
    }

    /**
     * The value of the class's best candidate key for this object, null when the class has none.
     */
    public CandidateKey getBestCandidateKey() throws CacheException {
        CandidateKey key = mClass.createBestCandidateKey();
        if (key == null)
            return null;
        for (int i = 0; i < key.getProperties().size(); i++) {
            Property prop = mClass.property(key.getProperties().get(i));
            key.set(i, mClass.toColumn(prop, values().get(prop.getName())));
        }
        return key;
    }

    public void attach(Object pPojo, boolean pDeep) throws Exception {
        attach(pPojo, pDeep, new IdentityHashMap());
    }

    public void save() throws CacheException {
        save(false);
    }

    public void save(boolean pDeep) throws CacheException {
        boolean own = mDatabase.transactionLevel() == 0;
        List<Persistent> inserted = new ArrayList<Persistent>();
        if (own)
            mDatabase.transactionStart();
        try {
            save(pDeep, Collections.newSetFromMap(new IdentityHashMap<Persistent, Boolean>()), inserted);
            if (own)
                mDatabase.transactionCommit();
        } catch (CacheException | RuntimeException ex) {
            if (own) {
                mDatabase.transactionRollback();
                for (Iterator<Persistent> it = inserted.iterator(); it.hasNext();)
                    it.next().mRowId = null;
            }
            throw ex;
        }
    }

    private void save(boolean pDeep, Set<Persistent> pDone, List<Persistent> pInserted) throws CacheException {
        if (!pDone.add(this))
            return;
        if (mRowId == null) {
            mRowId = Long.valueOf(mClass.insertRow());
            pInserted.add(this);
        }
        for (Iterator<Property> it = mClass.properties().iterator(); it.hasNext();) {
            Property prop = it.next();
            List<Persistent> refs = new ArrayList<Persistent>();
            references(values().get(prop.getName()), refs);
            for (Iterator<Persistent> r = refs.iterator(); r.hasNext();) {
                Persistent ref = r.next();
                if (prop.isMany())
                    ref.values().put(prop.getInverse(), this);
                if (prop.isMany() || pDeep || ref.mRowId == null)
                    ref.save(pDeep, pDone, pInserted);
            }
        }
        mClass.updateRow(this);
        mDatabase.opened(this);
    }

    /**
     * Adds the persistent objects in pValue, in serial objects and collections too, to pOut.
     */
    private static void references(Object pValue, List<Persistent> pOut) {
        if (pValue instanceof Persistent)
            pOut.add((Persistent) pValue);
        else if (pValue instanceof SerialObject)
            references(((SerialObject) pValue).values().values(), pOut);
        else if (pValue instanceof Map)
            references(((Map) pValue).values(), pOut);
        else if (pValue instanceof Iterable)
            for (Iterator it = ((Iterable) pValue).iterator(); it.hasNext();)
                references(it.next(), pOut);
    }

    /**
     * Reads the object's row again.
     */
    public void _reload() throws CacheException {
        mClass.loadRow(this);
    }

    /**
     * Closes the object in its database.
     */
    public void release() {
        mDatabase.closeObject(getZRef());
    }
}
