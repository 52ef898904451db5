/*
 * An MDS error that carries only a message, passed unchanged to CacheException.
 */
package com.selberix.mds;

import com.selberix.objects.CacheException;

public class MDSException extends CacheException {

    public MDSException(String message) {
        super(message);
    }

}
