/*
 * Base for option panels that keep a cached copy of the generation settings held in the persister
 * properties. setFromParent pulls these into protected fields: the include and exclude filters,
 * access level and type defaults, projection package and output directory, merge flag, ORM
 * provider and generation type. The getters return those copies, so they reflect the last
 * setFromParent call or whatever a subclass has since written into the fields.
 */
package com.privitec.tools.objects.gui;

public abstract class OptionsAbstractPanel extends RunPersisterWizardPanel {

    /**
     * Until setFromParent runs, the string fields are null, mDoMerge is false and mGenerationType
     * is 0.
     */
    protected String mInclude;
    protected String mExclude;
    protected String mDefaultAccessLevel;
    protected String mDefaultAccessType = null;
    protected String mDefaultJavaProjectionPackage;
    protected boolean mDoMerge;
    protected int mGenerationType;
    protected String mOrmProvider;
    protected String mProjectionOutputDirectory;

    public OptionsAbstractPanel() {
        super();
    }

    public void setFromParent() {
        mInclude = getPersisterProperties().getInclude();
        mExclude = getPersisterProperties().getExclude();
        mDefaultAccessLevel = getPersisterProperties()
                .getDefaultAccessLevel();
        mDefaultAccessType = getPersisterProperties()
                .getDefaultAccessType();
        mDefaultJavaProjectionPackage = getPersisterProperties()
                .getDefaultJavaProjectionPackage();
        mDoMerge = getPersisterProperties().getDoMerge();
        mOrmProvider = getPersisterProperties().getOrmProvider();
        mGenerationType = getPersisterProperties().getGenerationType();
        mProjectionOutputDirectory = getPersisterProperties()
                .getProjectionDirectory();

    }

    public String getInclude() {
        return mInclude;
    }

    public String getExclude() {
        return mExclude;
    }

    public String getDefaultAccessLevel() {
        return mDefaultAccessLevel;
    }

    public String getDefaultAccessType() {
        return mDefaultAccessType;
    }

    public String getDefaultJavaProjectionPackage() {
        return mDefaultJavaProjectionPackage;
    }

    public boolean isDoMerge() {
        return mDoMerge;
    }

    public int getGenerationType() {
        return mGenerationType;
    }

    public String getOrmProvider() {
        return mOrmProvider;
    }

    public String getProjectionPath() {
        return mProjectionOutputDirectory;
    }

}
