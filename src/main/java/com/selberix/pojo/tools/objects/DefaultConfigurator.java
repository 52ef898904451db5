/*
 * Supplies shared defaults for configurators and leaves the choice of classes to persist to
 * subclasses. The constructor turns the interface's string defaults into int codes through the two
 * calc methods, and the setters can later replace those codes. The exclusion set is created lazily
 * by whichever of getExclusions or addExcludeString runs first.
 */
package com.selberix.pojo.tools.objects;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Basic configurator for some operations.
 */
public abstract class DefaultConfigurator implements Configurator {
    public SortedSet mExcludeList;
    //the default access level
    int mDefaultAccessLevel;
    //the default access type
    int mDefaultAccessType;
    //the default java projection package
    String mDefaultJavaProjectionPackage = "";

    /**
     * Both codes come from the Configurator string constants; a string that calcDefaultAccessType
     * does not recognise yields -1.
     */
    public DefaultConfigurator() {
        mDefaultAccessLevel = calcDefaultAccessLevel(DEFAULT_ACCESS_LEVEL);
        mDefaultAccessType = calcDefaultAccessType(DEFAULT_ACCESS_TYPE);
    }

    /**
     * Ensures "java" is in the set before returning it; the live set is returned, so a caller that
     * changes it changes this configurator's exclusions.
     */
    public Collection getExclusions() {
        if(mExcludeList == null) {
            mExcludeList = new TreeSet();
        }
        if(!mExcludeList.contains("java"))
            mExcludeList.add("java");
        return mExcludeList;
    }

    public int getDefaultAccessLevel() {
        return mDefaultAccessLevel;
    }

    public boolean enableOptimisticConcurrency() {
        return true;
    }

    public int getDefaultAccessType() {
        return mDefaultAccessType;
    }

    public String getDefaultJavaProjectionPackage() {
        // An empty package name, which is the field's initial value, is reported as null so
        // callers see a single marker for no package.
        if(mDefaultJavaProjectionPackage != null && mDefaultJavaProjectionPackage.equals("")) return null;
        return mDefaultJavaProjectionPackage;
    }

    /**
     * Example: with user.dir set to /home/u/app this gives /home/u/app/src.
     */
    public String getJavaSourceDir() {
        String userDir = System.getProperty("user.dir");
        return userDir + File.separator + "src";
    }

    // true for the default (-1) and the getters (12002) access types
    public boolean generateForGettersOnly() {
        if (mDefaultAccessType == -1 ||
                mDefaultAccessType == Java2DBMapping.ACCESS_TYPE_GETTERS) {
            return true;
        }
        return false;
    }

    public ClassLoader getLoader() {
        return Thread.currentThread().getContextClassLoader();
    }


    public void addExcludeString(String string) {
        if(mExcludeList == null) {
            mExcludeList = new TreeSet();
        }
        mExcludeList.add(string);
    }

    public void setDefaultAccessLevel(int level) {
         mDefaultAccessLevel = level;
    }

    public void setDefaultAccessType(int type) {
        mDefaultAccessType = type;
    }

    public void setDefaultJavaProjectionPackage(String pack) {
        mDefaultJavaProjectionPackage = pack;
    }

    /**
     * Matching is exact and case-sensitive; anything other than "private" or "public", such as
     * "Public", falls back to Modifier.PROTECTED.
     */
    public int calcDefaultAccessLevel(String accessLevel) {
        int result = Modifier.PROTECTED;
        if(accessLevel.equals("private")) result = Modifier.PRIVATE;
        else
            if(accessLevel.equals("public")) result = Modifier.PUBLIC;

        return result;
    }

    /**
     * Unrecognised strings, including differently cased ones, give -1, the same unset code that
     * generateForGettersOnly treats as getters.
     */
    public int calcDefaultAccessType(String accessType) {
        int result = -1;
        if(accessType.equals("fields")) result = Java2DBMapping.ACCESS_TYPE_FIELD;
        else
            if(accessType.equals("getters"))
                result = Java2DBMapping.ACCESS_TYPE_GETTERS;
            else
                if(accessType.equals("setters"))
                    result = Java2DBMapping.ACCESS_TYPE_GETTERS;
                else
                    if(accessType.equals("getters and setters"))
                        result = Java2DBMapping.ACCESS_TYPE_BOTH_ACCEESSORS;
        return result;
    }
}
