/*
 * Stand-in for the client library's name set of a Java projection (the server cannot be had): one
 * name, a package or a short class name, as the interface, the POJO and the generated
 * implementation know it.
 */
package com.selberix.classes.Compiler.LG;

public class JavaBlockNameSet {

    private String mInterface;
    private String mPojo;
    private String mImplementation;

    public String getInterface() {
        return mInterface;
    }

    public void setInterface(String pName) {
        mInterface = pName;
    }

    public String getPojo() {
        return mPojo;
    }

    public void setPojo(String pName) {
        mPojo = pName;
    }

    public String getImplementation() {
        return mImplementation;
    }

    public void setImplementation(String pName) {
        mImplementation = pName;
    }
}
