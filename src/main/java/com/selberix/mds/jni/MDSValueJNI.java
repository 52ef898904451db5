/*
 * Reads a value through native code: each public method passes the handle __impl to its private
 * native counterpart and returns the result unchanged. Reading undefined data makes the getters
 * throw MDSUndefinedException.
 */
package com.selberix.mds.jni;

import com.selberix.mds.MDSException;
import com.selberix.mds.MDSUndefinedException;
import com.selberix.mds.MDSValue;

/**
 * Value backed by native code. Every call passes the native handle __impl, which subclasses
 * share.
 */
public class MDSValueJNI implements MDSValue {
    long __impl;

    // Constructor
    MDSValueJNI(long impl) {
        __impl = impl;
    }

    private native void cleanupImpl(long impl);
    private native int typeImpl(long impl);
    private native String getStringImpl(long impl) throws MDSUndefinedException;
    private native int getIntImpl(long impl) throws MDSUndefinedException;
    private native double getDoubleImpl(long impl) throws MDSUndefinedException;

    public int type() {
        return typeImpl(__impl);
    }

    /**
     * Type 0 means undefined, so a string (1), an integer (2) or a double (3) counts as defined.
     */
    public boolean defined() {
        return type() != 0;
    }

    public int getInt() throws MDSException {
        return getIntImpl(__impl);
    }

    public String getString() throws MDSException {
        return getStringImpl(__impl);
    }

    public double getDouble() throws MDSException {
        return getDoubleImpl(__impl);
    }

    /**
     * Hands the handle back to native code for release.
     */
    public void cleanup() {
        cleanupImpl(__impl);
    }
}
