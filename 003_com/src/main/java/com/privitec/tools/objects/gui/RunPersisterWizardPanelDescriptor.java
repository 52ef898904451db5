package com.privitec.tools.objects.gui;

import com.privitec.tools.SchemaBuilder;
import com.privitec.tools.SchemaBuilderWizard;
import com.privitec.tools.objects.common.PersisterProperties;
import com.privitec.tools.objects.gui.wizard.WizardPanel;
import com.privitec.tools.objects.gui.wizard.WizardPanelDescriptor;

 /**
  * Shared accessors for wizard descriptors whose parent is a SchemaBuilderWizard.
  */
 public abstract class RunPersisterWizardPanelDescriptor extends WizardPanelDescriptor
{

    public RunPersisterWizardPanelDescriptor(Object identifier, WizardPanel wizardPanel, Object owner)
    {
        super(identifier, wizardPanel, owner);
    }

	/**
	 * The cast throws ClassCastException if the parent is not a SchemaBuilderWizard.
	 */
	SchemaBuilder getRunPersister() 
	{
		return ((SchemaBuilderWizard)getParent()).getRunPersister();	
	}

	SchemaBuilderWizard getMyParent()
	{
		return (SchemaBuilderWizard)getParent();
	}
	
	PersisterProperties getPersisterProperties()
	{
		return getRunPersister().getPersisterProperties();
	}
	
}
