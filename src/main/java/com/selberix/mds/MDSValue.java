package com.selberix.mds;

/** A value read from a node or a subscript.
 *  type() tells what it holds: 0 undefined, 1 string, 2 integer, 3 double.
 */
public interface MDSValue {
    public int type();
    public boolean defined();
    public int getInt() throws MDSException;
    public double getDouble() throws MDSException;
    public String getString() throws MDSException;
    /** To be called whenever a MDSValue is no longer in use. */
    public void cleanup();
}
