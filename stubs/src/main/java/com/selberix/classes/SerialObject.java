/*
 * Stand-in for the client library's proxy of a serial (embedded) server object (the library
 * cannot be had): it is stored inside the object that holds it.
 */
package com.selberix.classes;

import com.selberix.cache.SysDatabase;
import com.selberix.cache.metadata.CacheClassIntrospector;

public class SerialObject extends ObjectHandle {

    public SerialObject(SysDatabase pDatabase, CacheClassIntrospector pClass) {
        super(pDatabase, pClass);
    }
}
