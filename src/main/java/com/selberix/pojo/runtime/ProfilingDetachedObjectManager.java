package com.selberix.pojo.runtime;

import com.selberix.classes.CacheRootObject;
import com.selberix.classes.Persistent;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;

import java.io.PrintStream;

/**
 * The manager includes profiling capabilities.
 */
public class ProfilingDetachedObjectManager extends DetachedObjectsManager {
    
    /**
     * Updated only inside the synchronized lookup methods; the getters and dumpReport read them
     * without taking the lock.
     */
    private int mNumPojoRequests;
    private int mNumPojoSuccRequests;
    private int mNumPojoFailedRequests;
    private int mNumProxyRequests;
    private int mNumProxySuccRequests;
    private int mNumProxyFailedRequests;
    
    
    /**
     * Get the number of pojo lookups that failed.
     */
    public int getNumPojoFailedRequests() {
        return mNumPojoFailedRequests;
    }
    
    
    /**
     * Get the total number of pojo lookups. This includes successful
     * lookups as well as lookups that failed.
     */
    public int getNumPojoRequests() {
        return mNumPojoRequests;
    }
    
    
    /**
     * Get the number of pojo lookup successes.
     */
    public int getNumPojoSuccRequests() {
        return mNumPojoSuccRequests;
    }
    
    
    /**
     * Get the number of proxy lookups that failed.
     */
    public int getNumProxyFailedRequests() {
        return mNumProxyFailedRequests;
    }
    
    
    /**
     * Get the total number of proxy lookups. This includes successful
     * lookups as well as lookups that failed.
     */
    public int getNumProxyRequests() {
        return mNumProxyRequests;
    }
    
    
    /**
     * Get the number of successful proxy lookups.
     */
    public int getNumProxySuccRequests() {
        return mNumProxySuccRequests;
    }
    
    
    public ProfilingDetachedObjectManager(final Database db) {
        super(db);
    }
    
    
    /* (non-Javadoc)
     * @see com.selberix.pojo.runtime.DetachedObjectsManager#findPOJO(com.selberix.classes.CacheRootObject, boolean)
     */
    public synchronized Object findPOJO(final CacheRootObject root, final boolean supportReplace) throws Exception {
        // Counted before delegating, so a lookup that throws adds to the total but to neither
        // success nor failure, and the total can exceed success plus failed.
        mNumPojoRequests++;
        Object ret = super.findPOJO(root, supportReplace);
        // A null result from the base lookup counts as a failed lookup.
        if (ret == null) {
            mNumPojoFailedRequests++;
        } else {
            mNumPojoSuccRequests++;
        }
        return ret;
    }
    
    
    /* (non-Javadoc)
     * @see com.selberix.pojo.runtime.DetachedObjectsManager#findProxy(java.lang.Object, boolean)
     */
    public synchronized Persistent findProxy(final Object pojo, final boolean inMemoryOnly) throws CacheException {
        mNumProxyRequests++;
        Persistent ret = super.findProxy(pojo, inMemoryOnly);
        if (ret == null) {
            mNumProxyFailedRequests++;
        } else {
            mNumProxySuccRequests++;
        }
        return ret;
    }
    
    
    public void dumpReport(final PrintStream p) {
        // Prints "total: successes/failures", for example "Pojo Requests:  10: 7/3".
        p.println("Pojo Requests:  " + mNumPojoRequests + ": " + mNumPojoSuccRequests + "/" + mNumPojoFailedRequests);
        p.println("Proxy Requests: " + mNumProxyRequests + ": " + mNumProxySuccRequests + "/" + mNumProxyFailedRequests);
        reportWeakStatistics(p);
    }
    
    
    /* (non-Javadoc)
     * @see com.selberix.pojo.runtime.DetachedObjectsManager#isProfileOn()
     */
    protected boolean isProfileOn() {
        return true;
    }
    
    
    /**
     * Create a JVM shutdown hook that prints out some basic statistics.
     * 
     * @return the hook that should be passed to Runtime.addShutdownHook
     */
    public Thread createHook(final PrintStream p) {
        // The thread is only created here; the caller must register it, and at JVM exit it prints
        // whatever the counters hold then.
        return new Thread(new Runnable() {
           
            public void run() {
                dumpReport(p);
            }
        });
    }
}
