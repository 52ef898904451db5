package com.selberix.mds;

/**
 * Thrown when a session cannot be started, ended or used, or its transaction fails.
 */
public class MDSSessionException extends MDSException {

    public MDSSessionException(String message) {
        super(message);
    }

}
