/*
 * Stand-in for the client library's candidate key metadata (the library cannot be had): the columns of a unique index of a class.
 */
package com.selberix.objects.reflect;

import com.selberix.objects.CacheException;

public interface CandidateKeyInfo {

    public SQLColumn[] getColumns() throws CacheException;
}
