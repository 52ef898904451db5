package com.selberix.lcbjni;

import com.selberix.extreme.XTDynamicObject;

/**
 * Wraps the native handle of an object that LCBJNIDatabaseConnection created or opened.
 */
public class LCBJNIDynamicObject implements XTDynamicObject
{
    private long __impl;

    public LCBJNIDynamicObject(long impl) {
        __impl = impl;
    }
}
