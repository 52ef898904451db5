/*
 * Implements XTDatabaseConnection by passing every call to native code in the lcbjni library, with
 * the long handle from connectImpl as the first argument. connect must run first, because every
 * other method reads __impl, which stays 0 until then. createNew and both openId overloads wrap
 * the handle the native side returns in a new LCBJNIDynamicObject.
 */
package com.selberix.lcbjni;

import com.selberix.extreme.XTDatabaseConnection;
import com.selberix.extreme.XTDynamicObject;
import com.selberix.extreme.XTException;

public class LCBJNIDatabaseConnection implements XTDatabaseConnection
{
    /**
     * Native connection handle. Only connect sets it, and disconnect leaves it unchanged, so it
     * keeps its old value afterwards.
     */
    private long __impl;

    static {
        // Runs once, when the class is first initialized, before any of the native methods below
        // can be bound.
        System.loadLibrary("lcbjni");
    }

    public void connect(String url, String user, String password)
            throws XTException {
        // A second call overwrites the stored handle and does not disconnect the first one.
        __impl = connectImpl(url, user, password);
    }

    public void disconnect() throws XTException {
        disconnectImpl(__impl);
    }

    public XTDynamicObject createNew(String className) throws XTException {
        // Each call builds a new wrapper object around the handle the native side returns.
        return new LCBJNIDynamicObject(createNewImpl(__impl, className));
    }

    public XTDynamicObject openId(String className, String id) throws XTException {
        return new LCBJNIDynamicObject(openIdImpl(__impl, className, id));
    }

    public XTDynamicObject openId(String className, String id, int concurrency, int timeout) throws XTException {
        return new LCBJNIDynamicObject(openIdImpl(__impl, className, id, concurrency, timeout));
    }

    public void buildIndices(String className) throws XTException {
        buildIndicesImpl(__impl, className);
    }

    public void startTransaction() throws XTException {
        startTransactionImpl(__impl);
    }

    public void commit() throws XTException {
        commitImpl(__impl);
    }

    public void rollback() throws XTException {
        rollbackImpl(__impl);
    }

    public int transactionLevel() throws XTException {
        return transactionLevelImpl(__impl);
    }

    /**
     * Has no body. Calling it still forces class initialization, which runs the static block that
     * loads the library.
     */
    public static void loadLibrary() {
    }

    private native long connectImpl(String url, String user, String password);
    private native void disconnectImpl(long connHdl);
    private native long createNewImpl(long conHdl, String className);
    private native long openIdImpl(long conHdl, String className, String id);
    private native long openIdImpl(long conHdl, String className, String id, int concurrency, int timeout);
    private native void buildIndicesImpl(long conHdl, String className);
    private native void startTransactionImpl(long conHdl);
    private native void commitImpl(long conHdl);
    private native void rollbackImpl(long conHdl);
    private native int transactionLevelImpl(long conHdl);
}
