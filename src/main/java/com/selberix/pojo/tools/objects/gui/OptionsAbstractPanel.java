/*
 * Base for the option wizard pages. setFromParent copies nine settings from the persister
 * properties into protected fields, which subclasses can change and the getters report. The
 * getters return only what the last setFromParent call or a subclass left in these fields; they
 * never read the properties themselves.
 */
package com.selberix.pojo.tools.objects.gui;

public abstract class OptionsAbstractPanel extends RunPersisterWizardPanel {

	protected String mInclude;
	protected String mExclude;
		protected String mDefaultAccessLevel;
		protected String mDefaultAccessType = null;
		protected String mDefaultJavaProjectionPackage;
		protected boolean mDoMerge;
		protected int mGenerationType;
		protected String mOrmProvider;
		protected String mProjectionOutputDirectory;
	
		
	
	public void setFromParent(){
	    mInclude = getPersisterProperties().getInclude();
	    mExclude = getPersisterProperties().getExclude();
	    mDefaultAccessLevel = getPersisterProperties().getDefaultAccessLevel();
	    mDefaultAccessType = getPersisterProperties().getDefaultAccessType();
	    mDefaultJavaProjectionPackage = getPersisterProperties().getDefaultJavaProjectionPackage();
	    mDoMerge = getPersisterProperties().getDoMerge();
	    mOrmProvider = getPersisterProperties().getOrmProvider();
	    mGenerationType = getPersisterProperties().getGenerationType();
	    // Loaded from the projection directory setting and reported by getProjectionPath.
	    mProjectionOutputDirectory = getPersisterProperties().getProjectionDirectory();
	    
	}
	/**
	 * @return Returns the mInclude.
	 */
	public String getInclude() {
	    return mInclude;
	}
	/**
	 * @return Returns the mExclude.
	 */
	public String getExclude() {
	    return mExclude;
	}
	/**
	 * @return Returns the mDefaultAccessLevel.
	 */
	public String getDefaultAccessLevel() {
	    return mDefaultAccessLevel;
	}
	/**
	 * @return Returns the mDefaultAccessType.
	 */
	public String getDefaultAccessType() {
	    return mDefaultAccessType;
	}
	/**
	 * @return Returns the mDefaultJavaProjectionPackage.
	 */
	public String getDefaultJavaProjectionPackage() {
	    return mDefaultJavaProjectionPackage;
	}
	/**
	 * @return Returns the mDoMerge.
	 */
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
