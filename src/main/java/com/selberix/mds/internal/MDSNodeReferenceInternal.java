/*
 * Extends the public node-reference contract with operations used inside the library: storing and
 * reading lists as sub nodes or delimited strings, importing files shaped by projection, type,
 * field-name, delimiter, filter and cardinality settings, raw byte values, query creation and
 * node-level mode switches. MDSNodeReferenceJNI implements each method by forwarding to a native
 * call, and MDSSessionJNI hands out instances typed as this interface.
 */
package com.selberix.mds.internal;

import com.selberix.mds.MDSException;
import com.selberix.mds.MDSNodeReference;

public interface MDSNodeReferenceInternal extends MDSNodeReference {
    public long setNextSubNodeAsList(String value, char delim) throws MDSException;

    public long setNextSubNodeAsList(String value) throws MDSException;

    public long setNextSubNodeAsList(String[] values) throws MDSException;

    public long setNextSubNodeAsList(Object value) throws MDSException;

    /**
     * In MDSNodeReferenceJNI the array form stores each element through the single-object native
     * call and returns only the last result.
     */
    public long setNextSubNodeAsList(Object[] values) throws MDSException;

    public String getDelimitedStringFromList(char delim) throws MDSException;

    public String getDelimitedStringFromList() throws MDSException;

    public void setAsList(String value, char delim);

    public void setAsList(String value) throws MDSException;

    public void setAsList(String[] values);

    public String[] getArrayFromList() throws MDSException;

    public void setProjection(int[] fields);

    public void setFieldDelimiter(char delim);

    public long importFile(String fileName, String options) throws MDSException;

    public long importFile(String fileName) throws MDSException;

    public void setTypeInfo(int[] types) throws MDSException;

    public void setTypeInfo(int level, int[] types) throws MDSException;

    public void setFieldNames(String className, String[] names) throws MDSException;

    public void setFieldNames(int level, String className, String[] names) throws MDSException;

    public void setFieldNames(int level, String className, String propertyName, String[] names) throws MDSException;

    public void setCollectionDelimiter(char delim) throws MDSException;

    public void setFilter(byte[] filter) throws MDSException;

    public void setArrayCardinality(int level, int cardinality) throws MDSException;

    public void set(byte[] value) throws MDSException;

    public byte[] getByteArray() throws MDSException;

    public MDSQuery createQuery() throws MDSException;

    public void useMachineNameSubscript(boolean use);

    /**
     * In MDSNodeReferenceJNI this overload passes a fixed range size of 1000000 to the same native
     * call the two-argument form uses.
     */
    public void setECPMode(int mode);

    public void setECPMode(int mode, int rangeSize);
}
