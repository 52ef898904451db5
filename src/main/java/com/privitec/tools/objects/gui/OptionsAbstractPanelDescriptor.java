/*
 * Base descriptor whose load refreshes its options panel from the persister properties.
 */
package com.privitec.tools.objects.gui;

import com.privitec.tools.objects.gui.wizard.WizardPanel;

public abstract class OptionsAbstractPanelDescriptor extends
		RunPersisterWizardPanelDescriptor {

	public OptionsAbstractPanelDescriptor(Object identifier, WizardPanel panel,
			Object wizard) {
		super(identifier, panel, wizard);

	}

	/**
	 * The panel given to the constructor must be an OptionsAbstractPanel, or this cast throws
	 * ClassCastException.
	 */
	protected void load() {
		((OptionsAbstractPanel) getPanelComponent()).setFromParent();
	}

}
