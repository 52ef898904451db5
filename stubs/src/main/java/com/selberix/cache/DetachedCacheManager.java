/*
 * Stand-in for the client library's registry of detached objects (the library cannot be had):
 * which persistent object (Persistent) each plain Java object stands for, and the plain Java
 * object registered last for each persistent object, by identity.
 * With the weak cache type (0x10, the default) it does not keep a plain Java object alive: one
 * that is no longer used elsewhere leaves the registry; with the strong type (0x20) it does.
 */
package com.selberix.cache;

import java.io.PrintStream;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import com.selberix.classes.CacheRootObject;
import com.selberix.classes.Persistent;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.selberix.objects.reflect.CacheClass;

public class DetachedCacheManager {

    public static final int CACHE_WEAK = 0x10;
    public static final int CACHE_STRONG = 0x20;

    /**
     * A plain Java object as a key by identity, held weakly, and strongly too with the strong
     * cache type.
     */
    private static class Key extends WeakReference<Object> {

        private int mHash;
        private Object mStrong;
        private Persistent mProxy;

        Key(Object pPojo, ReferenceQueue<Object> pQueue, boolean pStrong, Persistent pProxy) {
            super(pPojo, pQueue);
            mHash = System.identityHashCode(pPojo);
            mStrong = pStrong ? pPojo : null;
            mProxy = pProxy;
        }

        public int hashCode() {
            return mHash;
        }

        public boolean equals(Object pOther) {
            return pOther instanceof Key && ((Key) pOther).get() == get() && get() != null;
        }
    }

    protected Database mDB;
    private int mCacheType = CACHE_WEAK;
    private ReferenceQueue<Object> mQueue = new ReferenceQueue<Object>();
    private Map<Key, Persistent> mProxies = new HashMap<Key, Persistent>();
    private Map<Persistent, Key> mPojos = new IdentityHashMap<Persistent, Key>();
    private int mCollected;

    public DetachedCacheManager(Database pDatabase) {
        mDB = pDatabase;
    }

    /**
     * Registers pPojo as the plain Java object of pProxy; an earlier plain Java object of pProxy
     * still finds it.
     */
    public synchronized void register(Persistent pProxy, Object pPojo) throws CacheException {
        expunge();
        remove(key(pPojo));
        Key key = new Key(pPojo, mQueue, mCacheType == CACHE_STRONG, pProxy);
        mProxies.put(key, pProxy);
        mPojos.put(pProxy, key);
    }

    public synchronized Persistent findProxyInMemory(Object pPojo) throws CacheException {
        expunge();
        return mProxies.get(key(pPojo));
    }

    /**
     * The plain Java object registered for pObject, or null; pSupportReplace is not used.
     */
    public synchronized Object findPOJO(CacheRootObject pObject, boolean pSupportReplace) throws Exception {
        expunge();
        Key key = mPojos.get(pObject);
        return key == null ? null : key.get();
    }

    public synchronized void purge(Object pPojo) throws Exception {
        expunge();
        remove(key(pPojo));
    }

    public synchronized void clear() throws Exception {
        mProxies.clear();
        mPojos.clear();
    }

    public int getCacheType() {
        return mCacheType;
    }

    /**
     * Sets the cache type; the plain Java objects registered so far are held as it says.
     */
    public synchronized void setCacheType(int pType) {
        mCacheType = pType;
        for (Iterator<Key> it = mPojos.values().iterator(); it.hasNext();) {
            Key key = it.next();
            key.mStrong = pType == CACHE_STRONG ? key.get() : null;
        }
    }

    /**
     * The server class of Java class pJavaName: the one whose projection names it, else the
     * class of that name.
     */
    public CacheClass findCacheClassForPOJO(String pJavaName) throws CacheException, SQLException {
        String name = ((SysDatabase) mDB).getDictionary().classForPojo(pJavaName);
        if (name == null)
            throw new CacheException("No class of the namespace maps Java class " + pJavaName);
        return mDB.getCacheClass(name);
    }

    /**
     * Prints how many plain Java objects are registered and how many left the registry since
     * nothing used them any more.
     */
    public synchronized void reportWeakStatistics(PrintStream pOut) {
        expunge();
        pOut.println("Registered objects: " + mPojos.size() + ", collected: " + mCollected);
    }

    private Key key(Object pPojo) {
        return new Key(pPojo, null, false, null);
    }

    private void remove(Key pKey) {
        if (pKey == null)
            return;
        Persistent proxy = mProxies.remove(pKey);
        if (proxy != null && pKey.equals(mPojos.get(proxy)))
            mPojos.remove(proxy);
    }

    private void expunge() {
        for (Reference<?> ref; (ref = mQueue.poll()) != null;) {
            Key key = (Key) ref;
            if (mPojos.get(key.mProxy) == key) {
                mPojos.remove(key.mProxy);
                mCollected++;
            }
            mProxies.remove(key);
        }
    }
}
