/*
 * Stand-in for the client library's server list value (the library cannot be had); the schema
 * builder only names the type (an SList field maps to a list property), a stored procedure returns
 * one (CPPStoredProc), whose bytes getData gives.
 */
package com.selberix.objects;

public class SList {

    private byte[] mData;

    public SList(byte[] pData) {
        mData = pData;
    }

    public byte[] getData() {
        return mData;
    }
}
