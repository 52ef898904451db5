/*
 * Holds the round-trip projection attributes of the Ant task. Defaults apply when an attribute is
 * not given: an empty package, generation type default, and the current directory for projection
 * output.
 */
package com.privitec.tools.objects.ant;

public class RoundTripProjectionOptions {

    private String defaultJavaProjectionPackage = "";
    private String generationtype = "default";
    private String projectionDir = ".";

    public String getDefaultJavaProjectionPackage() {
       return defaultJavaProjectionPackage;
    }

    public void setDefaultJavaProjectionPackage(String defaultJavaProjectionPackage) {
        this.defaultJavaProjectionPackage = defaultJavaProjectionPackage;
    }

    public String getGenerationType() {
       return generationtype;
    }

    public void setGenerationType(String generationtype) {
        this.generationtype = generationtype;
    }

    public void setProjectionDir(String value) {
        this.projectionDir = value;
    }

    public String getProjectionDir() {
        return projectionDir;
    }
   
}
