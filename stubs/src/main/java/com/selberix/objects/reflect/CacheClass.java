/*
 * Stand-in for the client library's class metadata and access (the library cannot be had): one
 * server class, its keys and methods, and its objects by id or key.
 */
package com.selberix.objects.reflect;

import com.selberix.objects.CacheException;
import com.selberix.objects.CandidateKey;
import com.selberix.objects.Id;

public interface CacheClass extends CacheClassInfo {

    public String getName();

    /**
     * The Java member that holds the object id in the class's plain Java objects, null for the
     * default.
     */
    public String getIdPlaceholder();

    /**
     * Whether plain Java objects of the class must be loaded at once, never through a lazy proxy.
     */
    public boolean eagerFetchRequiredForPOJO() throws CacheException;

    /**
     * A new object of the class, not yet saved; pId is not used.
     */
    public Object newInstance(String pId) throws CacheException;

    public Object openObject(Id pId) throws CacheException;

    public void deleteObject(Id pId) throws CacheException;

    public CandidateKeyInfo getBestCandidateKey() throws CacheException;

    /**
     * An empty value of the class's best candidate key.
     */
    public CandidateKey createBestCandidateKey() throws CacheException;

    /**
     * The value pValue (see CandidateKey.set) of the class's unique index pName.
     */
    public CandidateKey createKey(String pName, String pValue) throws CacheException;

    public Object openByKey(CandidateKey pKey) throws CacheException;

    public boolean deleteObjectByKey(CandidateKey pKey) throws CacheException;

    /**
     * The class method pName; the argument types are not used.
     */
    public CacheMethod getMethod(String pName, CacheClassInfo[] pArgTypes) throws CacheException;

    public boolean isPersistent();

    public boolean isAbstract();

    /**
     * The properties, the super classes' first.
     */
    public CacheField[] getFields() throws CacheException;

    /**
     * Whether pClass is this class or inherits from it.
     */
    public boolean isAssignableFrom(CacheClassInfo pClass) throws CacheException;
}
