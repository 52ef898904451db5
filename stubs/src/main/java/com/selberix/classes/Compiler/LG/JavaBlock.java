/*
 * Stand-in for the client library's proxy of the server's Java projection settings of a class
 * (the server cannot be had): the projection's package and class names, what it extends and
 * implements, the exceptions its accessors may throw, the id placeholder and the eager fetch flag.
 * The stand-in server keeps them with the class definition (com.selberix.cache.ClassDictionary).
 */
package com.selberix.classes.Compiler.LG;

import java.util.ArrayList;
import java.util.List;

public class JavaBlock {

    private JavaBlockNameSet mPackage = new JavaBlockNameSet();
    private JavaBlockNameSet mJavaShortName = new JavaBlockNameSet();
    private String mExtends;
    private String mImplements;
    private List<String> mAllowedExceptions = new ArrayList<String>();
    private String mIdPlaceholder;
    private boolean mEagerFetchRequired;

    public JavaBlockNameSet getPackage() {
        return mPackage;
    }

    public JavaBlockNameSet getJavaShortName() {
        return mJavaShortName;
    }

    public String getExtends() {
        return mExtends;
    }

    public void setExtends(String pExtends) {
        mExtends = pExtends;
    }

    public String getImplements() {
        return mImplements;
    }

    public void setImplements(String pImplements) {
        mImplements = pImplements;
    }

    /**
     * The live list of exception class names.
     */
    public List<String> getAllowedExceptions() {
        return mAllowedExceptions;
    }

    public String getIdPlaceholder() {
        return mIdPlaceholder;
    }

    public void setIdPlaceholder(String pIdPlaceholder) {
        mIdPlaceholder = pIdPlaceholder;
    }

    public boolean isEagerFetchRequired() {
        return mEagerFetchRequired;
    }

    public void setEagerFetchRequired(boolean pEager) {
        mEagerFetchRequired = pEager;
    }

    /**
     * The stand-in's generator writes every projection under its own name, so it keeps no setting
     * here.
     */
    public void setResolveNameCollisions(boolean pResolve) {
    }
}
