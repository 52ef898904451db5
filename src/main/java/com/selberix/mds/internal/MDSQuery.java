/*
 * Declares a query handle: prepare text, fetch results with next, then cleanup.
 */
package com.selberix.mds.internal;

import com.selberix.mds.MDSException;

public interface MDSQuery {

    void prepare(String query) throws MDSException;

    Object next(Object atsids) throws MDSException;

    void cleanup() throws MDSException;

}
