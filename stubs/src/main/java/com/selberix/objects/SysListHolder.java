/*
 * Stand-in for the client library's by-reference holder of a server list (the library cannot be
 * had): a server procedure that returns a list through an argument sets value.
 */
package com.selberix.objects;

public class SysListHolder {

    public SList value;

    public SysListHolder(SList pValue) {
        value = pValue;
    }
}
