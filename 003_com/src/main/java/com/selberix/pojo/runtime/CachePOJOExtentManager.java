package com.selberix.pojo.runtime;

import com.selberix.classes.Dictionary.ClassDefinition;
import com.selberix.objects.Id;
import com.selberix.objects.reflect.CacheClass;
import com.selberix.pojo.ExtentManager;

/**
 * Server class methods are invoked through the full database, resolved there by class name.
 */
public class CachePOJOExtentManager implements ExtentManager {

    private CacheObjectManager mManager;

    public CachePOJOExtentManager(CacheObjectManager manager) {
        mManager = manager;
    }

    public int populate(Class pojoClass, int n) throws Exception {
        CacheClass clz = findImplementation(pojoClass);
        // Populate is a class method, so the receiver is null. Its Integer result is returned as
        // the count.
        Object ret = clz.getMethod("Populate", null).invoke (null, new Object[] { new Integer(n) } );
        return ((Integer) ret).intValue();
    }

    public void deleteClassDefinition(Class pojoClass) throws Exception {
        CacheClass clz = mManager.findImplementation(pojoClass);
        String className = clz.getName();
        // The class definition is deleted by name through the full database.
        ClassDefinition.delete(mManager.getFullDatabase(),new Id(className));
    }

    public void killExtent(Class pojoClass) throws Exception {
        findImplementation(pojoClass).getMethod("%KillExtent", null).invoke(null, null);
    }

    public void rebuildIndices(Class pojoClass) throws Exception {
        findImplementation(pojoClass).getMethod("%BuildIndices", null).invoke(null, null);
    }

    private CacheClass findImplementation(Class pojoClass) throws Exception {
        CacheClass clz = mManager.findImplementation(pojoClass);
        return mManager.getFullDatabase().getCacheClass(clz.getName());
    }
}
