package com.selberix.xep;

/**
 * The exception of the event persistence layer; it carries the cause's message when it wraps one.
 */
public class XEPException extends Exception {

    public XEPException(String message) {
        super(message);
    }

    public XEPException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
