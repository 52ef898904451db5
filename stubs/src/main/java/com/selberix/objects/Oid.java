/*
 * Stand-in for the client library's object reference (the library cannot be had): a persistent
 * object's class and id, which reopen it. The schema builder maps an Oid field to a string
 * property.
 */
package com.selberix.objects;

import java.io.Serializable;

public class Oid implements Serializable {

    private String mClassName;
    private String mId;

    public Oid(String pClassName, String pId) {
        mClassName = pClassName;
        mId = pId;
    }

    public String getClassName() {
        return mClassName;
    }

    public Id getId() {
        return new Id(mId);
    }

    public String toString() {
        return mId + "@" + mClassName;
    }

    public boolean equals(Object pOther) {
        return pOther instanceof Oid && toString().equals(pOther.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }
}
