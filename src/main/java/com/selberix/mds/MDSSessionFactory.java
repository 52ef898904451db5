package com.selberix.mds;

import com.selberix.mds.jni.MDSSessionJNI;

/** Class containing factory methods for creating MDSSessions. */
public class MDSSessionFactory {

    /** Factory method for MDSSessions using JNI. */
    public static MDSSessionJNI createJNISession() {
        // Each call returns a new session object. As MDSSession states, one of its start methods
        // must be called before use.
        return new MDSSessionJNI();
    }

}
