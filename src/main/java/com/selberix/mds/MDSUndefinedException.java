package com.selberix.mds;

/**
 * Thrown when a node or value that holds no data is read. The getters that take a default catch
 * it and return the default.
 */
public class MDSUndefinedException extends MDSException {

    public MDSUndefinedException(String message) {
        super(message);
    }

}
