/*
 * Implements the node reference by holding a native handle and forwarding nearly every operation
 * to a JNI method that takes that handle as its first argument. Some calls return plain values,
 * while others return further native handles that get wrapped in MDSValueJNI,
 * MDSSubscriptAndValueJNI or MDSQueryJNI. The only state kept in Java is the subscript count. The
 * add, set and truncate methods update it, and the subscript methods check indexes against it
 * before any native call. Lock methods translate boolean options into a bit mask for the native
 * lock call.
 */
package com.selberix.mds.jni;

import com.selberix.mds.MDSException;
import com.selberix.mds.MDSIterator;
import com.selberix.mds.MDSLockException;
import com.selberix.mds.MDSSubscriptAndValue;
import com.selberix.mds.MDSUndefinedException;
import com.selberix.mds.MDSValue;
import com.selberix.mds.internal.MDSNodeReferenceInternal;
import com.selberix.mds.internal.MDSQuery;

public class MDSNodeReferenceJNI implements MDSNodeReferenceInternal {
    // Class methods
    
    /**
     * Initialize native wrapper class support
     */
    private static native void initWrapperClasses();
 
    /**
     * Set default tuple delimiter
     * @param delimeter
     */
    public static native void setDefaultTupleDelimiter(String delimeter);
    /**
     * Set default field delimiter
     * @param delimeter
     */
    public static native void setDefaultFieldDelimiter(char delimeter);
    /**
     * Set default collection delimiter
     * @param delimeter
     */
    public static native void setDefaultCollectionDelimiter(char delimeter);
    
    // Initializer
    static {
        // Runs once when the class is initialized, so it precedes the first constructor's native
        // call.
        initWrapperClasses();
    }
    
    // Constants
    private static final int CACHE_LOCK_INCREMENTAL = 1;
    /**
     * Lock option bits OR-ed into one flags value: shared and incremental for acquiring, shared
     * and immediate release for releasing.
     */
    private static final int CACHE_LOCK_SHARED = 2;
    private static final int CACHE_LOCK_IMMEDIATE_RELEASE = 4;
    /**
     * Range size that the one-argument setECPMode passes to native code.
     */
    private static final int defaultECPModeRangeSize = 1000000;
    
    // Private variables    
    private long __impl;
    /**
     * Java-side count of subscripts on this reference. Only addSubscript, an appending
     * setSubscript and a shrinking setSubscriptCount change it; kill, traversal and the other
     * natives leave it alone.
     */
    private int __subscriptCount;
    /**
     * Timeout used by acquireLock when the caller gives none; static, so every instance shares it.
     */
    private static int __defaultLockTimeout = 10;

    
    // Constructors
    public MDSNodeReferenceJNI() {
        // No Java code in this class assigns __impl; the count starts at zero with no subscripts
        // added.
        initImpl();
        __subscriptCount = 0;
    }
    public MDSNodeReferenceJNI(String globalName) {
        initImpl(globalName);
        __subscriptCount = 0;

    }

    // Methods from the interface
    public void setName(String globalName) throws MDSException {
        setNameImpl(__impl, globalName);
    }
    
    /**
     * Wraps the handle returned by getImpl in a new MDSValueJNI instead of converting the value,
     * and declares no checked exception.
     */
    public MDSValue get() {

        return new MDSValueJNI(getImpl(__impl));  
    }
    
    public int getInt() throws MDSException {
        return getIntImpl(__impl);        
    }
    
    /**
     * Only MDSUndefinedException becomes defaultValue; any other exception from the native call
     * propagates. The double and string overloads follow the same pattern.
     */
    public int getInt(int defaultValue) throws MDSException {
        try {
            return getIntImpl(__impl);            
        }
        catch (MDSUndefinedException ex) {
            return defaultValue; 
        }
    }
    
    public double getDouble() throws MDSException {
        return getDoubleImpl(__impl);
    }
    
