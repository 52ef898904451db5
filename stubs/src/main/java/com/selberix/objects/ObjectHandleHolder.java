/*
 * Stand-in for the client library's by-reference holder of a server object (the library cannot
 * be had): a server method that returns an object through an argument sets value.
 */
package com.selberix.objects;

import com.selberix.classes.ObjectHandle;

public class ObjectHandleHolder {

    public ObjectHandle value;

    public ObjectHandleHolder(ObjectHandle pValue) {
        value = pValue;
    }

    public void set(ObjectHandle pValue) {
        value = pValue;
    }
}
