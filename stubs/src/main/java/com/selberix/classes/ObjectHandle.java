/*
 * Stand-in for the client library's handle of a server object (the library cannot be had).
 */
package com.selberix.classes;

import com.selberix.cache.SysDatabase;
import com.selberix.cache.metadata.CacheClassIntrospector;

public abstract class ObjectHandle extends CacheRootObject {

    protected ObjectHandle(SysDatabase pDatabase, CacheClassIntrospector pClass) {
        super(pDatabase, pClass);
    }
}
