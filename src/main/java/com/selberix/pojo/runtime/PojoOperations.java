/*
 * Reflection helpers that read and write Pojo properties and Ids. getValue tries a get<Name>
 * getter cached by the DetachedObjectsManager, then a public field, then a declared field anywhere
 * up the class chain. getPojoId and idPlaceHolderAvailable look at the same three Id sources: the
 * Cache class's Id placeholder, a public getId(), and a rowId field. setPojoId writes through the
 * Member chosen by lookupPojoIdSetter, converting the Id to the setter's type. toId and
 * arrayToList are independent conversions.
 */
package com.selberix.pojo.runtime;

import com.selberix.objects.CacheException;
import com.selberix.objects.Id;
import com.selberix.objects.reflect.CacheClass;
import com.selberix.pojo.runtime.dynamic.Shadow;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PojoOperations
{
    private static final String DEFAULT_ROW_ID_FIELD = "rowId";
    
    /**
     * The getter name is "get" followed by variableName exactly as given, so "Name" finds getName,
     * while the field fallback uses variableName unchanged. If neither exists, "Id" gives null,
     * "_Version" gives the -1 version, and any other name raises CacheException.
     */
    public static Object getValue(Object pojo, String variableName, DetachedObjectsManager detachedManager)
        throws IllegalAccessException, InvocationTargetException, CacheException
    {
        try
        {
            Method m = getGetter(pojo, variableName, detachedManager);
            return m.invoke(pojo);
        }
        catch (NoSuchMethodException e)
        {
            // Look by field
            try
            {
                Field f = getField(pojo, variableName);
                f.setAccessible(true);
                return f.get(pojo);
            }
            catch (NoSuchFieldException ex)
            {
                if (variableName.equals("Id"))
                    return null;
                if (variableName.equals("_Version"))
                    return getConcurrencyControlVersion(pojo);
                throw new CacheException("Neither accessor method nor field is found for property "
                        + variableName);
            }
        }
    }



    /**
     * Always returns -1.
     */
    public static Long getConcurrencyControlVersion(Object pojo)
    {
        // Concurrency control is not implemented
        return new Long(-1);
    }

    public static void setConcurrencyControlVersion(Object pojo, Object cv)
    {
        // Concurrency control is not implemented
    }
    
    public static Method getGetter(Object pojo, String variableName, DetachedObjectsManager detachedManager)
        throws NoSuchMethodException
    {
        // Only a public no-argument getter is found, and its lookup is cached by the manager by
        // name.
        return detachedManager.getMethod(pojo.getClass(),
                                         "get"
                                             + variableName,
                                         new Class[0]);
    }

    /**
     * A public field, including an inherited one, is tried first; otherwise a field of any
     * visibility is searched from the class up through its superclasses.
     */
    public static Field getField(Object pojo, String variableName)
        throws NoSuchFieldException
    {
        Class cls = pojo.getClass();
        Field f;
        try
        {
            f = cls.getField(variableName);
        }
        catch (NoSuchFieldException e)
        {
            f = getPrivateField(cls, variableName);
        }
        return f;
    }

    public static Field getPrivateField(Class cls, String variableName)
        throws NoSuchFieldException 
    {
        Field f;
        try
        {
            f = cls.getDeclaredField(variableName);
        }
        catch (NoSuchFieldException e)
        {
            // The recursion climbs one superclass at a time and throws when the chain ends above
            // Object.
            cls = cls.getSuperclass();
            if (cls == null)
                throw e;

            f = getPrivateField(cls, variableName);
        }
        return f;
    }

    
    /**
     * Id sources in order: the class's Id placeholder field (a placeholder starting with "get"
     * names its getter, as in lookupPojoIdSetter), a public getId(), then a field named rowId.
     * Null means no source was found or the Id is unset.
     */
    public static Serializable getPojoId(Object pojo, CacheClass cc) throws CacheException
    {
        Class cls = pojo.getClass();
        
        String idPlaceholder = cc.getIdPlaceholder();
        // A placeholder that does not start with "get" is a field name and is read directly, e.g.
        // "myId". A "get" placeholder such as "getKey" must be a public method. Without a
        // placeholder, getId() is tried, then the rowId field.
        if (idPlaceholder != null && !idPlaceholder.startsWith("get"))
            return getPojoId(pojo, idPlaceholder);
        try
        {
            Method m = cls.getMethod(idPlaceholder != null ? idPlaceholder : "getId");
            return (Serializable)m.invoke(pojo);
        }
        catch (NoSuchMethodException e)
        {
            // When a "get" placeholder method is missing, a field named literally after the
            // placeholder is tried instead.
            return getPojoId(pojo, idPlaceholder != null ? idPlaceholder : DEFAULT_ROW_ID_FIELD);
        }
        catch (IllegalAccessException e)
        {
            throw new CacheException(e, "Class " + cls.getName()
                    + " does not allow access to internal Id.");
        }
        catch (InvocationTargetException e)
        {
            throw new CacheException(e.getTargetException());
        }
    }

    /**
     * The field is looked up in the Pojo's class and its superclasses. A proxy loads its data
     * first, so the field is not read before it is fetched.
     */
    private static Serializable getPojoId(Object pojo, String field) throws CacheException
    {
        Class cls = pojo.getClass();
        try
        {
            Field f = getPrivateField(cls, field);
            f.setAccessible(true);
            if (ObjectFactory.isProxy(pojo))
                ((Shadow)pojo).shadowObject_fetchData();
            return (Serializable)f.get(pojo);
        }
        catch (NoSuchFieldException e)
        {
            // field is absent
        }
        catch (IllegalAccessException e)
        {
            throw new CacheException(e, "Class " + cls.getName()
                    + " does not allow access to internal Id.");
        }
        return null;
    }
    
    /**
     * Checks the same sources that getPojoId reads: the placeholder, getId(), or a rowId field of
     * the class or a superclass.
     */
    public static boolean idPlaceHolderAvailable(Object pojo, CacheClass cc)
    {
        // A non-null placeholder counts as available even if the class has no member of that name.
        if (cc.getIdPlaceholder() != null)
            return true;

        Class cls = pojo.getClass();
        try
        {
            cls.getMethod("getId");
            return true;
        }
        catch (NoSuchMethodException ex)
        {
        }

        try
        {
            getPrivateField(cls, DEFAULT_ROW_ID_FIELD);
            return true;
        }
        catch (NoSuchFieldException ex)
        {
            return false;
        }
    }
    
    
    /**
     * An Integer uses the numeric Id constructor; any other non-Id value goes through toString, so
     * a Long 7 becomes Id("7").
     */
    public static Id toId(Object obj)
    {
        Id id;
        if (obj instanceof Id)
            id = (Id) obj;
        else if (obj instanceof String)
        {
            id = new Id((String) obj);
        }
        else if (obj instanceof Integer)
        {
            id = new Id(((Integer) obj).intValue());
        }
        else
        {
            id = new Id(obj.toString());
        }
        return id;
    }

    public static void setPojoId(Object pojo, Serializable id, CacheClass cc, DetachedObjectsManager manager) throws CacheException
    {
        // The manager caches the found setter per class, and a Pojo with no setter or field is
        // left unchanged.
        Member m = manager.getIdSetter(pojo.getClass(), cc);
        if (m == null)
            return; // we can not access Id anyway
        if (m instanceof Field)
            setPojoIdAsField(pojo, id, (Field)m);
        else
            setPojoIdAsMethod(pojo, id, (Method)m);
    }

    /**
     * For a "get" placeholder such as "getKey", the setter setKey taking the getter's return type
     * is looked for first, then a field named "getKey". Any other placeholder, or rowId when there
     * is none, is looked up as a field up the class chain.
     */
    public static Member lookupPojoIdSetter(Class cls, CacheClass cc)
    {
        Member member;
        
        String idPlaceholder = cc.getIdPlaceholder();
        if (idPlaceholder == null)
            idPlaceholder = PojoOperations.DEFAULT_ROW_ID_FIELD;

        if (idPlaceholder.startsWith("get"))
        {
            member = lookupPojoIdSetterMethod(cls, idPlaceholder);
            if (member == null)
                member = lookupPojoIdField(cls, idPlaceholder);
        }
        else
        {
            member = lookupPojoIdField(cls, idPlaceholder);
            if (member == null)
                member = lookupPojoIdField(cls, idPlaceholder);
        }
        
        return member;
    }

    // this tests for existence of the variable
    
    private static Field lookupPojoIdField(Class cls, String fieldName)
    {
        try
        {
            Field f = getPrivateField(cls, fieldName);
            f.setAccessible(true);
            return f;
        }
        catch (NoSuchFieldException e1)
        {
            // Id field does not exist
        }
        
        return null;
    }

    private static Method lookupPojoIdSetterMethod(Class cls, String getterName)
    {
        try
        {
            Method m = cls.getMethod(getterName);
            m.setAccessible(true);
            
            Class type = m.getReturnType();
            
            if (!getterName.startsWith("get"))
                return null;
            String methodName = "set" + getterName.substring(3);
            // The setter's parameter type must match the getter's return type exactly for
            // getMethod to find it.
            return   cls.getMethod(methodName, type);
        }
        catch (NoSuchMethodException e1)
        {}

        return null;
    }

    /**
     * A field whose type accepts a String receives id.toString(). For a primitive int or long
     * field, a non-Number id is parsed, e.g. Id("12") into a long becomes 12L.
     */
    private static boolean setPojoIdAsField(Object pojo, Serializable id, Field f) throws CacheException
    {
        Class fType = f.getType();
        try
        {
            if (fType.isAssignableFrom(String.class))
                id = id.toString();
            else if (isNumberField(fType))
            {
                if (!(id instanceof Number))
                {
                    if (   fType.equals(Integer.TYPE)
                        || fType.isAssignableFrom(Integer.class))
                        id = Integer.valueOf(id.toString());
                    else if (  fType.equals(Long.TYPE)
                             ||fType.isAssignableFrom(Long.class))
                        id = Long.valueOf(id.toString());
                }
            }

            f.set(pojo, id);
            return true;
        }
        catch (IllegalAccessException e)
        {
            throw new CacheException(e, "Insufficeint permissions to set Id in instance of " + pojo.getClass().getName());
        }
    }

    
    
    /**
     * True for primitive types and for Number or a supertype that Number can be assigned to.
     */
    private static boolean isNumberField(Class fType)
    {
        if (fType.isAssignableFrom(Number.class))
            return true;
        
        if (fType.isPrimitive())
            return true;
        
        return false;
    }

    public static List arrayToList(Object obj)
    {
        Class cls = obj.getClass();
        Class compType = cls.getComponentType();
        // Primitive elements are boxed into a new list. An object array is wrapped by
        // Arrays.asList, a fixed-size view backed by the array, so writes reach the array and add
        // or remove throw.
        if (compType.isPrimitive())
        {
            int length = Array.getLength(obj);
            List ret = new ArrayList(length);
            for (int i = 0; i < length; ++i)
                ret.add(Array.get(obj, i));
            return ret;
        }
        else
        {
            return Arrays.asList((Object[])obj);
        }
    }

    /**
     * The setter must take exactly one parameter. Parsing to Integer or Long (or int or long)
     * happens only when id is an Id; any other value is passed unchanged.
     */
    private static boolean setPojoIdAsMethod(Object pojo, Serializable id, Method m) throws CacheException
    {
        try
        {
            Class argType = m.getParameterTypes()[0];
            
            // A parameter type that accepts a String always gets id.toString(), whatever id is.
            if (argType.isAssignableFrom(String.class))
                id = id.toString();
            else if (id instanceof Id)
            {
                if (argType.equals(Integer.TYPE) || argType.isAssignableFrom(Integer.class))
                    id = Integer.valueOf(id.toString());
                else if (argType.equals(Long.TYPE) || argType.isAssignableFrom(Long.class))
                    id = Long.valueOf(id.toString());
            }

            m.invoke(pojo, id);
            return true;
        }
        catch (IllegalAccessException e)
        {
            throw new CacheException(e, "Insufficeint permissions to set Id in instance of " + pojo.getClass().getName());
        }
        catch (InvocationTargetException ex)
        {
            // The setter's own exception becomes the cause of the CacheException, not the
            // reflection wrapper.
            throw new CacheException(ex.getTargetException(), "Failed to set Id in instance of " + pojo.getClass().getName());
        }
    }
}
