/*
 * Runs extent-wide server operations for the classes behind POJOs: filling them with generated
 * data, deleting their extent or class definition, and rebuilding indices. Arguments may be a
 * CacheClass, a Java Class or a class name String; findCacheClass resolves the last two through
 * the owning CacheObjectManager and fetches the class again over its full connection. The
 * collection form of populate moved to the program's CachePOJOExtentManager.
 */
package com.privitec.runtime;

import com.selberix.objects.StatusCode;
import com.selberix.objects.reflect.CacheClass;
import com.privitec.ExtentManager;

public class CachePOJOExtentManager implements ExtentManager {

    private CacheObjectManager mManager;

    public CachePOJOExtentManager(CacheObjectManager m) {
        mManager = m;
    }

    public int populate(Object pojoOrCPO, int rowCount) throws Exception {
        CacheClass cls = findCacheClass(pojoOrCPO);
        // Populate is invoked as a class method (null target) with the row count, and its result
        // is read as an Integer.
        Integer res = (Integer)cls.getMethod("Populate", null).invoke(null, new Object[]{new Integer(rowCount)});
        return res.intValue();
    }

    /**
     * Delete represented class definition.
     *
     * @param pojoAsArgument     (various) Class|CacheClass|String
     */
    public void deleteClassDefinition(Object pojoAsArgument) throws Exception {
        // A CacheClass supplies its name directly; a Class or String is translated to the server
        // class name through the manager.
        String className = null;
        if (pojoAsArgument instanceof CacheClass) {
            className = ((CacheClass)pojoAsArgument).getName();
        } else if (pojoAsArgument instanceof Class) {
            className = mManager.findImplementationName((Class)pojoAsArgument);
        } else if (pojoAsArgument instanceof String) {
            className = mManager.findImplementationName((String)pojoAsArgument);
        } else {
            throw new IllegalArgumentException("Do not know how to infer Cache Class from "+
                                                pojoAsArgument.getClass().getName());
        }
        mManager.deleteClassDefinition(className);
    }

    public boolean killExtent(Object pojoOrCPO) throws Exception {
        CacheClass cls = findCacheClass(pojoOrCPO);
        // Returns false without touching the server for non-persistent classes and classes with no
        // superclass.
        if (!cls.isPersistent()) {
            return false;
        }
        CacheClass superClass = cls.getSuperclass();
        if (superClass == null) {
            return false;
        }
        String superClassName = superClass.getName();
        String methodName = null;
        // For example a superclass named "%Library.Persistent" starts with % and ends with
        // Persistent, so %KillExtent is called; a class extending another user persistent class
        // gets %DeleteExtent.
        if (superClassName.startsWith("%") && superClassName.endsWith("Persistent")) {
            // %Persistent class has interface method %KillExtent
            methodName = "%KillExtent";
        } else {
            // but %Persistent derived class has impl. method %DeleteExtent
            methodName = "%DeleteExtent";
        }
        Object status = cls.getMethod(methodName, null).invoke(null, null);
        // The returned status is handed to the full database's parseStatus before true is
        // returned.
        mManager.getFullDatabase().parseStatus((StatusCode)status);
        return true;
    }

    public void rebuildIndices(Class type) throws Exception {
        CacheClass cls = findImplementation(type);
        cls.getMethod("%BuildIndices", null).invoke(null, null);
    }

    private CacheClass findImplementation(Class cls) throws Exception {
        CacheClass canonicalCls = mManager.findImplementation(cls);
        // The class is fetched again by name over the full connection, so its methods are invoked
        // there.
        return mManager.getFullDatabase().getCacheClass(canonicalCls.getName());
    }


    private CacheClass findCacheClass(Object pojoOrCPO) throws Exception {
        if (pojoOrCPO instanceof CacheClass) {
            return (CacheClass)pojoOrCPO;
        } else if (pojoOrCPO instanceof Class) {
            return findImplementation((Class)pojoOrCPO);
        } else if (pojoOrCPO instanceof String) {
            CacheClass canonicalCls = mManager.findCacheClassForPOJO((String)pojoOrCPO);
            return mManager.getFullDatabase().getCacheClass(canonicalCls.getName());
        }
        throw new IllegalArgumentException("Do not know how to find Cache Class for an instance of: "+
                pojoOrCPO.getClass().getName());
    }
}
