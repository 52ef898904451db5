/*
 * Base descriptor for the option pages. load refreshes the panel from the persister properties and
 * expects that panel to be an OptionsAbstractPanel.
 */
package com.selberix.pojo.tools.objects.gui;

import com.selberix.pojo.tools.objects.gui.wizard.WizardPanel;

public abstract class OptionsAbstractPanelDescriptor extends RunPersisterWizardPanelDescriptor {
	
	
	public OptionsAbstractPanelDescriptor(Object identifier,WizardPanel panel,Object wizard) {
		super(identifier, panel, wizard);
	
	}

	protected void load() {
		((OptionsAbstractPanel) getPanelComponent()).setFromParent();
	
	}


}
