/*
 * Runs extent-wide server operations for the classes behind POJOs: filling them with generated
 * data, deleting their extent or class definition, and rebuilding indices. Arguments may be a
 * CacheClass, a Java Class or a class name String; findCacheClass resolves the last two through
 * the owning CacheObjectManager and fetches the class again over its full connection. The
 * collection form of populate first gives each populatable class a weight from its populatable
 * field types, then calls Populate on each non-abstract class in ascending weight order with n
 * times its weight. The populatable field is loaded only there, and isPopulatable relies on it.
 */
package com.privitec.runtime;

import com.selberix.objects.CacheException;
import com.selberix.objects.StatusCode;
import com.selberix.objects.reflect.CacheClass;
import com.selberix.objects.reflect.CacheField;
import com.privitec.ExtentManager;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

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
        String pojoName = null;
        if (pojoAsArgument instanceof CacheClass) {
            pojoName = ((CacheClass)pojoAsArgument).getName();
        } else if (pojoAsArgument instanceof Class) {
            pojoName = mManager.findImplementationName((Class)pojoAsArgument);
        } else if (pojoAsArgument instanceof String) {
            pojoName = mManager.findImplementationName((String)pojoAsArgument);
        } else {
            throw new IllegalArgumentException("Do not know how to infer Cache Class from "+
                                                pojoAsArgument.getClass().getName());
        }
        mManager.deleteClassDefinition(pojoName);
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


    public Map populate(Collection texts, int n, int depth) throws Exception {
        return populate(texts, n, depth, true); // invoke and collect statistics
    }

    /**
     * Populate classes.
     * @param texts instances of persistable POJO or their classes to populate
     * @param n base number of objects to populate, multiplied by the weight of each class
     * @param depth multiplier applied to the weights of referenced populatable classes
     * @param doPopulate if true the actual objects will be created in database
     * @return Map - In case doPopulate is specified as <code>true</code>: classes as keys and generated count as values.
     *               A special entry "TOTAL" will contain number of generated objects.
     *               Otherwise: classes as keys and count of objects to be generated as values.
     */
    public Map populate(Collection texts, int n, int depth, boolean doPopulate) throws Exception {
        // map keeps weights of types populated.
        Map result = new HashMap(texts.size());

        // The %Library.Populate class is looked up once and cached in the field for later calls.
        if (populatable == null) {
            populatable = mManager.findCacheClassForPOJO("%Library.Populate");
        }

        for (Iterator iter = texts.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            CacheClass cls = findCacheClass(obj);
            if (!isPopulatable(cls)) {
                continue;
            }
            // Each root starts with an empty path set, while result is shared, so weights found
            // for one root are reused when another reaches the same class.
            calculateWeight(cls, new HashSet(), result, depth);
        }
        // order the classes by their weight
        Comparator comp = new PopComp(result);
        // Both the set and the map use PopComp, so iteration runs lightest class first with ties
        // by name, and "TOTAL" sorts ahead of every class.
        Map sortedSequence = new TreeMap(comp);
        TreeSet s = new TreeSet(comp);
        s.addAll(result.keySet());
        int counter = 0; //how many generated
        for (Iterator iter = s.iterator(); iter.hasNext();) {
            CacheClass cls = (CacheClass)iter.next();
            if (cls.isAbstract()) {
                continue;
            }
            // For example n = 10 and a weight of 3 request 30 objects for that class.
            int toGen = n * ((Integer)result.get(cls)).intValue();
            if (doPopulate) {
                Object res = cls.getMethod("Populate", null).invoke(null, new Object[]{new Integer(toGen)});
                Integer intRes = (Integer)res;
                counter = counter + intRes.intValue();
                if (sortedSequence != null) {
                    sortedSequence.put(cls, res);
                }
            } else {
                sortedSequence.put(cls, new Integer(toGen));
            }
        }

        // "TOTAL" is added only when objects were actually generated, holding the sum of all
        // Populate results.
        if (doPopulate) {
            Integer totalCounter = new Integer(counter);
            sortedSequence.put("TOTAL", totalCounter);
        }

        return sortedSequence;
    }

    /**
     *
     * @param depth  multiplier for the weights of referenced classes
     * @return       weight of populated in terms of field/item relationships
     * @throws CacheException
     */
    private Integer calculateWeight(CacheClass cls, Set astrackPath, Map result, int depth) throws CacheException {
        // The class is put on the path so a field type already on it is skipped, which stops
        // reference cycles. Weight is the sum of depth times each populatable field type's weight,
        // minimum 1. Example: A with two fields of type B, B having no populatable fields (weight
        // 1), depth 2: 2*1 + 2*1 = 4.
        astrackPath.add(cls);
        CacheField[] fields = cls.getFields();
        int filedWeightSum = 0;
        for (int i = 0; i < fields.length; i++) {
            CacheField fld = fields[i];
            CacheClass fldCls = fld.getType();
            if (astrackPath.contains(fldCls)) {
                continue;
            }
            if (!isPopulatable(fldCls)) {
                continue;
            }
            Integer fldClsWeight = (Integer)result.get(fldCls);
            if (fldClsWeight == null) {
                fldClsWeight = calculateWeight(fldCls, astrackPath, result, depth);
            }
            filedWeightSum = filedWeightSum + (depth * fldClsWeight.intValue());

        }
        // Leaving the path on return lets the same type be counted again along a sibling branch.
        astrackPath.remove(cls);
        // A class with no populatable fields still gets weight 1, so n objects are requested for
        // it.
        if (filedWeightSum == 0) {
            filedWeightSum = 1;
        }
        // the weight is the number by which the requested
        // population count for this class is multiplied
        Integer myWeight = new Integer(filedWeightSum);
        result.put(cls, myWeight);
        return myWeight;
    }

    private CacheClass populatable;
    private boolean isPopulatable(CacheClass cls) throws CacheException {
        // Populatable means persistent and a subclass of the cached %Library.Populate class.
        return ((cls.isPersistent()) && (populatable.isAssignableFrom(cls)));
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

    /**
     * Orders classes by weight and then by name; "TOTAL" comes first.
     */
    private static class PopComp implements Comparator {
        private Map m;
        public PopComp(Map m) {
            this.m = m;
        }
        /**
         * Equal objects compare as 0 so the sorted set keeps one entry each. Classes order by
         * weight difference, then by toString when weights tie; any pair other than two classes or
         * "TOTAL" throws IllegalArgumentException.
         */
        public int compare(Object o1, Object o2) {
            if (o1.equals(o2)) {
                return 0; // fix sorted set property
            }
            if ("TOTAL".equals(o1)) {
                return -1;
            }
            if ("TOTAL".equals(o2)) {
                return 1;
            }
            if (o1 instanceof CacheClass && o2 instanceof CacheClass) {
                Integer i1 = (Integer)m.get(o1);
                Integer i2 = (Integer)m.get(o2);
                int groundRes = i1.intValue() - i2.intValue();
                if (groundRes == 0) {
                     groundRes = o1.toString().compareTo(o2.toString());
                }
                return groundRes;
            }
            throw new IllegalArgumentException();
        }// ~end compare
    }
}
