package com.selberix.pojo.runtime.dynamic;

import com.selberix.classes.CacheRootObject;
import com.selberix.pojo.runtime.ObjectFactory;

import java.lang.reflect.Method;
import java.util.HashMap;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.Factory;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

/**
 * This class implements the dynamic proxy facility for the POJO classes.
 */
public class Proxy {
    
    
    static {
        // Loading this class is what marks the dynamic proxy factory as available to
        // ObjectFactory.
        ObjectFactory.dynamicProxyFactoryInitialized = true;
    }
    
    /**
     * Once true, every intercepted call goes straight to the superclass.
     */
    private boolean mLoaded;
    
    private CacheRootObject mStaticProxy;
    
    private Proxy(final CacheRootObject staticProxy) {
        mStaticProxy = staticProxy;
        mLoaded = false;
    }
    
    /**
     * Create dynamic proxy for the POJO.
     * 
     * @param staticProxy The static proxy that is attached to the POJO.
     * @param replicatedClass The POJO class.
     * @return The dynamic proxy POJO.
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public static Object createDynamicProxy(final CacheRootObject staticProxy, final Class replicatedClass)
            throws IllegalAccessException, InstantiationException {
        Proxy p = new Proxy(staticProxy);
        // replicatedClass must be a generated class implementing Factory; callback 0 is its only
        // MethodInterceptor slot.
        Object pojo = replicatedClass.newInstance();
        ((Factory) pojo).setCallback(0, p.getInterceptor());
        return pojo;
    }
    
    
    /**
     * Check whether given object is a dynamic proxy.
     * 
     * @param obj The object.
     * @return True, when the object is dynamic proxy POJO.
     */
    public static boolean isProxy(final Object obj) {
        // obj must not be null.
        return Enhancer.isEnhanced(obj.getClass());
    }
    
    
    private MethodInterceptor getInterceptor() {
        return new Interceptor();
    }
    
    
    private class Interceptor implements MethodInterceptor {
        
        /* (non-Javadoc)
         * @see net.sf.cglib.proxy.MethodInterceptor#intercept(java.lang.Object, java.lang.reflect.Method, java.lang.Object[], net.sf.cglib.proxy.MethodProxy)
         */
        public Object intercept(final Object pojo, final Method method, final Object[] args, final MethodProxy methodProxy)
                throws Throwable {
            // The no-argument hooks from Shadow and WriteReplaceInterface are handled here and
            // never reach the superclass.
            if (args.length == 0) {
                if ("writeReplace".equals(method.getName())) {
                    // Serialization writes the detached POJO instead of the proxy.
                    return realObject();
                }
                if ("swizzle".equals(method.getName())) {
                    swizzle(pojo);
                    return null;
                }
                if ("shadowObject_fetchData".equals(method.getName())) {
                    if (!isLoaded()) {
                        load(pojo);
                    }
                    return null;
                }
            }
            if (isLoaded()) {
                return methodProxy.invokeSuper(pojo, args);
            }
            // hashCode, equals, toString and finalize never trigger a load, so they still work
            // after the connection is closed.
            if (alwaysDispatchToSuper(method, args.length)) {
                return methodProxy.invokeSuper(pojo, args);
            }
            // The first other call needs an open connection to fetch the data.
            if (mStaticProxy.getDatabase().isLowLevelConnectionClosed()) {
                throw new IllegalStateException("Can not fetch data on shadow object when connection to " +
                        "database is closed.");
            }
            load(pojo);
            return methodProxy.invokeSuper(pojo, args);
        }
    }
    
    
    /**
     * Read under the lock that load holds, so another thread waits until the copy is done.
     */
    private synchronized boolean isLoaded() {
        return mLoaded;
    }
    
    
    private synchronized void load(final Object pojo) throws Exception {
        // The flag is set before copying, so calls made on the POJO during copyTo skip loading
        // again; a thread that waited for the lock finds it set and copies nothing. If copyTo
        // throws, the proxy stays marked loaded and is not retried.
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        mStaticProxy.copyTo(pojo, new HashMap(), true);
    }
    
    
    private Object realObject() throws Exception {
        return mStaticProxy.detach(false);
    }
    
    
    private void swizzle(final Object pojo) throws Exception {
        mStaticProxy.swizzleOneLevel(pojo);
    }
    
    
    private static boolean alwaysDispatchToSuper(final Method method, final int args) {
        if (args == 0) {
            String n = method.getName();
            if ("hashCode".equals(n)) {
                return true;
            }
            if ("finalize".equals(n)) {
                return true;
            }
            if ("toString".equals(n)) {
                return true;
            }
        } else if (args == 1) {
            if ("equals".equals(method.getName())) {
                return true;
            }
        }
        return false;
    }
}
