package com.selberix.pojo.runtime.dynamic;

import com.selberix.classes.CacheRootObject;

import java.io.ObjectStreamException;
import java.util.HashMap;
import java.util.Map;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;

/**
 * Generates a dynamic proxy POJO for given static proxy.
 */
public class ProxyGenerator {
    
    /**
     * One generated subclass per POJO class, kept in a plain HashMap without locking.
     */
    private Map mEnhancedClasses;
    
    public ProxyGenerator() {
        mEnhancedClasses = new HashMap();
    }
    
    public Object getDynamicProxy(final Class type, final CacheRootObject staticProxy) throws IllegalAccessException,
            InstantiationException {
        Class enhanced = (Class) mEnhancedClasses.get(type);
        if (enhanced == null) {
            Enhancer e = new Enhancer();
            // Generated classes are cached in mEnhancedClasses instead.
            e.setUseCache(false);
            // Constructor calls are not intercepted, so newInstance cannot trigger a load before
            // the callback is set.
            e.setInterceptDuringConstruction(false);
            e.setCallbackType(MethodInterceptor.class);
            e.setSuperclass(type);
            // intercept recognises the methods of these interfaces by name.
            e.setInterfaces(new Class[] {WriteReplaceInterface.class, Shadow.class});
            enhanced = e.createClass();
            mEnhancedClasses.put(type, enhanced);
        }
        return Proxy.createDynamicProxy(staticProxy, enhanced);
    }
    
    public static interface WriteReplaceInterface {
        
        /**
         * Java specific serialization facility. Retrieves the real POJO out of the dynamic proxy.
         * 
         * @return The detached ordinary POJO.
         * @throws ObjectStreamException
         */
        public Object writeReplace() throws ObjectStreamException;
    }
}