    public double getDouble(double defaultValue) throws MDSException {
        try {
            return getDoubleImpl(__impl);
        }
        catch (MDSUndefinedException ex) {
            return defaultValue;
        }
    }
    
    public String getString() throws MDSException {
        return getStringImpl(__impl);        
    }
    
    public String getString(String defaultValue) throws MDSException {
        try {
            return getStringImpl(__impl);
        }
        catch (MDSUndefinedException ex) { 
            return defaultValue;
        }        
    }
    
    public void set(int value) throws MDSException {
        setIntImpl(__impl, value);       
    }
    
    public void set(double value) throws MDSException {
        setDoubleImpl(__impl, value);
    }
    
    public void set(String value) throws MDSException {
        setStringImpl(__impl, value);
    }

    public void kill() throws MDSException {
        killImpl(__impl);
    }
    
    public void killNode() throws MDSException {
        killNodeImpl(__impl);
    }
    
    public int increment() throws MDSException {
        return incrementImpl(__impl);
    }
    
    public int increment(int inc) throws MDSException {
        return incrementImpl(__impl, inc);        
    }
    
    public int data() throws MDSException {
        return dataImpl(__impl);
    }
        
    /**
     * Each add overload appends natively, then bumps the count so later index checks accept the
     * new position.
     */
    public void addSubscript(int subscript) {
        addSubscriptImpl(__impl, subscript);
        ++__subscriptCount;
    }
    
    public void addSubscript(double subscript) {
        addSubscriptImpl(__impl, subscript);
        ++__subscriptCount;        
    }
    
    public void addSubscript(String subscript) {
        addSubscriptImpl(__impl, subscript);
        ++__subscriptCount;                
    }        
    
    /**
     * An index up to count + 1 is passed on, and exactly count + 1 appends and raises the count.
     * With 2 subscripts, index 2 replaces, index 3 appends and makes the count 3, and index 4
     * throws without a native call.
     */
    public void setSubscript(int index, int subscript) throws MDSException {
        if (index <= __subscriptCount + 1) {
            setSubscriptImpl(__impl, index, subscript);
            if (index == __subscriptCount + 1) {
                ++__subscriptCount;
            }
        }
        else {
            throw new MDSException("Subscript number out of range");
        }
    }
    public void setSubscript(int index, double subscript) throws MDSException {
        if (index <= __subscriptCount + 1) {
            setSubscriptImpl(__impl, index, subscript);
            if (index == __subscriptCount + 1) {
                ++__subscriptCount;
            }
        }
        else {
            throw new MDSException("Subscript number out of range");
        }
    }
    public void setSubscript(int index, String subscript) throws MDSException {
        if (index <= __subscriptCount + 1) {
            setSubscriptImpl(__impl, index, subscript);
            if (index == __subscriptCount + 1) {
                ++__subscriptCount;
            }
        }
        else {
            throw new MDSException("Subscript number out of range");
        }
    }
    
    /**
     * Rejects indexes above the current count before reading; with 2 subscripts, index 3 throws.
     * The double, string and type lookups apply the same check.
     */
    public int getIntSubscript(int index) throws MDSException {
        if (index > __subscriptCount) {
            throw new MDSException("Subscript number out of range");
        }
        return getIntSubscriptImpl(__impl, index);
    }
    
    public double getDoubleSubscript(int index) throws MDSException {
        if (index > __subscriptCount) {
            throw new MDSException("Subscript number out of range");
        }
        return getDoubleSubscriptImpl(__impl, index);        
    }
    
    public String getStringSubscript(int index) throws MDSException {
        if (index > __subscriptCount) {
            throw new MDSException("Subscript number out of range");
        }
        return getStringSubscriptImpl(__impl, index);
    }    

    public int subscriptType(int index) throws MDSException {
        if (index > __subscriptCount) {
            throw new MDSException("Subscript number out of range");
        }
        return subscriptTypeImpl(__impl, index);
    }
    
