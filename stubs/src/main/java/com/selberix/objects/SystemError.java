/*
 * Stand-in for the client library's error for an inconsistency of its own state (the library
 * cannot be had).
 */
package com.selberix.objects;

public class SystemError extends Exception {

    public SystemError(String pMessage) {
        super(pMessage);
    }
}
