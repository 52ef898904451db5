/*
 * Registers the standard options page with the wizard under STANDARD_OPTIONS_PANEL, with Back
 * leading to the login page and Next to the what-to-select page. It reloads the panel each time it
 * is shown, and whenever the page is hidden it writes the panel's settings into the persister
 * properties.
 */
package com.selberix.pojo.tools.objects.gui;

import com.selberix.pojo.tools.SchemaBuilderWizard;

public class OptionsStandardPanelDescriptor extends OptionsAbstractPanelDescriptor
{
	public static final String	IDENTIFIER	= "STANDARD_OPTIONS_PANEL"; //$NON-NLS-1$
	private String				mNextButton;
	
	public OptionsStandardPanelDescriptor(SchemaBuilderWizard mainApplication)
	{
		super(IDENTIFIER, new OptionsStandardPanel(), mainApplication);
	}
	
	public Object getNextPanelDescriptor()
	{
		return WhatToSelectPanelDescriptor.IDENTIFIER;
	}
	
	public Object getBackPanelDescriptor()
	{
		return LoginPanelDescriptor.IDENTIFIER;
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
		// Saving runs on hide whichever way the user leaves, whether Back or Next.
		updatePersisterProperties();
	}
	
	public Object getId()
	{
		return IDENTIFIER;
	}
	
	/**
	 * Reads the panel's fields, already updated by the widget listeners, and passes them to the
	 * persister properties in one call, then sets the merge flag separately.
	 */
	protected void update()
	{
		OptionsAbstractPanel panel = (OptionsAbstractPanel) getPanelComponent();
		//Make sure the standard options get updated.
		getPersisterProperties().updateStandardOptions(panel.getExclude(), panel.getDefaultAccessLevel(), panel.getDefaultAccessType(), panel.getOrmProvider(),panel.mDoMerge);
		getPersisterProperties().setDoMerge(panel.isDoMerge());
	}
}
