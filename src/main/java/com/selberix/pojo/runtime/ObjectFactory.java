/*
 * Creates Pojo instances and the lists and maps filled while objects are loaded. newPOJO chooses
 * between a plain new instance and a lazy dynamic proxy, based on the fetch policy, whether the
 * object is serial, and whether its class demands eager fetching. The policy comes from a system
 * property at construction, with eager as the default. The ProxyGenerator is built only on the
 * first lazy request. The static helpers report whether an object is a proxy and which class lies
 * under it.
 */
package com.selberix.pojo.runtime;

import com.selberix.classes.CacheRootObject;
import com.selberix.classes.SerialObject;
import com.selberix.objects.CacheException;
import com.selberix.objects.reflect.CacheClass;
import com.selberix.pojo.ObjectManager;
import com.selberix.pojo.runtime.dynamic.Proxy;
import com.selberix.pojo.runtime.dynamic.ProxyGenerator;
import com.selberix.pojo.runtime.dynamic.Shadow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectFactory
{
    private int mPolicy;

    private ProxyGenerator mProxyGenerator;
    
    /**
     * isProxy answers false without consulting Proxy while this flag is false.
     */
    public static boolean dynamicProxyFactoryInitialized = false;
    
    public ObjectFactory()
    {
        determineDefaultPolicy();
        mProxyGenerator = null;
    }

    
    public Object newPOJO(Class cls, CacheClass cClass, CacheRootObject cObj, boolean fetchData)
        throws IllegalAccessException, InstantiationException, CacheException
    {
        // A lazy proxy is possible only when fetchData is true; with fetchData false a plain
        // instance is returned whatever the policy.
        boolean lazyAllowed = fetchData;

        // No proxies for serial objects
        if (cObj instanceof SerialObject)
            lazyAllowed = false;

        if (cClass.eagerFetchRequiredForPOJO())
            lazyAllowed = false;

        if (!lazyAllowed)
            return cls.newInstance();
        else
        {
            // A policy other than EAGER or LAZY, which setPolicy accepts unchecked, raises
            // IllegalStateException here.
            switch (mPolicy)
            {
            case ObjectManager.FETCH_POLICY_EAGER:
                return cls.newInstance();
            
            case ObjectManager.FETCH_POLICY_LAZY:
                return proxyGenerator().getDynamicProxy(cls, cObj);

            default:
                throw new IllegalStateException("Policy is undefined.");
            }
        }
    }
    
    
    /**
     * A class that cannot be instantiated, such as the List interface itself, falls back to a new
     * ArrayList.
     */
    public List newList(Class clz)
        throws IllegalAccessException
    {
        try
        {
            return (List)clz.newInstance();
        }
        catch (InstantiationException ex)
        {
            return new ArrayList();
        }
    }


    /**
     * Falls back to a new HashMap when clz cannot be instantiated, for example the Map interface.
     */
    public Map newMap(Class clz)
        throws IllegalAccessException
    {
        try
        {
            return (Map)clz.newInstance();
        }
        catch (InstantiationException ex)
        {
            return new HashMap();
        }
    }

    
    public static boolean isProxy(Object obj)
    {
        if (!dynamicProxyFactoryInitialized)
            return false;
        
        return Proxy.isProxy(obj);
    }
    
    public static Class getOriginalClass(Object obj)
    {
        if (isProxy(obj))
        {
            // For a proxy, the superclass of its runtime class is returned.
            return obj.getClass().getSuperclass();
        }

        return obj.getClass();
    }

    public static Class getOriginalClass(Class cls)
    {
        // This overload tests Shadow assignability directly, so it does not depend on
        // dynamicProxyFactoryInitialized.
        if (Shadow.class.isAssignableFrom(cls))
            return cls.getSuperclass();
        return cls;
    }
    
    protected int getPolicy()
    {
        return mPolicy;
    }

    /**
     * Returns the previous policy.
     */
    protected int setPolicy(int policy)
    {
        int ret = mPolicy;
        mPolicy = policy;
        return ret;
    }

    private final void determineDefaultPolicy()
    {
        // The property is matched case-insensitively, so "lazy" selects LAZY. A missing or
        // unrecognized value selects EAGER.
        String strPolicy = System.getProperty("com.selberix.pojo.fetch_policy");
        if ("EAGER".equalsIgnoreCase(strPolicy))
            mPolicy = ObjectManager.FETCH_POLICY_EAGER;
        else if ("LAZY".equalsIgnoreCase(strPolicy))
            mPolicy = ObjectManager.FETCH_POLICY_LAZY;
        else
            mPolicy = ObjectManager.FETCH_POLICY_EAGER;
    }

    private ProxyGenerator proxyGenerator()
    {
        if (mProxyGenerator == null)
            mProxyGenerator = new ProxyGenerator();
        return mProxyGenerator;
    }

}