    public int subscriptCount() {
        return __subscriptCount;
    }
    
    /**
     * Only shrinking reaches native code. With 3 subscripts, cnt 1 truncates natively and sets the
     * count to 1, cnt 3 does nothing, and cnt 5 throws.
     */
    public void setSubscriptCount(int cnt) throws MDSException {
        if (cnt < __subscriptCount) {
            setSubscriptCountImpl(__impl, cnt);
            __subscriptCount = cnt;
        }
        else if (cnt < 0 || cnt > __subscriptCount) { // subscript count is invalid
            throw new MDSException("Subscript number out of range");
        }
        // else cnt == __subscriptCount; do nothing
    }
    
    public String nextSubscript() throws MDSException {
        return nextSubscriptImpl(__impl);
    }

    public String previousSubscript() throws MDSException {
        return previousSubscriptImpl(__impl);
    }
    
    /**
     * The native call returns a handle, which is wrapped in a new MDSSubscriptAndValueJNI; the
     * previous variant does the same.
     */
    public MDSSubscriptAndValue nextSubscriptAndValue() throws MDSException {
        return new MDSSubscriptAndValueJNI(nextSubscriptAndValueImpl(__impl));
    }
    
    public MDSSubscriptAndValue previousSubscriptAndValue() throws MDSException {
        return new MDSSubscriptAndValueJNI(previousSubscriptAndValueImpl(__impl));
    }
    
    /**
     * Passes this reference itself to a new MDSIterator on each call.
     */
    public MDSIterator iterator() {
        return new MDSIterator(this);        
    }
    
    /**
     * Builds the flags mask from the booleans: shared and incremental gives 2 | 1 = 3, and neither
     * gives 0. The static default timeout of 10 is used.
     */
    public void acquireLock(boolean shared, boolean incremental) throws MDSException, MDSLockException {
        int flags = 0;
        if (shared)
            flags |= CACHE_LOCK_SHARED;
        if (incremental)
            flags |= CACHE_LOCK_INCREMENTAL;        
        acquireLockImpl(__impl, flags, __defaultLockTimeout);
    }
    
    /**
     * Same mask as the overload above, with the caller's timeout passed through unchanged.
     */
    public void acquireLock(boolean shared, boolean incremental, int timeout) throws MDSException, MDSLockException {
        int flags = 0;
        if (shared)
            flags |= CACHE_LOCK_SHARED;
        if (incremental)
            flags |= CACHE_LOCK_INCREMENTAL;        
        acquireLockImpl(__impl, flags, timeout);
        
    }
    
    /**
     * Shared with immediate release gives 2 | 4 = 6; the incremental bit is never set when
     * releasing.
     */
    public void releaseLock(boolean shared, boolean immediateRelease) throws MDSException {
        int flags = 0;
        if (shared)
            flags |= CACHE_LOCK_SHARED;
        if (immediateRelease)
            flags |= CACHE_LOCK_IMMEDIATE_RELEASE;
        releaseLockImpl(__impl, flags);
        
    }

    /**
     * Does not call Object.clone. It builds a fresh instance through the no-arg constructor and
     * copies the subscript count so range checks match. It then has the new instance's native side
     * copy from this handle.
     */
    public Object clone() throws CloneNotSupportedException {
        MDSNodeReferenceJNI n = new MDSNodeReferenceJNI();
        n.__subscriptCount = __subscriptCount;
        n.cloneImpl(__impl);
        return n;
    }
    
    /**
     * Passes the handle to native cleanup; no Java field is reset afterwards.
     */
    public void cleanup() {
        cleanupImpl(__impl);
    }
    
    public long setNextSubNodeAsList(String globalref,char delim) throws MDSException {
        return setNextSubNodeAsListImpl(__impl,globalref,delim);	
    }

    public long setNextSubNodeAsList(String globalref) throws MDSException {
        return setNextSubNodeAsListImpl(__impl,globalref);
    }

