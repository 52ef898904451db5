/*
 * Stand-in for the client library's candidate key value (the library cannot be had): the values
 * of the properties of one unique index (the primary key, the id key or another unique index) of
 * a class, which find one object. Its text is CLASS:KEY{PROPERTIES}[VALUES], values and
 * properties separated by commas.
 */
package com.selberix.objects;

import java.util.List;

public class CandidateKey {

    private String mClassName;
    private String mName;
    private List<String> mProperties;
    private String[] mValues;

    public CandidateKey(String pClassName, String pName, List<String> pProperties) {
        mClassName = pClassName;
        mName = pName;
        mProperties = pProperties;
        mValues = new String[pProperties.size()];
    }

    /**
     * Sets the whole key from its text: the value of a key of one property, else the values of
     * its properties separated by commas, in their order.
     */
    public void set(String pValue) throws CacheException {
        String[] parts = mValues.length == 1 ? new String[] { pValue } : pValue.split(",", -1);
        if (parts.length != mValues.length)
            throw new CacheException("Key " + mName + " of class " + mClassName + " takes " + mValues.length
                + " values, not '" + pValue + "'");
        mValues = parts;
    }

    /**
     * Sets the value of the key's pIndex-th property.
     */
    public void set(int pIndex, Object pValue) {
        mValues[pIndex] = pValue == null ? null : pValue.toString();
    }

    public String[] toArray() {
        return mValues.clone();
    }

    public String getName() {
        return mName;
    }

    public List<String> getProperties() {
        return mProperties;
    }

    public String toString() {
        return mClassName + ":" + mName + "{" + String.join(",", mProperties) + "}[" + String.join(",", mValues) + "]";
    }
}
