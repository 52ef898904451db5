/*
 * Stand-in for the server's list of data values, class %Library.ListOfDataTypes (the server cannot
 * be had): its elements in order; Count() and GetAt(position from 1), null past the end.
 */
package com.selberix.cache;

import java.util.ArrayList;
import java.util.List;

import com.selberix.objects.CacheException;

public class ListOfDataTypesObject extends CacheObject {

    private List<Object> mElements = new ArrayList<Object>();

    public ListOfDataTypesObject(SysDatabase pDatabase, ServerClass pClass) {
        super(pDatabase, pClass);
    }

    /**
     * The elements, which the stand-in's server methods fill.
     */
    public List<Object> elements() {
        return mElements;
    }

    protected Object invoke(String pName, Object[] pArgs) throws CacheException {
        if (pName.equals("Count"))
            return Integer.valueOf(mElements.size());
        int at = ((Number) pArgs[0]).intValue();
        return at < 1 || at > mElements.size() ? null : mElements.get(at - 1);
    }
}
