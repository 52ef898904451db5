package com.selberix.pojo.runtime;

import com.selberix.classes.Dictionary.ClassDefinition;
import com.selberix.objects.CacheException;
import com.selberix.objects.Id;
import com.selberix.objects.reflect.CacheClass;
import com.selberix.objects.reflect.CacheField;
import com.selberix.pojo.ExtentManager;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Server class methods are invoked through the full database, resolved there by class name. The
 * collection form of populate first gives each populatable class a weight from its populatable
 * field types, then calls Populate on each non-abstract class in ascending weight order with n
 * times its weight. The populatable field is loaded only there, and isPopulatable relies on it.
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

    public Map populate(Collection domainClasses, int n, int depth) throws Exception {
        return populate(domainClasses, n, depth, true); // invoke and collect statistics
    }

    /**
     * Populate classes.
     * @param domainClasses classes of persistable POJOs to populate
     * @param n base number of objects to populate, multiplied by the weight of each class
     * @param depth multiplier applied to the weights of referenced populatable classes
     * @param doPopulate if true the actual objects will be created in database
     * @return Map - In case doPopulate is specified as <code>true</code>: classes as keys and generated count as values.
     *               A special entry "TOTAL" will contain number of generated objects.
     *               Otherwise: classes as keys and count of objects to be generated as values.
     */
    public Map populate(Collection domainClasses, int n, int depth, boolean doPopulate) throws Exception {
        // map keeps weights of types populated.
        Map result = new HashMap(domainClasses.size());

        // The %Library.Populate class is looked up once and cached in the field for later calls.
        if (populatable == null) {
            populatable = mManager.getFullDatabase().getCacheClass("%Library.Populate");
        }

        for (Iterator iter = domainClasses.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            CacheClass cls = findImplementation((Class)obj);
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
            sortedSequence.put("TOTAL", new Integer(counter));
        }

        return sortedSequence;
    }

    /**
     *
     * @param depth  multiplier for the weights of referenced classes
     * @return       weight of populated in terms of field/item relationships
     * @throws CacheException
     */
    private Integer calculateWeight(CacheClass cls, Set path, Map result, int depth) throws CacheException {
        // The class is put on the path so a field type already on it is skipped, which stops
        // reference cycles. Weight is the sum of depth times each populatable field type's weight,
        // minimum 1. Example: A with two fields of type B, B having no populatable fields (weight
        // 1), depth 2: 2*1 + 2*1 = 4.
        path.add(cls);
        CacheField[] fields = cls.getFields();
        int filedWeightSum = 0;
        for (int i = 0; i < fields.length; i++) {
            CacheField fld = fields[i];
            CacheClass fldCls = fld.getType();
            if (path.contains(fldCls)) {
                continue;
            }
            if (!isPopulatable(fldCls)) {
                continue;
            }
            Integer fldClsWeight = (Integer)result.get(fldCls);
            if (fldClsWeight == null) {
                fldClsWeight = calculateWeight(fldCls, path, result, depth);
            }
            filedWeightSum = filedWeightSum + (depth * fldClsWeight.intValue());

        }
        // Leaving the path on return lets the same type be counted again along a sibling branch.
        path.remove(cls);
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

    private CacheClass findImplementation(Class pojoClass) throws Exception {
        CacheClass clz = mManager.findImplementation(pojoClass);
        return mManager.getFullDatabase().getCacheClass(clz.getName());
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
