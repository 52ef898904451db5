package com.selberix.pojo.tools.objects;

import java.util.Collection;

/**
 * All the information CacheGen needs to map from
 * Java classes to Cache classes should be held by Configurator
 */

public interface Configurator {


    /**
     * Returns the Java classes to be persisted.
     */
    public Collection getJavaClassesToPersist() throws ClassNotFoundException;

    /**
     * Directory where the Java source files are.
     *
     */
    public String getJavaSourceDir();


    /**
     * The mode in which the generator operates.
     */
    public boolean generateForGettersOnly();

    /**
     * Return classloader for current configuration.
     *
     */
    public ClassLoader getLoader();

    /**
     * Default access level
     * @return int
     */
    public int getDefaultAccessLevel();

    /**
     * Default access type
     * @return int
     */
    public int getDefaultAccessType();

    /**
     * Default java package
     * @return String
     */
    public String getDefaultJavaProjectionPackage();

    /**
     * Optimistic concurrency
     * @return boolean
     */
    public boolean enableOptimisticConcurrency();

    /**
     * Exclude list
     */
    public Collection getExclusions();

    /**
     * Configuration option constants; DefaultConfigurator turns the access level and access type
     * strings into int codes.
     */
    public static final String INCLUDE = "";
    public static final String EXCLUDE = "";
    public static final String DEFAULT_JAVA_PROJECTION_PACKAGE = "";

    /**
     * "protected" matches no explicit branch in DefaultConfigurator.calcDefaultAccessLevel, so it
     * yields the fallback 4.
     */
    public static final String DEFAULT_ACCESS_LEVEL = "protected";
    public static final String DEFAULT_ACCESS_TYPE = "";
    public static final String USE_ANNOTATIONS = "true";
    public static final String OPTIMISTIC_CONCURRENCY = "false";
    public static final String DO_MERGE = "true";

    /**
     * Names added here become part of the collection returned by getExclusions.
     */
    public void addExcludeString(String string);

    /**
     * Set the default access level (for classes)
     * @param  level
     */

    public void setDefaultAccessLevel(int level);

    /**
      * Set the default access type
      */

    public void setDefaultAccessType(int type);

    /**
      * Set the default package
      */
    public void setDefaultJavaProjectionPackage(String string);
}
