/*
 * Stand-in for the client library's proxy of the server's list of data values,
 * %Library.ListOfDataTypes (the library cannot be had): a handle of the server's list object; it
 * has no class of the namespace's dictionary.
 */
package com.selberix.classes;

import com.selberix.cache.CacheObject;
import com.selberix.cache.Dataholder;
import com.selberix.objects.CacheException;

public class ListOfDataTypes extends ObjectHandle {

    private CacheObject mInternal;

    public ListOfDataTypes(CacheObject pInternal) {
        super(pInternal.getDatabase(), null);
        mInternal = pInternal;
    }

    /**
     * The server object's handle.
     */
    public int getOref() {
        return mInternal.getOref();
    }

    public Integer Count() throws CacheException {
        return mInternal.runInstanceMethod("Count", new Dataholder[0], 0).getInteger();
    }

    /**
     * The element at position pKey, from 1.
     */
    public String GetAt(Integer pKey) throws CacheException {
        return mInternal.runInstanceMethod("GetAt", new Dataholder[] { new Dataholder(pKey) }, 0).getString();
    }
}
