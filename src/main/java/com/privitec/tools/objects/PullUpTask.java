/*
 * Ant task that moves the listed properties of the class named by classname up into a superclass,
 * optionally with their indices, by calling Property.pullUp. RefactoringTask.execute() checks the
 * attributes, opens the database and a transaction, and then calls execute(Database) here. It
 * compiles the class names that call returns, commits, and rebuilds indices, rolling back on any
 * failure.
 */
package com.privitec.tools.objects;

import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.privitec.tools.objects.refactoring.Property;

import org.apache.tools.ant.BuildException;

/**
 * This is an ant task porting the
 * {@link com.privitec.tools.objects.refactoring.Property#pullUp Property.pullUp()}
 * method into an ant task.
 * @see RefactoringTask
 * @see com.privitec.tools.objects.refactoring.Property#pullUp
 * @see com.privitec.tools.objects.refactoring.Property#pushDown
 */
public class PullUpTask extends RefactoringTask {
    private String   mSuperclass;
    private String[] mProperties;
    private boolean  mPullIndices = true;

    /**
     * Joins the split names back with commas, so "a,b" read by setProperties() comes back as
     * "a,b".
     */
    public String getProperties() {
        String result = mProperties[0];
        for (int i=1; i<mProperties.length; i++) {
            result+=","+mProperties[i];
        }
        return result;
    }

    /**
     * A split limit of 0 drops trailing empty strings, so "a,b," gives ["a","b"].
     */
    public void setProperties(String properties) {
        mProperties= properties.split(",",0);
    }

    public String getSuperclass() {
        return mSuperclass;
    }

    public void setSuperclass(String superclass) {
        mSuperclass = superclass;
    }

    public boolean isPullIndices() {
        return mPullIndices;
    }

    /**
     * Indices are pulled up with the properties unless this attribute is set to false.
     */
    public void setPullindices(boolean doPull) {
        mPullIndices= doPull;
    }

    protected void checkAttributes() throws BuildException {
        super.checkAttributes();
        if (mProperties == null) {
            throw new BuildException("Missing required attribute: properties");
        }
        if (mSuperclass== null) {
            throw new BuildException("Missing required attribute: superclass");
        }
    }

    public String execute(Database db) throws BuildException {
        try {
            // The returned string is what the base task compiles and uses for index rebuilding.
            return Property.pullUp(db, mClassName, mSuperclass, mProperties, mPullIndices);
        }
        catch(CacheException ex) {
            ex.printFullTrace(System.err);
            throw new BuildException("Failed to pull up properties " + getProperties() + " to " + getSuperclass() + " from class " + mClassName, ex);
        }
    }

}
