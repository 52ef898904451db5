package com.selberix.xep.annotations;

/**
 * The kind of an event index: none declares no index, simple a standard one.
 */
public enum IndexType {
    none,
    simple,
    bitmap
}