    public long setNextSubNodeAsList(String[] values) throws MDSException {
        return setNextSubNodeAsListImpl(__impl,values);
    }

    public long setNextSubNodeAsList(Object value) throws MDSException {
        return setNextSubNodeAsListImpl(__impl,value);
    }

    // Stores each element as its own sub node; returns the result of the last one
    public long setNextSubNodeAsList(Object[] values) throws MDSException {
        // Starts at 0, so an empty array makes no native call and returns 0; a null array throws
        // NullPointerException at values.length.
        long result = 0L;
        for (int i = 0; i < values.length; i++) {
            result = setNextSubNodeAsListImpl(__impl,values[i]);
        }
        return result;
    }

    public String getDelimitedStringFromList(char delim) throws MDSException {
        return getDelimitedStringFromListImpl(__impl,delim);
    }

    public String getDelimitedStringFromList() throws MDSException {
        return getDelimitedStringFromListImpl(__impl);
    }

    public void setAsList(String input,char delim) {
        setAsListImpl(__impl,input,delim);	
    }

    public void setAsList(String input) throws MDSException {
        setAsListImpl(__impl,input);
    }

    public void setAsList(String[] input) {
        setAsListImpl(__impl,input);
    }

    public String[] getArrayFromList() throws MDSException {
        return getArrayFromListImpl(__impl);
    }

    public void setProjection(int[] fields) {
        setProjectionImpl(__impl,fields);
    }

    public void setFieldDelimiter(char delim) {
        setFieldDelimiterImpl(__impl,delim);
    }

    public long importFile(String fileName, String options) throws MDSException {
        return importFileImpl(__impl,fileName,options);
    }

    public long importFile(String fileName) throws MDSException {
        return importFileImpl(__impl,fileName);
    }

    public void setTypeInfo(int[] types) throws MDSException {
        setTypeInfoImpl(__impl,types);
    }

    public void setTypeInfo(int level, int[] types) throws MDSException {
        setTypeInfoImpl(__impl,level,types);
    }

    public void setFieldNames(String className, String[] names) throws MDSException {
        setFieldNamesImpl(__impl,className,names);
    }

    public void setFieldNames(int level, String className, String[] names) throws MDSException {
        setFieldNamesImpl(__impl,level,className,names);
    }

    public void setFieldNames(int level, String className, String propertyName, String[] names) throws MDSException {
        setFieldNamesImpl(__impl,level,className,propertyName,names);
    }

    public void setCollectionDelimiter(char delim) throws MDSException {
        setCollectionDelimiterImpl(__impl,delim);
    }

    public void setFilter(byte[] filter) throws MDSException {
        setFilterImpl(__impl,filter);
    }

    public void setArrayCardinality(int level, int cardinality) throws MDSException {
        setArrayCardinalityImpl(__impl,level,cardinality);
    }

    public void set(byte[] value) throws MDSException {
        setByteArrayImpl(__impl,value);
    }

    public byte[] getByteArray() throws MDSException {
        return getByteArrayImpl(__impl);
    }

    public MDSQuery createQuery() throws MDSException {
        // Wraps the handle from createQueryImpl in MDSQueryJNI, which forwards prepare, next and
        // cleanup with it.
        return new MDSQueryJNI(createQueryImpl(__impl));
    }

    public void useMachineNameSubscript(boolean use) {
        useMachineNameSubscriptImpl(__impl,use);
    }

    public void setECPMode(int mode) {
        // Same native call as the two-argument form, filling in the 1000000 range size.
        setECPModeImpl(__impl,mode,defaultECPModeRangeSize);
    }

    public void setECPMode(int mode, int rangeSize) {
        setECPModeImpl(__impl,mode,rangeSize);
    }

    // Native (JNI) methods
    native void initImpl();
    native void initImpl(String globalName);

    
    /**
     * Every native below takes the handle as its first argument. The long results of getImpl, the
     * subscript-and-value calls and createQueryImpl are handles that the methods above wrap.
     */
    native void setNameImpl(long impl, String globalName);
    native void cleanupImpl(long impl);
    
