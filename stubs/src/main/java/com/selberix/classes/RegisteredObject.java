/*
 * Stand-in for the client library's base of the proxies of registered server objects (the library
 * cannot be had): a proxy works through its server object mInternal. The checks compare a proxy
 * class with the server's information of its class (ServerClass): its fields ii_, jj_ and kk_ of
 * each property, and a method for each server method (sys_ and the name without % for a name
 * with %), static with the Database first for a class method, the one of most parameters taking
 * all the server method's arguments.
 */
package com.selberix.classes;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;

import com.selberix.cache.CacheObject;
import com.selberix.cache.ServerClass;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;

public abstract class RegisteredObject {

    protected CacheObject mInternal;

    public RegisteredObject(CacheObject pInternal) {
        mInternal = pInternal;
    }

    public Database getDatabase() {
        return mInternal.getDatabase();
    }

    /**
     * Fails unless property pProperty of class pClassName has the numbers pII, pJJ and pKK.
     */
    protected static void checkZobjValid(Database pDatabase, String pClassName, String pProperty, int pII, int pJJ, int pKK)
        throws CacheException {
        int[] numbers = ServerClass.forName(pClassName).property(pProperty);
        if (numbers[0] != pII || numbers[1] != pJJ || numbers[2] != pKK)
            throw new CacheException("Property " + pProperty + " of class " + pClassName + " has the numbers " + numbers[0]
                + ", " + numbers[1] + ", " + numbers[2] + ", the proxy " + pII + ", " + pJJ + ", " + pKK);
    }

    protected static void checkAllFieldsValid(Database pDatabase, String pClassName, Class pProxy) throws CacheException {
        for (Iterator<String> it = ServerClass.forName(pClassName).properties().keySet().iterator(); it.hasNext();) {
            String name = it.next();
            checkZobjValid(pDatabase, pClassName, name, number(pProxy, "ii_" + name), number(pProxy, "jj_" + name),
                number(pProxy, "kk_" + name));
        }
    }

    private static int number(Class pProxy, String pField) throws CacheException {
        try {
            Field field = pProxy.getDeclaredField(pField);
            field.setAccessible(true);
            return field.getInt(null);
        } catch (ReflectiveOperationException ex) {
            throw new CacheException(ex, "Proxy " + pProxy.getName() + " has no field " + pField);
        }
    }

    protected static void checkAllMethods(Database pDatabase, String pClassName, Class pProxy) throws CacheException {
        Method[] methods = pProxy.getDeclaredMethods();
        for (Iterator<Map.Entry<String, Integer>> it = ServerClass.forName(pClassName).methods().entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Integer> entry = it.next();
            String name = entry.getKey().startsWith("%") ? "sys_" + entry.getKey().substring(1) : entry.getKey();
            boolean classMethod = entry.getValue().intValue() < 0;
            int args = classMethod ? -1 - entry.getValue().intValue() : entry.getValue().intValue();
            int most = -1;
            for (int i = 0; i < methods.length; i++) {
                if (!methods[i].getName().equals(name))
                    continue;
                int params = methods[i].getParameterTypes().length - (classMethod ? 1 : 0);
                if (Modifier.isStatic(methods[i].getModifiers()) != classMethod || params > args)
                    throw new CacheException("Method " + name + " of proxy " + pProxy.getName() + " does not match "
                        + entry.getKey() + " of class " + pClassName);
                most = Math.max(most, params);
            }
            if (most != args)
                throw new CacheException("Proxy " + pProxy.getName() + " has no method " + name + " of " + args + " arguments");
        }
    }
}
