/*
 * Ant task that moves the listed properties of the class named by classname down into the listed
 * subclasses by calling Property.pushDown. RefactoringTask.execute() checks the attributes and
 * runs this inside a transaction. It then compiles the returned class names, commits and rebuilds
 * their indices, rolling back if anything fails.
 */
package com.privitec.tools.objects;

import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.privitec.tools.objects.refactoring.Property;

import org.apache.tools.ant.BuildException;

/**
 * This is an ant task porting the
 * {@link com.privitec.tools.objects.refactoring.Property#pushDown Property.pushDown()}
 * method into an ant task.
 * @see RefactoringTask
 * @see com.privitec.tools.objects.refactoring.Property#pushDown
 * @see com.privitec.tools.objects.refactoring.Property#pullUp
 */
public class PushDownTask extends RefactoringTask {
    private String[] mSubclasses;
    private String[] mProperties;

    /**
     * Rebuilds the comma-separated form from the array that setProperties() produced.
     */
    public String getProperties() {
        String result = mProperties[0];
        for (int i=1; i<mProperties.length; i++) {
            result+=","+mProperties[i];
        }
        return result;
    }

    /**
     * Limit 0 drops trailing empty strings, so "a,b," becomes ["a","b"].
     */
    public void setProperties(String properties) {
        mProperties= properties.split(",",0);
    }

    public String getSubclasses() {
        String result = mSubclasses[0];
        for (int i=1; i<mSubclasses.length; i++) {
            result+=","+mSubclasses[i];
        }
        return result;
    }

    /**
     * Several subclasses can be given in one comma-separated attribute, for example "Sub1,Sub2".
     */
    public void setSubclasses(String subclasses) {
        mSubclasses = subclasses.split(",",0);
    }

    /**
     * Both lists are required on top of classname and the connection checked by the base task.
     */
    protected void checkAttributes() throws BuildException {
        super.checkAttributes();
        if (mProperties == null) {
            throw new BuildException("Missing required attribute: properties");
        }
        if (mSubclasses == null) {
            throw new BuildException("Missing required attribute: subclasses");
        }
    }

    public String execute(Database db) throws BuildException {
        try {
            return Property.pushDown(db, mClassName, mSubclasses, mProperties);
        }
        catch(CacheException ex) {
            ex.printFullTrace(System.err);
            // The stack trace is printed first, and the wrapped CacheException stays the cause of
            // the BuildException.
            throw new BuildException("Failed to push down properties " + getProperties() + " to " + getSubclasses() + " from class " + mClassName, ex);
        }
    }

}
