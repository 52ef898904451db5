/*
 * Stand-in for the proxy of the server's property definition (the server cannot be had): a
 * property of a class definition (ClassDefinition) of the namespace's dictionary.
 */
package com.selberix.classes.Dictionary;

import com.selberix.cache.ClassDictionary.PropertyDef;

public class PropertyDefinition {

    PropertyDef mDef;
    /** The class whose tables hold the property's values, in column mColumn. */
    String mStoredIn;
    String mColumn;
    private ClassDefinition mParent;

    PropertyDefinition(PropertyDef pDef, String pClass) {
        mDef = pDef;
        mStoredIn = pClass;
        mColumn = pDef.name;
    }

    public String getName() {
        return mDef.name;
    }

    public void setName(String pName) {
        mDef.name = pName;
    }

    /**
     * Moves the property to class definition pParent.
     */
    public void setparent(ClassDefinition pParent) {
        if (mParent != null)
            mParent.getProperties().remove(this);
        mParent = pParent;
        pParent.getProperties().add(this);
    }
}
