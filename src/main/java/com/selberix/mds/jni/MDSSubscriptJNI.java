/*
 * Reads a subscript through the __impl handle inherited from MDSValueJNI. Its getters, type check
 * and cleanup each pass that handle to this class's own private natives.
 */
package com.selberix.mds.jni;

import com.selberix.mds.MDSException;
import com.selberix.mds.MDSUndefinedException;

public class MDSSubscriptJNI extends MDSValueJNI {
    
    // Constructor
    MDSSubscriptJNI(long impl) {
        super(impl);        
        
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
     * A type code of 0 counts as undefined; any other code counts as defined.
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

    public void cleanup() {
        cleanupImpl(__impl);
    }
}
