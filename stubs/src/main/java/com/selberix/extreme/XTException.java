/*
 * Stand-in for the client library's XTException (the library cannot be had): the checked
 * exception of its object connections.
 */
package com.selberix.extreme;

public class XTException extends Exception {

    public XTException(String message) {
        super(message);
    }
}
