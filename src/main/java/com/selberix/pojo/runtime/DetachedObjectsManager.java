/*
 * Connects Pojo instances to their persistent proxies and caches reflection lookups for each Java
 * class. findProxy first asks the inherited in-memory registry and, unless told not to, falls back
 * to findProxyInDB. That method resolves the Cache class through findImplementation, then opens
 * the object either by the Pojo's Id or by the best candidate key that findPojoPrimaryKey builds.
 * A proxy opened by Id is registered, so the next lookup for that Pojo is answered from memory.
 * The method, Id-setter and loaded-class caches are plain HashMaps created on first use, and of
 * this class's methods only findProxy is synchronized.
 */
package com.selberix.pojo.runtime;

import com.selberix.cache.DetachedCacheManager;
import com.selberix.classes.Persistent;
import com.selberix.objects.CacheException;
import com.selberix.objects.CandidateKey;
import com.selberix.objects.Database;
import com.selberix.objects.Id;
import com.selberix.objects.reflect.CacheClass;
import com.selberix.objects.reflect.CacheField;
import com.selberix.objects.reflect.CandidateKeyInfo;
import com.selberix.objects.reflect.SQLColumn;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DetachedObjectsManager extends DetachedCacheManager
{
    /**
     * Maps each Java Class to its ClassMemebers holder; getClassMemebers creates the map on first
     * use.
     */
    private Map mClassMethodsMap;
    /**
     * Maps a class name to the loaded Class. It is keyed by name alone, so after the first load
     * the ClassLoader passed to classForName is not consulted for that name.
     */
    private Map mClasses;
    /**
     * Holds the fetch policy for this manager; getFetchPolicy and setFetchPolicy only delegate to
     * it.
     */
    private ObjectFactory mObjectFactory = new ObjectFactory();
    
    protected DetachedObjectsManager(Database db)
    {
        super(db);
    }

    /**
     * A profiling manager is returned when the system property com.selberix.profile.pojoCache is
     * "true"; its shutdown hook prints to standard output when the JVM exits.
     */
    public static DetachedObjectsManager createDetachedObjectsManager(Database db)
    {
        if (Boolean.getBoolean("com.selberix.profile.pojoCache"))
        {
            ProfilingDetachedObjectManager manager = new ProfilingDetachedObjectManager(db);
            // Each profiling manager created here adds its own shutdown hook, so every call while
            // the property is set registers one more hook.
            Runtime.getRuntime().addShutdownHook(manager.createHook(System.out));
            return manager;
        }
        return new DetachedObjectsManager(db);
    }

    protected int getFetchPolicy()
    {
        return mObjectFactory.getPolicy();
    }

    /**
     * Returns the previous policy; the value is stored without any range check here.
     */
    protected int setFetchPolicy(int policy)
    {
        return mObjectFactory.setPolicy(policy);
    }
    
    /**
     * Returns the proxy registered for the given Pojo. If none is registered in memory,
     * it is looked up in the database unless inMemoryOnly is set.
     * @param obj - the Pojo instance.
     * @param inMemoryOnly - if true, only the in-memory lookup is done.
     * @return Corresponding proxy, or null if not found.
     */
    public synchronized Persistent findProxy(Object obj, boolean inMemoryOnly)
        throws CacheException
    {
        Persistent proxy = findProxyInMemory(obj);
        if (proxy != null)
            return proxy;
        if (inMemoryOnly)
            return null;        

        return findProxyInDB(obj);
    }

    /**
     * The Pojo's Id is tried first; an object that its non-zero Id does not open is an error. The
     * best candidate key is used only when the class has no Id holder. A null result means the
     * object could not be matched.
     */
    private Persistent findProxyInDB(Object obj) throws CacheException
    {
        CacheClass cc;
        try
        {
            // A Pojo whose Cache class cannot be determined is treated as unmatched rather than as
            // an error.
            cc = findImplementation(obj.getClass());
        }
        catch (ClassNotFoundException ex)
        {
            return null;
        }
        Serializable id = PojoOperations.getPojoId(obj, cc);
        if (id != null)
        {
            Persistent proxy = null;
            try
            {
                // The Id is built from the string form of the Pojo's Id, so a Long 42 opens
                // Id("42").
                proxy =  ((Persistent)cc.openObject(new Id(id.toString())));
            }
            catch (CacheException ex)
            {
                // Only a numeric zero Id turns a failed open into null; a String "0" or any other
                // Id rethrows the exception.
                if (Number.class.isInstance(id) && (((Number)id).longValue() == 0))
                    return null; // id equals 0 for this pojo; this pojo is not persisted
                throw ex;
            }
            // Registering here is what lets findProxyInMemory answer the next call for this Pojo.
            if (proxy != null)
                register(proxy, obj);
            return proxy;
        }
        // A class that has an Id holder whose value is null skips the key path and falls through
        // to the final null.
        if (!PojoOperations.idPlaceHolderAvailable(obj, cc))
        {
            CandidateKey key;
	    try
	    {
                // Any failure while building the key reaches the caller as a CacheException; one
                // that already is a CacheException is rethrown as it is.
                key = findPojoPrimaryKey(obj, cc);
                if (key == null)
                    return null;
	    }
	    catch (Exception ex)
	    {
		if (ex instanceof CacheException)
		{
                    throw (CacheException)ex;
		}
		else
		{
                    throw new CacheException(ex);
		}
	    }
            // For the key parts {null, null}, allNull stays true and null is returned without a
            // database call; for {"A", null}, both allNull is false and nullSet is true, so the
            // open is attempted.
            String [] keys = key.toArray();
            boolean allNull = true;
            boolean nullSet = false;
            for (int i = 0; i < keys.length; ++i)
            {
                if (keys[i] != null)
                    allNull = false;
                else
                    nullSet = true;
            }
            if (allNull)
                return null;

            try
            {
                return (Persistent)cc.openByKey(key);
            }
            catch (CacheException e)
            {
                // Error code 5809 always yields null. Code 400 yields null only when some key part
                // was null: {"A", null} with 400 returns null, while {"A", "B"} with 400 rethrows.
                if (e.getCode() == 5809)
                    return null;

                if (nullSet && (e.getCode() == 400))
                    return null;

                throw e;
            }
        }
	
	return null;
    }

    /**
     * Each column of the best candidate key is read from the Pojo by its Java name through
     * getValue. A column whose field is persistent is replaced by the referenced object's Id, and
     * every part is stored as a string or null. The result is null when the class has no best
     * candidate key.
     */
    public CandidateKey findPojoPrimaryKey(Object obj, CacheClass cc) throws Exception {
        if (cc == null)
            cc = findImplementation(obj.getClass());
        CandidateKeyInfo cki = cc.getBestCandidateKey();
        if (cki == null)
            return null;
        CandidateKey key = cc.createBestCandidateKey();
        SQLColumn[] sqlFields = cki.getColumns();
        for (int i = 0; i < sqlFields.length; ++i) {
            CacheField cf = sqlFields[i].getField();
            Object value = PojoOperations.getValue(obj, cf.getJavaName(), this);
            if (    (value != null)
                 && (cf.isPersistent())   )
            {
                // Resolving the referenced object's class can throw ClassNotFoundException; a
                // referenced object with no Id leaves this key part null.
                value = PojoOperations.getPojoId(value, findImplementation(value.getClass()));
            }
            key.set(i, value == null ? null : value.toString());
        }

        return key;
    }
    
    /**
     * A static CACHE_CLASS_NAME field declared directly on the class is tried first; inherited
     * fields are not seen by getDeclaredField. Without that field, the class is looked up by its
     * Java name through findCacheClassForPOJO. Failures in either step end in a
     * ClassNotFoundException that carries a message and the cause.
     */
    public CacheClass findImplementation(Class cls)
    throws ClassNotFoundException
    {
	String logic = null;
	Exception ex = null;
	try
	{
	    Field cache_class_name_fld = 
		cls.getDeclaredField("CACHE_CLASS_NAME");
	    cache_class_name_fld.setAccessible(true);
	    // The field is read with a null instance, so it must be static.
	    logic = (String)cache_class_name_fld.get(null);
            return mDB.getCacheClass(logic);
	}
        catch (IllegalAccessException e)
        {
            logic = "Insufficient access priviliges to determine Cache Class for Java class "
                    + cls.getName();
            ex = e;
	}
        catch (NoSuchFieldException e)
        {
            try { return findCacheClassForPOJO(cls.getName()); }
            catch (CacheException | SQLException e1)
            {
                logic = "Can not determine Cache class that corresponds to Java " + "class: " + cls.getName();
                ex = e1;
            }
	}
        catch (CacheException e)
        {
            logic = "Can not determine Cache class that produced Java class: " + cls.getName();
            ex = e;
        }
        
        throw new ClassNotFoundException(logic, ex);

    }

    /**
     * The cache key is the method name alone. A later call with other params for the same name
     * returns the Method found first.
     */
    public Method getMethod(Class cls, String methodName, Class[] params)
        throws NoSuchMethodException
    {
        ClassMemebers cm = getClassMemebers(cls);
        if (cm.methods == null)
            cm.methods = new HashMap();
                    
        Method method = (Method)cm.methods.get(methodName);
        if (method == null)
        {
            method = cls.getMethod(methodName, params);
            cm.methods.put(methodName, method);
        }
        return method;
    }

    /**
     * A null lookup result is not stored, so a class with no Id setter is searched again on every
     * call. cc matters only until a setter has been found for the class.
     */
    public Member getIdSetter(Class cls, CacheClass cc)
    {
        ClassMemebers cm = getClassMemebers(cls);          
        if (cm.idSetter == null)
            cm.idSetter = PojoOperations.lookupPojoIdSetter(cls, cc);

        return cm.idSetter;
    }

    private ClassMemebers getClassMemebers(Class cls)
    {
        if (mClassMethodsMap == null)
            mClassMethodsMap = new HashMap();
                  
        ClassMemebers cm = (ClassMemebers)mClassMethodsMap.get(cls);
        if (cm == null)
        {
            cm = new ClassMemebers();
            mClassMethodsMap.put(cls, cm);
        }
        
        return cm;
    }

    
    
    public Class classForName(String cls, ClassLoader cl)
            throws ClassNotFoundException
    {
        if (mClasses == null)
            mClasses = new HashMap();

        Class clz = (Class)mClasses.get(cls);
        if (clz == null)
        {
            // The class is initialized when it is loaded, because true is passed.
            clz = Class.forName(cls, true, cl);
            mClasses.put(cls, clz);
        }

        return clz;
    }

    
    public ObjectFactory getObjectFactory()
    {
        return mObjectFactory;
    }
    
    
    /**
     * Holds the per-class reflection results that getMethod and getIdSetter fill lazily.
     */
    private static class ClassMemebers
    {
        public Map methods;
        public Map fields;
        public Member idSetter;
    }
}
