/*
 * Stand-in for the proxy of the server's index definition (the server cannot be had): an index of
 * a class definition (ClassDefinition) of the namespace's dictionary.
 */
package com.selberix.classes.Dictionary;

import com.selberix.cache.ClassDictionary.IndexDef;

public class IndexDefinition {

    IndexDef mDef;
    private ClassDefinition mParent;

    IndexDefinition(IndexDef pDef) {
        mDef = pDef;
    }

    /**
     * The comma-separated names of the properties that the index is over.
     */
    public String getProperties() {
        return mDef.properties;
    }

    public void setProperties(String pProperties) {
        mDef.properties = pProperties;
    }

    /**
     * Moves the index to class definition pParent.
     */
    public void setparent(ClassDefinition pParent) {
        if (mParent != null)
            mParent.getIndices().remove(this);
        mParent = pParent;
        pParent.getIndices().add(this);
    }
}
