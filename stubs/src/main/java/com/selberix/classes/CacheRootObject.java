/*
 * Stand-in for the client library's base of all server object proxies (the library cannot be
 * had): an open object of a class of the namespace, holding its property values by property name,
 * and the copying between it and plain Java objects (detach, copyTo, attach, swizzleOneLevel)
 * through the runtime's DetachedObjectsManager, ObjectFactory and PojoOperations. A reference to a
 * persistent object that is not open yet is held as its Oid and opened on first use. The schema
 * builder maps a Java class that extends it by its static CACHE_CLASS_NAME.
 */
package com.selberix.classes;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.selberix.cache.SysDatabase;
import com.selberix.cache.metadata.CacheClassIntrospector;
import com.selberix.cache.metadata.CacheClassIntrospector.Property;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.selberix.objects.Oid;
import com.selberix.pojo.runtime.DetachedObjectsManager;
import com.selberix.pojo.runtime.ObjectFactory;
import com.selberix.pojo.runtime.PojoOperations;
import com.selberix.pojo.runtime.dynamic.Shadow;

public abstract class CacheRootObject {

    protected SysDatabase mDatabase;
    protected CacheClassIntrospector mClass;
    private Map<String, Object> mValues = new HashMap<String, Object>();
    private int mOref;

    protected CacheRootObject(SysDatabase pDatabase, CacheClassIntrospector pClass) {
        mDatabase = pDatabase;
        mClass = pClass;
        mOref = pDatabase.nextOref();
    }

    public Database getDatabase() {
        return mDatabase;
    }

    public CacheClassIntrospector getCacheClass() {
        return mClass;
    }

    /**
     * The object's handle in its database.
     */
    public int getOref() {
        return mOref;
    }

    /**
     * The property values as they are kept: a persistent object not opened yet is its Oid.
     */
    public Map<String, Object> values() {
        return mValues;
    }

    /**
     * The value of property pName; the persistent objects it refers to are opened (one that no
     * longer exists reads as null).
     */
    public Object get(String pName) throws CacheException {
        Object value = open(mValues.get(pName));
        mValues.put(pName, value);
        return value;
    }

