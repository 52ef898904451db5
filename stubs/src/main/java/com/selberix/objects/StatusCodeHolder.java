/*
 * Stand-in for the client library's by-reference holder of a server status (the library cannot
 * be had): a server method that reports a status sets value.
 */
package com.selberix.objects;

public class StatusCodeHolder {

    public Object value;

    public StatusCodeHolder(Object pValue) {
        value = pValue;
    }
}
