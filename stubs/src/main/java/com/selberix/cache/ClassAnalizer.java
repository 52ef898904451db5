/*
 * Stand-in for the client library's ClassAnalizer (the library cannot be had): finds by
 * reflection the members of a Java class that map to properties. An access level is a
 * java.lang.reflect.Modifier bit and names the least visible members taken: PUBLIC takes public
 * members, PROTECTED public and protected ones, PRIVATE every member. Static, transient and
 * synthetic members are never taken. Results keep declaration order.
 */
package com.selberix.cache;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

public class ClassAnalizer {

    /**
     * The fields of pClass at pAccessLevel; with pInherited also those of its super classes.
     * pFilter is not used by the stand-in.
     */
    public static Set getPersistableFields(Class pClass, Object pFilter, int pAccessLevel, boolean pInherited) {
        Set result = new LinkedHashSet();
        for (Class cl = pClass; cl != null && cl != Object.class; cl = pInherited ? cl.getSuperclass() : null) {
            Field[] fields = cl.getDeclaredFields();
            for (int i = 0; i < fields.length; i++)
                if (isTaken(fields[i], pAccessLevel) && !Modifier.isTransient(fields[i].getModifiers()))
                    result.add(fields[i]);
        }
        return result;
    }

    /**
     * The getters getX() of pClass at pAccessLevel; unless pGetterOnly, only those with a setter
     * setX of the getter's type.
     */
    public static Set getGetSetPairs(Class pClass, int pAccessLevel, boolean pGetterOnly) {
        Set result = new LinkedHashSet();
        Method[] methods = pClass.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (!isTaken(m, pAccessLevel) || !m.getName().startsWith("get") || m.getName().length() == 3
                || m.getParameterTypes().length != 0 || m.getReturnType() == void.class)
                continue;
            if (!pGetterOnly) {
                try {
                    pClass.getDeclaredMethod("set" + m.getName().substring(3), new Class[] { m.getReturnType() });
                } catch (NoSuchMethodException e) {
                    continue;
                }
            }
            result.add(m);
        }
        return result;
    }

    /**
     * The classes that the methods of pClass at pAccessLevel take or return, arrays by their
     * element class; primitive types are left out.
     */
    public static Set getMethodDependentTypes(Class pClass, int pAccessLevel) {
        Set result = new LinkedHashSet();
        Method[] methods = pClass.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (!isTaken(methods[i], pAccessLevel))
                continue;
            Class[] params = methods[i].getParameterTypes();
            for (int j = -1; j < params.length; j++) {
                Class type = j < 0 ? methods[i].getReturnType() : params[j];
                while (type.isArray())
                    type = type.getComponentType();
                if (!type.isPrimitive())
                    result.add(type);
            }
        }
        return result;
    }

    private static boolean isTaken(Member pMember, int pAccessLevel) {
        int mod = pMember.getModifiers();
        if (Modifier.isStatic(mod) || pMember.isSynthetic())
            return false;
        if (pAccessLevel == Modifier.PUBLIC)
            return Modifier.isPublic(mod);
        if (pAccessLevel == Modifier.PROTECTED)
            return Modifier.isPublic(mod) || Modifier.isProtected(mod);
        return true;
    }
}
