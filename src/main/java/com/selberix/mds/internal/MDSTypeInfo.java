package com.selberix.mds.internal;

/**
 * Type information of the fields stored in a node.
 */
public interface MDSTypeInfo {
}
