/*
 * Wraps a native subscript-and-value pair. Each getter asks native code for a handle derived from
 * __impl and returns it in a new wrapper, which should be cleaned up once no longer used.
 */
package com.selberix.mds.jni;

import com.selberix.mds.MDSSubscriptAndValue;
import com.selberix.mds.MDSValue;

/**
 * Wraps the native handle of a subscript and its node's value.
 */
public class MDSSubscriptAndValueJNI implements MDSSubscriptAndValue {
    private long __impl;

    // Constructor
    MDSSubscriptAndValueJNI(long impl) {
        __impl = impl;
    }

    private native long getSubscriptImpl(long impl);
    private native long getValueImpl(long impl);

    /**
     * The subscript is wrapped as MDSSubscriptJNI, while getValue uses MDSValueJNI.
     */
    public MDSValue getSubscript() {
        return new MDSSubscriptJNI(getSubscriptImpl(__impl));
    }

    public MDSValue getValue() {
        return new MDSValueJNI(getValueImpl(__impl));
    }
}
