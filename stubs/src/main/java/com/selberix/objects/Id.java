/*
 * Stand-in for the client library's object id (the library cannot be had): the id of a
 * persistent object in its class's extent, kept as its text. The schema builder maps an Id field
 * to a string property.
 */
package com.selberix.objects;

import java.io.Serializable;

public class Id implements Serializable {

    private String mValue;

    public Id(String pValue) {
        mValue = pValue;
    }

    public Id(int pValue) {
        this(String.valueOf(pValue));
    }

    public String toString() {
        return mValue;
    }

    public boolean equals(Object pOther) {
        return pOther instanceof Id && mValue.equals(((Id) pOther).mValue);
    }

    public int hashCode() {
        return mValue.hashCode();
    }
}
