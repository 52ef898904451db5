package com.selberix.pojo.tools.objects.ant;

import org.apache.tools.ant.BuildException;

/**
 * Holds the introspection settings as strings. Only metadata is checked by its setter; the other
 * fields store whatever string they are given.
 */
public class IntrospectionOptions {

	private String defaultAccessLevel = "protected";

	private String metadata = "default";
	private String exclude = "";
	private String defaultAccessType = "getters and setters";

	/**
	 * @return Returns the defaultAccessLevel.
	 */
	public String getDefaultAccessLevel() {
		return defaultAccessLevel;
	}

	/**
	 * @param defaultAccessLevel The defaultAccessLevel to set.
	 */
	public void setDefaultAccessLevel(String defaultAccessLevel) {
		this.defaultAccessLevel = defaultAccessLevel;
	}



	/**
	 * Each flag is a distinct bit, so several can be combined with bitwise OR and tested with AND.
	 */
	public final static int DEFAULT_ORM_PROVIDER_INT = 0x01;
	public final static int USE_ANNOTATIONS_ORM_PROVIDER_INT = 0x02;
	public final static int USE_HIBERNATE_ORM_PROVIDER_INT = 0x04;



	/**
	 * @return Returns the metaData.
	 */
	public String getMetadata() {
		return metadata;
	}

	/**
	 * @param metaData The metaData to set.
	 */
	public void setMetadata(String metaData) throws BuildException {
		// Only "default", "annotations" and "hibernate" are accepted. Any other value throws
		// BuildException and leaves the previous value in place. A null argument throws
		// NullPointerException.
		if (metaData.equals("default")) {
			this.metadata = "default";
		} else if (metaData.equals("annotations")) {
			this.metadata = "annotations";
		} else if (metaData.equals("hibernate")) {
			this.metadata = "hibernate";
		} else {
			throw new BuildException("Bad value " + metaData + " for metadata");
		}

	}

	/**
	 * @return Returns the exclude.
	 */
	public String getExclude() {
		return exclude;
	}

	/**
	 * @param exclude The exclude to set.
	 */
	public void setExclude(String exclude) {
		this.exclude = exclude;
	}

	/**
	 * @return Returns the defaultAccessType.
	 */
	public String getDefaultAccessType() {
		return defaultAccessType;
	}

	/**
	 * @param defaultAccessType The defaultAccessType to set.
	 */
	public void setDefaultAccessType(String defaultAccessType) {
		this.defaultAccessType = defaultAccessType;
	}
}
