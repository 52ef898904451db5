package com.privitec.tools.objects;

import java.net.URL;
import java.util.Collection;

/**
 * Provides necessary functionality to generate persistent
 * classes and data structures. This configurator complements
 * a {@link DefaultConfiguratorForPath DefaultConfiguratorForPath}
 * with settable values for the java projection directory, the
 * replacements for '$' and '_', the maximal string lengths and
 * index rebuilding.
 *
 * @see DefaultConfiguratorForPath
 */
public class SchemaBuilderConfigurator extends DefaultConfiguratorForPath {
    private String  mProjectionDir;
    private String  mDollarReplacement;
    private String  mUnderscoreReplacement;
    /**
     * Held as strings so that null means unset and falls back to the superclass default; parsed on
     * every call.
     */
    private String  mMaxStringLength;
    private String  mMaxStringLengthInKey;
    /**
     * Defaults to false, so Persister skips index rebuilding unless this is set.
     */
    private boolean mRebuildIndices;



    public SchemaBuilderConfigurator(String path, String filter) {
        super(path, filter);
    }

    public SchemaBuilderConfigurator(URL[] classpath, String[] filter) {
        super(classpath, filter);
    }

    /**
     * Null unless set; Persister passes it as the target directory for projections.
     */
    public String getJavaSourceDir() {
        return mProjectionDir;
    }

    public void setJavaSourceDir(String sourceDir) {
        mProjectionDir = sourceDir;
    }

    /**
     * Persister.persist() hands this to the mapping tool as the replacement for '$'.
     */
    public String getDollarReplacement() {
        return mDollarReplacement;
    }

    public void setDollarReplacement(String replacement) {
        mDollarReplacement = replacement;
    }

    public boolean rebuildIndices() {
        return mRebuildIndices;
    }

    public void setRebuildIndices(boolean doRebuild) {
        mRebuildIndices= doRebuild;
    }

    public String getUnderscoreReplacement() {
        return mUnderscoreReplacement;
    }

    public void setUnderscoreReplacement(String replacement) {
        mUnderscoreReplacement = replacement;
    }

    public int getMaxStringLength() {
        if (mMaxStringLength == null) {
            return super.getMaxStringLength();
        }
        // "255" gives 255; a non-numeric value such as "abc" throws NumberFormatException.
        return Integer.parseInt(mMaxStringLength);
    }

    public void setMaxStringLength(String maxStringLength) {
        mMaxStringLength = maxStringLength;
    }

    public int getMaxStringLengthInKey() {
        if (mMaxStringLengthInKey == null) {
            return super.getMaxStringLengthInKey();
        }
        return Integer.parseInt(mMaxStringLengthInKey);
    }

    public void setMaxStringLengthInKey(String maxStringLengthInKey) {
        mMaxStringLengthInKey = maxStringLengthInKey;
    }

    /**
     * Return the classes to persist as found by the superclass.
     *
     * @throws ClassNotFoundException if no classes were found.
     */
    public Collection getJavaClassesToPersist()
      throws ClassNotFoundException {

        Collection result = super.getJavaClassesToPersist();

        // An empty result is an error, so Persister never runs with nothing to generate.
        if(result.size() == 0) {
            throw new ClassNotFoundException("No classes to process");
        }

        return result;
    }

}
