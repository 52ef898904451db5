/*
 * Stand-in for the client library's ObjectServerInfo (the library cannot be had): the object
 * protocol version of a server. STAND_IN is the stand-in server's own.
 */
package com.selberix.objects;

public class ObjectServerInfo {

    public static final ObjectServerInfo STAND_IN = new ObjectServerInfo(6, 2);

    private int mMajor;
    private int mMinor;

    public ObjectServerInfo(int pMajor, int pMinor) {
        mMajor = pMajor;
        mMinor = pMinor;
    }

    public int getMajorObjectVersion() {
        return mMajor;
    }

    public int getMinorObjectVersion() {
        return mMinor;
    }
}
