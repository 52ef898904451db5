/*
 * Presents one object manager's settings through the Settings API while storing nothing but the
 * manager: every getter and setter delegates to the CacheObjectManager, so a change takes effect
 * on that manager at once. The setters first validate through the inherited check methods.
 */
package com.selberix.pojo.runtime;

import com.selberix.pojo.Settings;

/**
 * Represents client settings kept per object manager instance.
 */
public class InstanceSettings extends Settings
{
    private CacheObjectManager mObjectManager;

    public InstanceSettings(CacheObjectManager cm)
    {
        mObjectManager = cm;
    }

    /**
     * Class loader, fetch policy and client cache type are taken from the given settings when they are set there.
     */
    public InstanceSettings(CacheObjectManager cm, Settings global)
    {
        // The manager has to be assigned before the setter calls below, because those setters
        // delegate to it.
        mObjectManager = cm;

        ClassLoader cl = global.getClassLoader();
        if (cl != null)
            setClassLoader(cl);

        int policy = global.getFetchPolicy();
        // Only positive values are copied, so a global fetch policy or cache type of zero or below
        // leaves the manager's current value in place.
        if (policy > 0)
            setFetchPolicy(policy);

        int type = global.getClientCacheType();
        if (type > 0)
            setClientCacheType(type);
    }

    public ClassLoader getClassLoader()
    {
        return mObjectManager.getClassLoader();
    }

    public void setClassLoader(ClassLoader l)
    {
        mObjectManager.setClassLoader(l);
    }

    public int getClientCacheType()
    {
        return mObjectManager.getClientCacheType();
    }

    public int setClientCacheType(int type)
    {
        checkClientCacheType(type);
        return mObjectManager.setClientCacheType(type);
    }

    public int getFetchPolicy()
    {
        return mObjectManager.getFetchPolicy();
    }

    public int setFetchPolicy(int policy)
    {
        checkFetchPolicy(policy);
        return mObjectManager.setFetchPolicy(policy);
    }

}