    native long getImpl(long impl);
    
    /**
     * These four declare MDSUndefinedException, which the defaulting getters catch.
     */
    native String getStringImpl(long impl) throws MDSUndefinedException;
    native int getIntImpl(long impl) throws MDSUndefinedException;
    native double getDoubleImpl(long impl) throws MDSUndefinedException;
    native byte[] getByteArrayImpl(long impl) throws MDSUndefinedException;
    
    native void setStringImpl(long impl, String str);
    native void setIntImpl(long impl, int i);
    native void setDoubleImpl(long impl, double d);
    native void setByteArrayImpl(long impl, byte[] b);

    native void addSubscriptImpl(long impl, int subscr);
    native void addSubscriptImpl(long impl, double subscr);
    native void addSubscriptImpl(long impl, String subscr);

    native void setSubscriptImpl(long impl, int index, int subscr);
    native void setSubscriptImpl(long impl, int index, double subscr);
    native void setSubscriptImpl(long impl, int index, String subscr);
    native void setSubscriptCountImpl(long impl, int cnt);
    native int getIntSubscriptImpl(long impl, int index);
    native double getDoubleSubscriptImpl(long impl, int index);
    native String getStringSubscriptImpl(long impl, int index);
    native int subscriptTypeImpl(long impl, int index);
    
    native void killImpl(long impl);
    native void killNodeImpl(long impl);
    native int incrementImpl(long impl);
    native int incrementImpl(long impl, int subscr);

    native String nextSubscriptImpl(long impl);
    native String previousSubscriptImpl(long impl);
    native long nextSubscriptAndValueImpl(long impl);
    native long previousSubscriptAndValueImpl(long impl);
    
    native int dataImpl(long impl);
    native void acquireLockImpl(long impl, int flags, int timeout);
    native void releaseLockImpl(long impl, int flags);

    /**
     * Called on the new instance, with the source instance's handle, from clone.
     */
    native void cloneImpl(long impl);
    
    native long setNextSubNodeAsListImpl(long impl, String globalref, char delim);
    native long setNextSubNodeAsListImpl(long impl, String globalref);
    native long setNextSubNodeAsListImpl(long impl, String[] values);
    native long setNextSubNodeAsListImpl(long impl, Object value);
    native long setNextSubNodeAsListImpl(long impl, Object[] values);
    native String getDelimitedStringFromListImpl(long impl, char delim);
    native String getDelimitedStringFromListImpl(long impl);
    native void setAsListImpl(long impl, String value, char delim);
    native void setAsListImpl(long impl, String value);
    native void setAsListImpl(long impl, String[] values);
    native String[] getArrayFromListImpl(long impl);
    native void setProjectionImpl(long impl, int[] fields);
    native void setFieldDelimiterImpl(long impl, char delim);
    native long importFileImpl(long impl, String fileName, String options);
    native long importFileImpl(long impl, String fileName);
    native void setTypeInfoImpl(long impl, int[] types);
    native void setTypeInfoImpl(long impl, int level, int[] types);
    native void setFieldNamesImpl(long impl, String className, String[] names);
    native void setFieldNamesImpl(long impl, int level, String className, String[] names);
    native void setFieldNamesImpl(long impl, int level, String className, String propertyName, String[] names);
    native void setCollectionDelimiterImpl(long impl, char delim);
    native void setFilterImpl(long impl, byte[] filter);
    native void setArrayCardinalityImpl(long impl, int level, int cardinality);
    native long createQueryImpl(long impl);
    /**
     * Private, unlike the other natives, so only useMachineNameSubscript and setECPMode reach
     * these two.
     */
    private native void useMachineNameSubscriptImpl(long impl, boolean use);
    private native void setECPModeImpl(long impl, int mode, int rangeSize);
}
