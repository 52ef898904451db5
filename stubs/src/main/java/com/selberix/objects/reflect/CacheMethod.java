/*
 * Stand-in for the client library's handle of a server method (the library cannot be had).
 */
package com.selberix.objects.reflect;

import com.selberix.objects.CacheException;

public interface CacheMethod {

    /**
     * Runs the method on pObject, or as a class method when pObject is null, with pArgs (null
     * for none); returns its result.
     */
    public Object invoke(Object pObject, Object[] pArgs) throws CacheException;
}
