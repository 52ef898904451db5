package com.selberix.mds;

/** The subscript found by nextSubscriptAndValue or previousSubscriptAndValue and the value of
 *  the node at that subscript. At the end of the level the subscript is the empty string.
 */
public interface MDSSubscriptAndValue {
    public MDSValue getSubscript();
    public MDSValue getValue();
}
