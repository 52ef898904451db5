package com.selberix.mds;

/**
 * Thrown when a lock cannot be acquired before its timeout because another session holds a
 * conflicting lock.
 */
public class MDSLockException extends MDSException {

    public MDSLockException(String message) {
        super(message);
    }

}
