package com.selberix.mds;

import com.selberix.mds.jni.MDSNodeReferenceJNI;

import java.util.NoSuchElementException;

/** Walks the subscripts that follow the last subscript of a node reference, on that level and in
 *  collation order. next() moves the reference itself onto the subscript it returns.
 */
public class MDSIterator {
    private MDSNodeReferenceJNI __reference;
    private String __next;

    public MDSIterator(MDSNodeReferenceJNI reference) {
        __reference = reference;
    }

    public boolean hasNext() throws MDSException {
        if (__next == null) {
            __next = __reference.nextSubscript();
        }
        return __next.length() > 0;
    }

    public String next() throws MDSException {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        String subscript = __next;
        __reference.setSubscript(__reference.subscriptCount(), subscript);
        __next = null;
        return subscript;
    }
}
