/*
 * Answers mapping questions about classes and members by asking an ordered array of Java2DBMapping
 * providers. The constructor puts a DefaultMappingProvider in the array and each
 * addMetadataProvider call pushes a new provider in front of it, so the default one always sits
 * last and later-added providers are asked first. Most queries return the first non-null, positive
 * or true answer, while parameter maps, index lists and interface lists are merged. Member objects
 * that are not reflection Members go to the one ClassMerger provider, whose index is cached in
 * mMerger. The tool also keeps recorded class-name mappings, a sorted set of excluded name
 * prefixes and an optional dependency set that is filled as classes are registered.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.cache.ClassAnalizer;
import com.selberix.objects.reflect.CacheIndexInfo;
import com.selberix.objects.reflect.CacheRelationshipInfo;
import com.selberix.objects.reflect.TypeModifiers;

import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class DefaultMappingTool implements MappingToolInterface, TypeModifiers {

    /**
     * Builds the default provider through the no-arg constructor, then keeps the given set so
     * registerDependency can add each class that is not excluded.
     */
    public DefaultMappingTool(Set dependencies) {
        this();
        mDependencies = dependencies;
    }

    /**
     * Starts with exactly one provider, a DefaultMappingProvider bound back to this tool; the
     * setDefault methods below rely on it staying at the last index.
     */
    public DefaultMappingTool() {
        mMappingProviders = new Java2DBMapping[1];
        mMappingProviders[0] = new DefaultMappingProvider(this);
    }

    /**
     * Replaces the dependency set; passing null stops registerDependency from recording classes.
     */
    public void setDependecies(Set dependencies) {
        mDependencies = dependencies;
    }

    /**
     * The old array is copied shifted by one so the new provider takes index 0 and is asked before
     * all earlier ones; e.g. starting from [Default], adding A and then B gives [B, A, Default].
     */
    public void addMetadataProvider(Java2DBMapping mapping) {
        Java2DBMapping[] old = mMappingProviders;
        int size = old.length;
        mMappingProviders = new Java2DBMapping[size+1];
        mMappingProviders[0] = mapping;
        System.arraycopy(old, 0, mMappingProviders, 1, size);
        // Every index has moved, so the merger is looked up again.
        mMerger = -1;
    }

    /**
     * Notify provider of default access level
     *
     * @param defaultLevel default access level
     */
    public void setDefaultAccessLevel(int defaultLevel) {
        // The last slot holds the DefaultMappingProvider made by the constructor, because
        // addMetadataProvider only inserts at the front, so this cast holds.
        int last = mMappingProviders.length-1;
        ((DefaultMappingProvider)mMappingProviders[last]).setDefaultAccessLevel(defaultLevel);
    }

    /**
     * Set default access type of the default metadata provider.
     *
     * @param accessType access type
     */
    public void setDefaultAccessType(int accessType) {
        // Same last-slot default provider as in setDefaultAccessLevel.
        int last = mMappingProviders.length-1;
        ((DefaultMappingProvider)mMappingProviders[last]).setDefaultAccessType(accessType);
    }

    /**
     * Change default Java projection package for generated classes
     *
     * @param pkg package name
     */
    public void setDefaultJavaProjectionPackage(String pkg) {
        int last = mMappingProviders.length-1;
        ((DefaultMappingProvider)mMappingProviders[last]).setDefaultJavaProjectionPackage(pkg);
    }

    /**
     * Allow or disallow nested generics
     */
    public void setIgnoreNestedGenerics(boolean ignore) {
        int last = mMappingProviders.length-1;
        ((DefaultMappingProvider)mMappingProviders[last]).setIgnoreNestedGenerics(ignore);
    }

    /**
     * Delegates to the single-argument lookup; the inherited set does not change the returned
     * name.
     */
    public String cacheFieldNameFor(Object member, Set inherited) {
        String res = cacheFieldNameFor(member);
        if(!inherited.contains(res)) return res;
        return res;
    }

    /**
     * Some of the fields can not be mapped to Cache.
     *
     * This method lists all the fields that were presented but not mapped to a persistent
     * object.
     */
    public Set listUnmappedFields(Class clazz) {
        Set res = new HashSet();
        // Only providers that are ClassMergers contribute, and a field reported by several of them
        // appears once in the result set.
        for(int i = 0; i < mMappingProviders.length; i++) {
            Java2DBMapping p = mMappingProviders[i];
            if(p instanceof ClassMerger) {
                res.addAll(((ClassMerger)p).listUnmappedFields(clazz));
            }
        }
        return res;
    }

    public String cacheMappedClassNameFor(String javaClassName) {
        // Returns null until classMapped has recorded at least one mapping with transiently set to
        // true.
        if(mMappedClasses == null) return null;
        return (String)mMappedClasses.get(javaClassName);
    }

    /**
     * Every mapping goes into mTypeMap, but only calls with transiently true also reach
     * mMappedClasses, which cacheMappedClassNameFor and getTypemap read.
     */
    public void classMapped(String javaClass, String cacheClass, boolean transiently) {
        if(mTypeMap == null) mTypeMap = new HashMap();
        mTypeMap.put(javaClass, cacheClass);
        if(!transiently) return;
        if(mMappedClasses == null) mMappedClasses = new HashMap();
        mMappedClasses.put(javaClass, cacheClass);
    }

    /**
     * Returns the field itself, or null when no transient mapping has been recorded.
     */
    public Map getTypemap() {
        return mMappedClasses;
    }

    /**
     * When building dependency tree, processor will not go into the
     * classes whose names start with one of the prefixes listed here.
     */
    public void addExclusions(Collection exclusions) {
        // A TreeSet keeps the prefixes sorted, which the headSet query in testForExclusion needs.
        if(mExclusions == null) mExclusions = new TreeSet();
        mExclusions.addAll(exclusions);
    }

    /**
     * return false if this class should not be processed at all
     */
    public boolean registerDependency(Class clazz) {
        // Excluded classes are neither recorded nor processed; other classes are added to the
        // dependency set only when one was supplied.
        if(testForExclusion(clazz.getName())) return false;
        if(mDependencies != null) mDependencies.add(clazz);
        return true;
    }

    public boolean testForExclusion(String className) {
        if(mExclusions == null) return false;
        // className+'\0' is the smallest string above className, so the head set holds every
        // exclusion sorting at or below the name, and with it every prefix of the name. Each of
        // them is tested: with {"a.", "a.b."}, "a.c.X" matches "a.".
        SortedSet subList = mExclusions.headSet(className+(char)0);
        Iterator it = subList.iterator();
        while(it.hasNext()) {
            if(className.startsWith((String)it.next())) return true;
        }
        return false;
    }

    public Java2DBMapping[] getMappingProviders() {
        return mMappingProviders;
    }

    /**
     * Reflection members go through the providers in priority order and get the first non-null
     * type name; any other member object is answered only by the ClassMerger provider, and
     * findMerger throws IllegalStateException when there is none.
     */
    public String cacheFieldTypeFor(Object member) {
        String res = null;
        if(member instanceof Member) {
            for(int i = 0; i < mMappingProviders.length; i++) {
                res = mMappingProviders[i].cacheFieldTypeFor(member);
                if(res != null) return res;
            }
        } else {
            findMerger();
            return mMappingProviders[mMerger].cacheFieldTypeFor(member);
        }
        return res;
   }

    public CacheRelationshipInfo relationshipFor(Object member) {
        CacheRelationshipInfo res = null;
        if(member instanceof Member) {
            for(int i = 0; i < mMappingProviders.length; i++) {
                Java2DBMapping p = mMappingProviders[i];
                res = p.relationshipFor(member);
                // The first provider that knows the relationship wins, and its info object is
                // completed in place when it names no inverse field.
                if(res != null) {
                    // it is unknown if inverse field is part of assosiation to be mapped.
                    // Could be some other relationship. This will be named with the inverseField ptoperty
                    if(res.inverseField == null) tryToFindInverseField(p, member, res);
                    return res;
                }
            }
        } else {
            findMerger();
            return mMappingProviders[mMerger].relationshipFor(member);
        }
        return res;
    }

    public String cacheClassNameFor(Class clazz) {
        // A name recorded by classMapped with transiently true takes precedence over every
        // provider.
        String res = cacheMappedClassNameFor(clazz.getName());
        if(res != null) return res;
        res = null;
        for(int i = 0; i < mMappingProviders.length; i++) {
            res = mMappingProviders[i].cacheClassNameFor(clazz);
            if(res != null) break;
        }
        // A provider name with no package part is put in the User package: Account becomes
        // User.Account, while pkg.Account is kept as it is.
        if(res != null && res.indexOf('.') < 0) res = "User."+res;
        return res;
    }

    /**
     * Per-class string queries like this one return the first non-null answer, so a provider added
     * later overrides the default one.
     */
    public String sqlTableNameFor(Class clazz) {
        String res = null;
        for(int i = 0; i < mMappingProviders.length; i++) {
            res = mMappingProviders[i].sqlTableNameFor(clazz);
            if(res != null) return res;
        }
        return res;
    }

    public String cacheFieldNameFor(Object member) {
        String res = null;
        if(member instanceof Member) {
            for(int i = 0; i < mMappingProviders.length; i++) {
                res = mMappingProviders[i].cacheFieldNameFor(member);
                if(res != null) return res;
            }
        } else {
            findMerger();
            return mMappingProviders[mMerger].cacheFieldNameFor(member);
        }
        return res;
    }

    public String primaryKeyNameFor(Class clazz) {
        String res = null;
        for(int i = 0; i < mMappingProviders.length; i++) {
            res = mMappingProviders[i].primaryKeyNameFor(clazz);
            if(res != null) return res;
        }
        return res;
    }

    public CacheIndexInfo[] allIndicesFor(Class clazz) {
        CacheIndexInfo[] res = null;
        // Indices are merged by name; for a duplicate name the provider asked later replaces the
        // earlier entry, because put overwrites it.
        Map indices = new HashMap();
        for(int i = 0; i < mMappingProviders.length; i++) {
            CacheIndexInfo[] tmp = mMappingProviders[i].allIndicesFor(clazz);
            if(tmp == null) continue;
            for(int j = 0; j < tmp.length; j++) {
                if(null != indices.put(tmp[j].getName(), tmp[j])) {
                }
            }
        }
        // Returns null, not an empty array, when no provider supplied an index; the array order
        // follows HashMap iteration.
        if(indices.size() > 0) {
            res = new CacheIndexInfo[indices.size()];
            Iterator it = indices.values().iterator();
            int pos = 0;
            while(it.hasNext()) {
                res[pos] = (CacheIndexInfo)it.next();
                pos++;
            }
        }
        return res;
    }

    public int getAccessLevel(Class clazz) {
        // Zero counts as no answer here; when no provider returns a positive level, the value from
        // the last provider, the default one, is returned whatever its sign.
        int res = -1;
        for(int i = 0; i < mMappingProviders.length; i++) {
            res = mMappingProviders[i].getAccessLevel(clazz);
            if(res > 0) return res;
        }
        return res;
    }

    public String getJavaProjectionPackage(Class clazz) {
        String res = null;
        for(int i = 0; i < mMappingProviders.length; i++) {
            res = mMappingProviders[i].getJavaProjectionPackage(clazz);
            if(res != null) return res;
        }
        return res;
    }

    public String getJavaProjectionClassName(Class clazz) {
        String res = null;
        for(int i = 0; i < mMappingProviders.length; i++) {
            res = mMappingProviders[i].getJavaProjectionClassName(clazz);
            if(res != null) return res;
        }
        return res;
    }

    public int getAccessType(Class clazz) {
        // Same rule as getAccessLevel: the first positive value wins, otherwise the last
        // provider's value is returned.
        int res = -1;
        for(int i = 0; i < mMappingProviders.length; i++) {
            res = mMappingProviders[i].getAccessType(clazz);
            if(res > 0) return res;
        }
        return res;
    }

    public boolean isSerial(Class clazz) {
        // True as soon as any provider says so, and false only when every provider answers false.
        boolean res = false;
        for(int i = 0; i < mMappingProviders.length; i++) {
            res = mMappingProviders[i].isSerial(clazz);
            if(res) return res;
        }
        return res;
    }

    public String getVersionID(Class clazz) {
        String res = null;
        for(int i = 0; i < mMappingProviders.length; i++) {
            res = mMappingProviders[i].getVersionID(clazz);
            if(res != null) return res;
        }
        return res;
    }

    public int getPropertyKind(Object member) {
        // Unlike the access queries, zero is a valid kind here: the first non-negative value wins,
        // and when all are negative the last provider's value is returned.
        int res = -1;
        if(member instanceof Member) {
            for(int i = 0; i < mMappingProviders.length; i++) {
                res = mMappingProviders[i].getPropertyKind(member);
                if(res >= 0) return res;
            }
        } else {
            findMerger();
            return mMappingProviders[mMerger].getPropertyKind(member);
        }
        return res;
    }

    public boolean isFetchTypeEager(Object member) {
        boolean res = false;
        if(member instanceof Member) {
            for(int i = 0; i < mMappingProviders.length; i++) {
                res = mMappingProviders[i].isFetchTypeEager(member);
                if(res) return res;
            }
        } else {
            findMerger();
            return mMappingProviders[mMerger].isFetchTypeEager(member);
        }
        return res;
    }

    public boolean isClassTransient(Class clazz) {
        boolean res = false;
        for(int i = 0; i < mMappingProviders.length; i++) {
            res = mMappingProviders[i].isClassTransient(clazz);
            if(res) return res;
        }
        // Transience is inherited from enclosing classes: a nested class that no provider marks
        // transient is still transient if its declaring class is, checked recursively outward.
        Class par = clazz.getDeclaringClass();
        if(par != null) res = isClassTransient(par);

        return res;
    }

    public boolean isMemberTransient(Object member) {
        boolean res;
        if(member instanceof Member) {
            for(int i = 0; i < mMappingProviders.length; i++) {
                res = mMappingProviders[i].isMemberTransient(member);
                if(res) return res;
            }
            // A member that no provider marks transient is still transient when its own type is a
            // transient class.
            res = isClassTransient(DefaultMappingProvider.typeOfField(member));
        } else {
            findMerger();
            return mMappingProviders[mMerger].isMemberTransient(member);
        }
        return res;
    }

    public Map getPropertyParameters(Object member) {
        Map res;
        if(member instanceof Member) {
            // Earlier providers keep their keys, because a key already present is skipped; so a
            // provider added later through addMetadataProvider overrides the default provider's
            // values.
            res = new HashMap();
            for(int i = 0; i < mMappingProviders.length; i++) {
                Map cmp = mMappingProviders[i].getPropertyParameters(member);
                if(cmp == null) continue;
                Iterator itr = cmp.entrySet().iterator();
                while(itr.hasNext()) {
                    Map.Entry next = (Map.Entry)itr.next();
                    if(res.containsKey(next.getKey())) continue;
                    res.put(next.getKey(), next.getValue());
                }
            }
        } else {
            findMerger();
            return mMappingProviders[mMerger].getPropertyParameters(member);
        }
        return res;
    }

    public String getDatabaseID(Class clazz) {
        String res = null;
        for(int i = 0; i < mMappingProviders.length; i++) {
            res = mMappingProviders[i].getDatabaseID(clazz);
            if(res != null) return res;
        }
        return res;
    }

    public int getDatabaseIDType(Class clazz) {
        int res = -1;
        for(int i = 0; i < mMappingProviders.length; i++) {
            res = mMappingProviders[i].getDatabaseIDType(clazz);
            // The first non-negative type wins, so zero is a valid answer.
            if(res >= 0) return res;
        }
        return res;
    }

    /**
     * The tool holds no resources, so there is nothing to release.
     */
    public void close() {
        // do nothing
    }

    public boolean isPopulatable(Class clazz) {
        boolean res = false;
        for(int i = 0; i < mMappingProviders.length; i++) {
            res = mMappingProviders[i].isPopulatable(clazz);
            if(res) return res;
        }
        return res;
    }

    public boolean isXMLSerializable(Class clazz) {
        boolean res = false;
        for(int i = 0; i < mMappingProviders.length; i++) {
            res = mMappingProviders[i].isXMLSerializable(clazz);
            if(res) return res;
        }
        return res;
    }


    public Map getClassParameters(Class clazz) {
        // Merged like getPropertyParameters: the first provider to supply a key keeps it, and an
        // empty map is returned rather than null.
        Map res = new HashMap();
        for(int i = 0; i < mMappingProviders.length; i++) {
            Java2DBMapping p = mMappingProviders[i];
            Map cmp = p.getClassParameters(clazz);
            if(cmp == null) continue;
            Iterator itr = cmp.entrySet().iterator();
            while(itr.hasNext()) {
                Map.Entry entry = (Map.Entry)itr.next();
                if(res.containsKey(entry.getKey())) continue;
                res.put(entry.getKey(), entry.getValue());
            }
        }
        return res;
    }

    /**
     * Extend a class.
     *
     * @return full name of a class to be extended or null
     */
    public String getExtendedClass(Class clazz) {
        String res = null;
        for(int i = 0; i < mMappingProviders.length; i++) {
            res = mMappingProviders[i].getExtendedClass(clazz);
            if(res != null) return res;
        }
        return res;
    }


    /**
     * @return array of full names of interfaces
     */
    public String[] getImplementedClasses(Class clazz) {
        // Names are kept in first-seen order without duplicates, and an empty array, not null, is
        // returned when no provider lists any.
        List res = new ArrayList();
        for(int i = 0; i < mMappingProviders.length; i++) {
            String[] tmp = mMappingProviders[i].getImplementedClasses(clazz);
            if(tmp == null) continue;
            for(int j = 0; j < tmp.length; j++) {
                if(res.contains(tmp[j])) continue;
                res.add(tmp[j]);
            }
        }
        return (String[])res.toArray(new String[res.size()]);
    }

    /**
     * Set substitution for the default metadata provider
     */
    public void setDefaultReplacement(char illegalCharacter, String replacement) {
        int last = mMappingProviders.length-1;
        ((DefaultMappingProvider)mMappingProviders[last]).setDefaultReplacement(illegalCharacter, replacement);
    }

    /**
     * Forwards to the default provider in the last slot.
     */
    public void setUseGettersOnly(boolean val) {
        int last = mMappingProviders.length-1;
        ((DefaultMappingProvider)mMappingProviders[last]).setUseGettersOnly(val);
    }

    /**
     * Fills in rel.inverseField by asking the same provider for the relationship of each property
     * of the inverse class. Only providers whose class name ends with the tested suffix are
     * handled, and a class that the declaring class's loader cannot find ends the search without a
     * change.
     */
    private void tryToFindInverseField(Java2DBMapping mp, Object member, CacheRelationshipInfo rel) {
        if(!mp.getClass().getName().endsWith("HibernateProvider")) return;
        if(!(member instanceof Member)) return;
        Class containerClass = ((Member)member).getDeclaringClass();
        ClassLoader ldr = containerClass.getClassLoader();
        Class cl;
        try {
            cl = Class.forName(rel.inverseClass, true, ldr);
        } catch(ClassNotFoundException x) {
            return;
        }
        Set fields;
        // The inverse class's access type decides how its properties are listed; any value other
        // than the three handled here throws IllegalArgumentException.
        switch(getAccessType(cl)) {
            case ACCESS_TYPE_FIELD:
                fields = ClassAnalizer.getPersistableFields(cl, null, getAccessLevel(cl), false);
                break;
            case ACCESS_TYPE_GETTERS:
                fields = ClassAnalizer.getGetSetPairs(cl, getAccessLevel(cl), true);
                break;
            case ACCESS_TYPE_BOTH_ACCEESSORS:
                fields = ClassAnalizer.getGetSetPairs(cl, getAccessLevel(cl), false);
                break;
            default: throw new IllegalArgumentException("Unsupported access type.");
        }
        // These names, as this tool maps them, are what a property of the inverse class must point
        // back to.
        String ourClass = cacheClassNameFor(containerClass);
        String ourField = cacheFieldNameFor(member);
        Iterator it = fields.iterator();
        // try to find the qualified association
        while(it.hasNext()) {
            Object fld = it.next();
            CacheRelationshipInfo cri = mp.relationshipFor(fld);
            if(cri == null) continue;
            // Exact match: the candidate names both this class and this very field as its inverse.
            if(ourClass.equals(cri.inverseClass) && ourField.equals(cri.inverseField)) {
                rel.inverseField = cacheFieldNameFor(fld);
                return;
            }
        }
        // no field?
        it = fields.iterator();
        while(it.hasNext()) {
            Object fld = it.next();
            CacheRelationshipInfo cri = mp.relationshipFor(fld);
            if(cri == null) continue;
            // Weaker match: the first candidate pointing back to this class is used even if it
            // names another field; if none does, rel is left unchanged.
            if(ourClass.equals(cri.inverseClass)) {
                rel.inverseField = cacheFieldNameFor(fld);
                return;
            }
        }
    }


    /**
     * Sets mMerger to the lowest provider index that is a ClassMerger, and throws
     * IllegalStateException when no provider implements it.
     */
    private void findMerger() {
        // The index is searched once and then reused until a provider is added.
        if(mMerger >= 0) return;
        for(int i = 0; i < mMappingProviders.length; i++) {
            if(mMappingProviders[i] instanceof ClassMerger) {
                mMerger = i;
                return;
            }
        }
        throw new IllegalStateException();
    }

    /**
     * Classes accepted by registerDependency; may stay null.
     */
    private Set mDependencies;
    /**
     * Excluded name prefixes in sorted order; null until addExclusions is called.
     */
    private SortedSet mExclusions;
    /**
     * mTypeMap receives every classMapped call and mMappedClasses only the transient ones; both
     * are created on first use.
     */
    private Map mMappedClasses, mTypeMap;
    /**
     * Index of the ClassMerger provider, or -1 when it has not been located yet.
     */
    private int mMerger = -1;
    /**
     * Providers in priority order with index 0 asked first; the last element is always the
     * DefaultMappingProvider.
     */
    private Java2DBMapping[] mMappingProviders;

    /**
     * Providers that can report the fields they could not map; one is required for queries on
     * member objects that are not reflection Members.
     */
    protected static interface ClassMerger extends Java2DBMapping {
        public Set listUnmappedFields(Class clazz);
    }
}
