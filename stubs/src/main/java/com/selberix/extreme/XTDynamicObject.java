/*
 * Stand-in for the client library's XTDynamicObject (the library cannot be had): the type of an
 * object that an object connection creates or opens.
 */
package com.selberix.extreme;

public interface XTDynamicObject {
}
