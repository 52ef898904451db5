/*
 * Declares a reference to one node of a global. setName picks the global, the subscript methods
 * build the path beneath it, and the value, traversal and lock methods act on the node that the
 * name and path select. The boolean constants name the flag arguments of acquireLock and
 * releaseLock. Callers are told to call cleanup once a reference is no longer in use.
 */
package com.selberix.mds;

/** This interface exposes the functionality of the MDS (multidimensional storage) mechanism
 *  used with the Caché database.
 */
public interface MDSNodeReference extends Cloneable {

    /**
     * Pass one of these as the shared argument of acquireLock or releaseLock: true asks for a
     * shared lock, false for an exclusive one.
     */
    public static final boolean SHARED_LOCK = true;
    public static final boolean EXCLUSIVE_LOCK = false;
    /**
     * Values for the increment argument of acquireLock.
     */
    public static final boolean LOCK_INCREMENTALLY = true;
    public static final boolean LOCK_NON_INCREMENTALLY = false;
    /**
     * Values for the immediate argument of releaseLock.
     */
    public static final boolean RELEASE_IMMEDIATELY = true;
    public static final boolean RELEASE_AT_TRANSACTION_END = false;
    
    public void setName(String name) throws MDSException;
    public MDSValue get();
    public int getInt() throws MDSException;
    public int getInt(int defaultValue) throws MDSException;
    public double getDouble() throws MDSException;
    public double getDouble(double defaultVal) throws MDSException;
    public String getString() throws MDSException;
    public String getString(String defaultVal) throws MDSException;
    public void set(int value) throws MDSException;
    public void set(double value) throws MDSException;
    public void set(String value) throws MDSException;
    public void kill() throws MDSException;
    public void killNode() throws MDSException;
    public int increment() throws MDSException;
    public int increment(int incrementSize) throws MDSException;
    public int data() throws MDSException;
    // Subscript handling
    public void addSubscript(int subscript);
    public void addSubscript(double subscript);
    public void addSubscript(String subscript);
    /**
     * Replaces a subscript at a given position, whereas the addSubscript overloads take no
     * position.
     */
    public void setSubscript(int subscriptIndex, int subscript)
            throws MDSException;
    public void setSubscript(int subscriptIndex, double subscript)
            throws MDSException;
    public void setSubscript(int subscriptIndex, String subscript)
            throws MDSException;
    public int getIntSubscript(int subscriptIndex) throws MDSException;
    public double getDoubleSubscript(int subscriptIndex) throws MDSException;
    public String getStringSubscript(int subscriptIndex) throws MDSException;
    public int subscriptType(int subscriptIndex) throws MDSException;
    public int subscriptCount();
    public void setSubscriptCount(int subscriptCount) throws MDSException;
    public String nextSubscript() throws MDSException;
    public String previousSubscript() throws MDSException;
    public MDSSubscriptAndValue nextSubscriptAndValue() throws MDSException;
    public MDSSubscriptAndValue previousSubscriptAndValue()
            throws MDSException;
    public MDSIterator iterator();
    // Lock handling
    public void acquireLock(boolean shared, boolean increment)
            throws MDSException, MDSLockException;
    /**
     * Same as the two-flag form, with an added timeout argument.
     */
    public void acquireLock(boolean shared, boolean increment, int timeout)
            throws MDSException, MDSLockException;
    public void releaseLock(boolean shared, boolean immediate)
            throws MDSException;
    /**
     * Declared public here so callers can copy a reference through the interface type, because
     * Object.clone is protected.
     */
    public Object clone() throws CloneNotSupportedException;
    /** To be called whenever a MDSNodeReference is no longer in use. */
    public void cleanup();
}