    private Object open(Object pValue) throws CacheException {
        if (pValue instanceof Oid) {
            try {
                return mDatabase.openObject((Oid) pValue);
            } catch (CacheException ex) {
                return null;
            }
        }
        if (pValue instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Iterator it = ((List) pValue).iterator(); it.hasNext();)
                list.add(open(it.next()));
            return list;
        }
        if (pValue instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<Object, Object>();
            for (Iterator<Map.Entry> it = ((Map) pValue).entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = it.next();
                map.put(entry.getKey(), open(entry.getValue()));
            }
            return map;
        }
        return pValue;
    }

    /**
     * A new plain Java object of the class's Java class with this object's values; under the
     * lazy fetch policy, when pAllowProxy is set, a proxy that loads them on first use.
     */
    public Object detach(boolean pAllowProxy) throws Exception {
        return detach(pAllowProxy, new HashMap());
    }

    Object detach(boolean pAllowProxy, Map pDone) throws Exception {
        DetachedObjectsManager manager = mDatabase.getDetachedObjectsManager();
        Object pojo = manager.getObjectFactory().newPOJO(mClass.getJavaClass(), mClass, this, pAllowProxy);
        if (!ObjectFactory.isProxy(pojo)) {
            copyTo(pojo, pDone, pAllowProxy);
            return pojo;
        }
        pDone.put(this, pojo);
        if (this instanceof Persistent)
            manager.register((Persistent) this, pojo);
        return pojo;
    }

    /**
     * Copies the id and every property into pPojo, through its setters or else its fields. The
     * objects referred to become the plain Java objects registered for them, else new ones;
     * pDone maps the objects copied so far to theirs.
     */
    public void copyTo(Object pPojo, Map pDone, boolean pAllowProxy) throws Exception {
        DetachedObjectsManager manager = mDatabase.getDetachedObjectsManager();
        pDone.put(this, pPojo);
        if (this instanceof Persistent && ((Persistent) this).getId() != null) {
            PojoOperations.setPojoId(pPojo, ((Persistent) this).getId(), mClass, manager);
            manager.register((Persistent) this, pPojo);
        }
        Class cls = pPojo.getClass();
        for (Iterator<Property> it = mClass.properties().iterator(); it.hasNext();) {
            Property prop = it.next();
            Object value = get(prop.getName());
            Method setter = setter(cls, prop.getJavaName());
            if (setter != null) {
                Class type = setter.getParameterTypes()[0];
                value = toJava(value, type, setter.getGenericParameterTypes()[0], pDone, pAllowProxy);
                if (value != null || !type.isPrimitive())
                    setter.invoke(pPojo, value);
                continue;
            }
            Field field;
            try {
                field = PojoOperations.getPrivateField(cls, prop.getJavaName());
            } catch (NoSuchFieldException ex) {
                throw new CacheException("Neither accessor method nor field is found for property " + prop.getJavaName());
            }
            field.setAccessible(true);
            value = toJava(value, field.getType(), field.getGenericType(), pDone, pAllowProxy);
            if (value != null || !field.getType().isPrimitive())
                field.set(pPojo, value);
        }
    }

    private static Method setter(Class pClass, String pName) {
        Method[] methods = pClass.getMethods();
        for (int i = 0; i < methods.length; i++)
            if (methods[i].getName().equals("set" + pName) && methods[i].getParameterTypes().length == 1)
                return methods[i];
        return null;
    }

    private Object toJava(Object pValue, Class pType, Type pGeneric, Map pDone, boolean pAllowProxy) throws Exception {
        if (pValue == null)
            return null;
        if (pValue instanceof CacheRootObject)
            return pojo((CacheRootObject) pValue, pDone, pAllowProxy);
        ObjectFactory factory = mDatabase.getDetachedObjectsManager().getObjectFactory();
        if (pValue instanceof List) {
            List values = (List) pValue;
            if (pType.isArray()) {
                Object array = Array.newInstance(pType.getComponentType(), values.size());
                for (int i = 0; i < values.size(); i++)
                    Array.set(array, i, toJava(values.get(i), pType.getComponentType(), null, pDone, pAllowProxy));
                return array;
            }
            Class element = typeArgument(pGeneric, 0);
            List list = factory.newList(pType);
            for (Iterator it = values.iterator(); it.hasNext();)
                list.add(toJava(it.next(), element, element, pDone, pAllowProxy));
            return list;
        }
        if (pValue instanceof Map) {
            Class element = typeArgument(pGeneric, 1);
            Map map = factory.newMap(pType);
            for (Iterator<Map.Entry> it = ((Map) pValue).entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = it.next();
                map.put(entry.getKey(), toJava(entry.getValue(), element, element, pDone, pAllowProxy));
            }
            return map;
        }
        return convert(pValue, pType);
    }

    /**
     * The plain Java object for pObject: the one copied in this run, else the one registered for
     * it (copied again), else a new one.
     */
    private Object pojo(CacheRootObject pObject, Map pDone, boolean pAllowProxy) throws Exception {
        Object pojo = pDone.get(pObject);
        if (pojo != null)
            return pojo;
        if (pObject instanceof Persistent) {
            pojo = mDatabase.getDetachedObjectsManager().findPOJO(pObject, false);
            if (pojo != null) {
                pDone.put(pObject, pojo);
                if (!ObjectFactory.isProxy(pojo))
                    pObject.copyTo(pojo, pDone, pAllowProxy);
                return pojo;
            }
        }
        return pObject.detach(pAllowProxy, pDone);
    }

    private static Class typeArgument(Type pGeneric, int pIndex) {
        if (pGeneric instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) pGeneric).getActualTypeArguments();
            if (args.length > pIndex && args[pIndex] instanceof Class)
                return (Class) args[pIndex];
        }
        return Object.class;
    }

    /**
     * A server data value as a value of Java type pType.
     */
    private static Object convert(Object pValue, Class pType) {
        if (pType.isPrimitive())
            pType = Array.get(Array.newInstance(pType, 1), 0).getClass();
        if (pType.isInstance(pValue))
            return pValue;
        if (pValue instanceof Number) {
            Number n = (Number) pValue;
            if (pType == Integer.class)
                return Integer.valueOf(n.intValue());
            if (pType == Long.class)
                return Long.valueOf(n.longValue());
            if (pType == Short.class)
                return Short.valueOf(n.shortValue());
            if (pType == Byte.class)
                return Byte.valueOf(n.byteValue());
            if (pType == Character.class)
                return Character.valueOf((char) n.intValue());
            if (pType == Float.class)
                return Float.valueOf(n.floatValue());
            if (pType == Double.class)
                return Double.valueOf(n.doubleValue());
            if (pType == BigDecimal.class)
                return new BigDecimal(n.toString());
            if (pType == BigInteger.class)
                return BigInteger.valueOf(n.longValue());
        }
        if (pValue instanceof java.util.Date) {
            long time = ((java.util.Date) pValue).getTime();
            if (pType == java.sql.Date.class)
                return new java.sql.Date(time);
            if (pType == java.sql.Time.class)
                return new java.sql.Time(time);
            if (pType == java.sql.Timestamp.class)
                return new java.sql.Timestamp(time);
        }
        if (pType == String.class)
            return pValue.toString();
        return pValue;
    }

    /**
     * Takes every property's value from pPojo, through its getters or else its fields. A plain
     * Java object referred to becomes its persistent object (registered, found by its id or key,
     * else new, then attached when new or pDeep) or a new serial object; pDone maps the plain Java
     * objects attached so far to theirs.
     */
    void attach(Object pPojo, boolean pDeep, Map pDone) throws Exception {
        DetachedObjectsManager manager = mDatabase.getDetachedObjectsManager();
        pDone.put(pPojo, this);
        if (this instanceof Persistent)
            manager.register((Persistent) this, pPojo);
        for (Iterator<Property> it = mClass.properties().iterator(); it.hasNext();) {
            Property prop = it.next();
            Object value = PojoOperations.getValue(pPojo, prop.getJavaName(), manager);
            if (value == null || prop.getCollection() == null && !prop.isMany())
                value = toServer(value, prop, pDeep, pDone);
            else if ("array".equals(prop.getCollection())) {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                for (Iterator<Map.Entry> entries = ((Map) value).entrySet().iterator(); entries.hasNext();) {
                    Map.Entry entry = entries.next();
                    map.put(String.valueOf(entry.getKey()), toServer(entry.getValue(), prop, pDeep, pDone));
                }
                value = map;
            } else {
                Collection elements = value.getClass().isArray() ? PojoOperations.arrayToList(value) : (Collection) value;
                List<Object> list = new ArrayList<Object>();
                for (Iterator elems = elements.iterator(); elems.hasNext();)
                    list.add(toServer(elems.next(), prop, pDeep, pDone));
                value = list;
            }
            mValues.put(prop.getName(), value);
        }
    }

    private Object toServer(Object pValue, Property pProperty, boolean pDeep, Map pDone) throws Exception {
        if (pValue == null || pValue instanceof CacheRootObject)
            return pValue;
        if (!pProperty.isObject())
            return CacheClassIntrospector.normalize(pProperty.getTypeName(), pValue);
        CacheRootObject object = (CacheRootObject) pDone.get(pValue);
        if (object != null)
            return object;
        DetachedObjectsManager manager = mDatabase.getDetachedObjectsManager();
        Persistent proxy = pProperty.isPersistent() ? manager.findProxy(pValue, false) : null;
        if (proxy != null && !pDeep) {
            pDone.put(pValue, proxy);
            return proxy;
        }
        object = proxy != null ? proxy
            : (CacheRootObject) manager.findImplementation(ObjectFactory.getOriginalClass(pValue)).newInstance(null);
        object.attach(pValue, pDeep, pDone);
        return object;
    }

    /**
     * Loads the lazy proxies among the plain Java objects that pPojo refers to through this
     * object's properties.
     */
    public void swizzleOneLevel(Object pPojo) throws Exception {
        DetachedObjectsManager manager = mDatabase.getDetachedObjectsManager();
        for (Iterator<Property> it = mClass.properties().iterator(); it.hasNext();) {
            Property prop = it.next();
            if (!prop.isObject())
                continue;
            Object value = PojoOperations.getValue(pPojo, prop.getJavaName(), manager);
            Collection elements = value instanceof Map ? ((Map) value).values()
                : value instanceof Collection ? (Collection) value : java.util.Collections.singletonList(value);
            for (Iterator elems = elements.iterator(); elems.hasNext();) {
                Object elem = elems.next();
                if (elem != null && ObjectFactory.isProxy(elem))
                    ((Shadow) elem).shadowObject_fetchData();
            }
        }
    }
}
