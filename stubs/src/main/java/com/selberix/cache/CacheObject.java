/*
 * Stand-in for the client library's low-level handle of a server object (the library cannot be
 * had), here the server's object itself: a registered object of a class of ServerClass in a
 * session (SysDatabase), with its handle (oref) and its property values by name. The stand-in
 * class of each class runs its instance methods (invoke). A method that returns a status returns
 * OK, or "0" and the error's message (SysDatabase.parseStatus). The metadata classes only name the
 * type.
 */
package com.selberix.cache;

import java.util.HashMap;
import java.util.Map;

import com.selberix.classes.ObjectHandle;
import com.selberix.objects.CacheException;
import com.selberix.objects.reflect.CacheClass;

public class CacheObject {

    /** The status of success. */
    protected static final String OK = "1";

    protected SysDatabase mDatabase;
    protected ServerClass mClass;
    private int mOref;
    private Map<String, Object> mValues = new HashMap<String, Object>();

    public CacheObject(SysDatabase pDatabase, ServerClass pClass) {
        mDatabase = pDatabase;
        mClass = pClass;
        mOref = pDatabase.register(this);
    }

    /**
     * The failed status of message pText.
     */
    protected static String error(String pText) {
        return "0 " + pText;
    }

    public SysDatabase getDatabase() {
        return mDatabase;
    }

    public CacheClass getCacheClass() {
        return mClass;
    }

    public int getOref() {
        return mOref;
    }

    protected Object get(String pName) {
        return mValues.get(pName);
    }

    protected void set(String pName, Object pValue) {
        mValues.put(pName, pValue);
    }

    /**
     * The value of property pName; its numbers and whether it holds an object are not used.
     */
    public Dataholder getProperty(int pII, int pJJ, int pObject, String pName) throws CacheException {
        mClass.property(pName);
        return holder(get(pName));
    }

    public void setProperty(int pII, int pJJ, int pKK, int pObject, String pName, Dataholder pValue) throws CacheException {
        mClass.property(pName);
        set(pName, value(pValue));
    }

    /**
     * Runs instance method pName with pArgs; returns its result. pResultType is not used.
     */
    public Dataholder runInstanceMethod(String pName, Dataholder[] pArgs, int pResultType) throws CacheException {
        return runInstanceMethod(pName, new int[0], pArgs, pResultType)[0];
    }

    /**
     * Runs instance method pName with pArgs, of which those at the positions pByRef (from 1) are
     * passed by reference; returns its result, then the values those arguments have after it.
     */
    public Dataholder[] runInstanceMethod(String pName, int[] pByRef, Dataholder[] pArgs, int pResultType) throws CacheException {
        mClass.checkMethod(pName, pArgs.length, false);
        Object[] args = new Object[pArgs.length];
        for (int i = 0; i < args.length; i++)
            args[i] = value(pArgs[i]);
        Dataholder[] results = new Dataholder[pByRef.length + 1];
        results[0] = holder(invoke(pName, args));
        for (int i = 0; i < pByRef.length; i++)
            results[i + 1] = holder(args[pByRef[i] - 1]);
        return results;
    }

    /**
     * Runs instance method pName of the object's class with pArgs, which it may change.
     */
    protected Object invoke(String pName, Object[] pArgs) throws CacheException {
        throw new CacheException("The stand-in does not run method " + pName + " of class " + mClass.getName());
    }

    /**
     * A new Java proxy of the object.
     */
    public Object newJavaInstance() throws CacheException {
        return mClass.newJavaInstance(this);
    }

    /**
     * The value that pArg holds; an object given by its proxy or its oref is the object.
     */
    private Object value(Dataholder pArg) throws CacheException {
        Object value = pArg == null ? null : pArg.getValue();
        if (value instanceof ObjectHandle)
            value = Integer.valueOf(((ObjectHandle) value).getOref());
        if (pArg != null && pArg.getType() == Dataholder.OBJECT && value instanceof Integer)
            return mDatabase.cacheObject(((Integer) value).intValue());
        return value;
    }

    private static Dataholder holder(Object pValue) {
        return new Dataholder(pValue instanceof CacheObject ? Dataholder.OBJECT : 0, pValue);
    }
}
