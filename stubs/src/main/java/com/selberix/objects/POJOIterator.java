/*
 * Stand-in for the client library's iterator of detached objects (the library cannot be had): it
 * walks an iterator of server objects and hands out each one detached as a plain Java object.
 */
package com.selberix.objects;

import java.util.Iterator;

import com.selberix.classes.CacheRootObject;

public class POJOIterator implements Iterator {

    private Iterator mObjects;
    private boolean mAllowProxy;

    public POJOIterator(Iterator pObjects, boolean pAllowProxy) {
        mObjects = pObjects;
        mAllowProxy = pAllowProxy;
    }

    public boolean hasNext() {
        return mObjects.hasNext();
    }

    public Object next() {
        try {
            return ((CacheRootObject) mObjects.next()).detach(mAllowProxy);
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot detach the next object: " + ex.getMessage(), ex);
        }
    }
}
