/*
 * Base wizard descriptor that casts its parent to SchemaBuilderWizard to reach the SchemaBuilder
 * and its PersisterProperties.
 */
package com.selberix.pojo.tools.objects.gui;

import com.selberix.pojo.tools.objects.SchemaBuilder;
import com.selberix.pojo.tools.SchemaBuilderWizard;
import com.selberix.pojo.tools.objects.gui.wizard.WizardPanel;
import com.selberix.pojo.tools.objects.gui.wizard.WizardPanelDescriptor;

 public abstract class RunPersisterWizardPanelDescriptor extends WizardPanelDescriptor
{

    public RunPersisterWizardPanelDescriptor(Object identifier, WizardPanel wizardPanel, Object owner)
    {
        super(identifier, wizardPanel, owner);
    }

	SchemaBuilder getRunPersister() 
	{
		// The parent is cast again on each call, so a parent of another type throws
		// ClassCastException.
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
