/*
 * Holds one application's settings in plain fields: a class loader, a client cache type and a
 * fetch policy, starting at null, 0 and 0. Both int setters pass the new value through the
 * inherited check method before touching the field, and return the value they replace.
 */
package com.selberix.pojo.runtime;

import com.selberix.pojo.Settings;

public class ApplicationSettings extends Settings {
    private int mFetchPolicy = 0;
    private int mClientCacheType = 0;
    private ClassLoader mClassLoader = null;

    public ApplicationSettings() {
    }

    @Override
    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    @Override
    public void setClassLoader(ClassLoader cl) {
        mClassLoader = cl;
    }

    @Override
    public int getClientCacheType() {
        return mClientCacheType;
    }

    @Override
    public int setClientCacheType(int type) {
        checkClientCacheType(type); // verify first.
        int old = mClientCacheType;
        mClientCacheType = type;
        return old;
    }

    @Override
    public int getFetchPolicy() {
        return mFetchPolicy;
    }

    @Override
    public int setFetchPolicy(int policy) {
        checkFetchPolicy(policy); // verify first.
        int old = mFetchPolicy;
        mFetchPolicy = policy;
        return old;
    }
}
