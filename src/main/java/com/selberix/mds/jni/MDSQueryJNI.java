/*
 * Forwards query preparation, result fetching and cleanup to native code, passing the handle that
 * MDSNodeReferenceJNI.createQuery supplied at construction.
 */
package com.selberix.mds.jni;

import com.selberix.mds.MDSException;
import com.selberix.mds.internal.MDSQuery;

public class MDSQueryJNI implements MDSQuery {
    private long __impl;

    /**
     * Package-private, so only classes in this package create queries from a handle.
     */
    MDSQueryJNI(long impl) {
        __impl = impl;
    }

    native void prepareImpl(long impl, String query);
    native Object nextImpl(long impl, Object atsids);
    native void cleanupImpl(long impl);

    public void prepare(String query) throws MDSException {
        prepareImpl(__impl, query);
    }

    public Object next(Object atsids) throws MDSException {
        return nextImpl(__impl, atsids);
    }

    public void cleanup() throws MDSException {
        cleanupImpl(__impl);
    }

}
