/*
 * Registers the projection panel with the wizard under ADVANCED_OPTIONS_PANEL, with Back leading
 * to the standard options page and Next to the what-to-select page. Showing the page loads it, and
 * hiding it in either direction saves the projection settings.
 */
package com.selberix.pojo.tools.objects.gui;

import com.selberix.pojo.tools.SchemaBuilderWizard;

public class ProjectionDescriptor  extends OptionsAbstractPanelDescriptor
{
	public static final String	IDENTIFIER	= "ADVANCED_OPTIONS_PANEL"; //$NON-NLS-1$
	private String				mNextButton;
	
	public ProjectionDescriptor(SchemaBuilderWizard mainApplication)
	{
		super(IDENTIFIER, new ProjectionPanel(), mainApplication);
	}
	
	public Object getNextPanelDescriptor()
	{
		return WhatToSelectPanelDescriptor.IDENTIFIER;
	}
	
	public Object getBackPanelDescriptor()
	{
		return OptionsStandardPanelDescriptor.IDENTIFIER;
	}
	
	public void displayingPanel()
	{
		load();
	}
	
	public void updatePersisterProperties()
	{
		update();
	}
	
	public void aboutToHidePanel()
	{
		updatePersisterProperties();
	}
	
	public Object getId()
	{
		return IDENTIFIER;
	}
	
	protected void update()
	{
		// The generation type int is converted to its decimal string before being stored, so 2
		// becomes "2", alongside the package and path strings.
		OptionsAbstractPanel panel = (OptionsAbstractPanel) getPanelComponent();
		//Make sure the projection options get updated.
		getPersisterProperties().updateProjectionOptions(panel.getDefaultJavaProjectionPackage(),
				new Integer(panel.getGenerationType()).toString(),
				panel.getProjectionPath());
	}
}
