/*
 * Ant task that renames a property of the class named by classname by calling Property.rename with
 * the old and new names. RefactoringTask.execute() validates the attributes and runs this inside a
 * transaction, then compiles the returned class names, commits and rebuilds their indices.
 */
package com.privitec.tools.objects;

import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.privitec.tools.objects.refactoring.Property;

import org.apache.tools.ant.BuildException;

public class RenamePropertyTask extends RefactoringTask {
    private String mOldPropName;
    private String mNewPropName;

    public String getNewname() {
        return mNewPropName;
    }

    public void setNewname(String newname) {
        mNewPropName= newname;
    }

    public String getProperty() {
        return mOldPropName;
    }

    public void setProperty(String property) {
        mOldPropName= property;
    }

    /**
     * Requires both the old and the new property name, on top of the base task's checks.
     */
    public void checkAttributes() throws BuildException {
        super.checkAttributes();
        if (mOldPropName== null) {
            throw new BuildException("Missing required attribute: property");
        }
        if (mNewPropName== null) {
            throw new BuildException("Missing required attribute: newname");
        }
    }

    public String execute(Database db) throws BuildException {
        try {
            // The returned class list drives compilation and index rebuilding in the base task.
            return Property.rename(db, mClassName, mOldPropName, mNewPropName);
        }
        catch(CacheException ex) {
            ex.printFullTrace(System.err);
            // The message names both properties and the class, and the CacheException is kept as
            // the cause.
            throw new BuildException("Failed to rename property " + mOldPropName + " to " + mNewPropName + " in class " + mClassName, ex);
        }
    }
}
