/*
 * Holds three string settings for a round-trip projection run: a Java package, a generation type
 * and a directory. Defaults are an empty package, "default" and "." and each setter stores its
 * argument unchanged.
 */
package com.selberix.pojo.tools.objects.ant;

public class RoundTripProjectionOptions {

	private String defaultJavaProjectionPackage = "";
	private String generationtype = "default";
	private String projectionDir = ".";

	/**
	 * @return Returns the defaultJavaProjectionPackage.
	 */
	public String getDefaultJavaProjectionPackage() {
		return defaultJavaProjectionPackage;
	}

	/**
	 * @param defaultJavaProjectionPackage The defaultJavaProjectionPackage to set.
	 */
	public void setDefaultJavaProjectionPackage(String defaultJavaProjectionPackage) {
		this.defaultJavaProjectionPackage = defaultJavaProjectionPackage;
	}
	public String getGenerationType() {
		return generationtype;
	}

	/**
	 * Any string is accepted here, unlike metadata checks elsewhere; callers must pass a name the
	 * reader of this option understands.
	 */
	public void setGenerationType(String generationtype) {
		this.generationtype = generationtype;
	}

	public void setProjectionDir(String dir) {
		this.projectionDir = dir;
	}

	public String getProjectionDir() {
		return projectionDir;
	}
}
