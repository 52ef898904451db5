/*
 * Wizard step that asks whether to pick jars/zips or classes and stores the answer as the
 * selection type "jars" or "classes" in the shared persister properties each time the panel is
 * hidden. When the panel is about to show, the Next target is chosen from the stored type: the
 * jars-or-zips panel for "jars", otherwise the class-path panel. Changing the type clears the
 * include list and classpath and raises the changed-type flag.
 */
package com.selberix.pojo.tools.objects.gui;

import com.selberix.pojo.tools.SchemaBuilderWizard;

public class WhatToSelectPanelDescriptor extends RunPersisterWizardPanelDescriptor {
	public static final String IDENTIFIER = "WHAT_TO_SELECT_PANEL";

	/**
	 * Starts at the jars-or-zips panel; aboutToDisplayPanel and setNextButton replace it.
	 */
	private String mNextButton = SelectAndGenJarsOrZipsPanelDescriptor.IDENTIFIER;

	public WhatToSelectPanelDescriptor(SchemaBuilderWizard schemaBuilderWizard) {
		super(IDENTIFIER, new WhatToSelectPanel(), schemaBuilderWizard);
	}

	public Object getNextPanelDescriptor() {
		return mNextButton;
	}

	public Object getBackPanelDescriptor() {
		return OptionsStandardPanelDescriptor.IDENTIFIER;
	}

	public void aboutToDisplayPanel() {
		// Requires a non-null selection type; any value other than "jars", "classes" included,
		// routes to the class-path panel.
		if (getPersisterProperties().getSelectionType().equals("jars"))
			mNextButton = SelectAndGenJarsOrZipsPanelDescriptor.IDENTIFIER;
		else
			mNextButton = SelectClassPathPanelDescriptor.IDENTIFIER;
	}

	public void updatePersisterProperties() {
		WhatToSelectPanel panel = (WhatToSelectPanel) (getPanelComponent());
		// true from getSelectJarsOrZips gives "jars", false gives "classes".
		String val = (panel.getSelectJarsOrZips()) ? "jars" : "classes";
		// Switching the selection type discards the previous include list and classpath
		if (!val.equals(getPersisterProperties().getSelectionType())) {
			getPersisterProperties().setInclude("");
			getPersisterProperties().setClassPath("");
			// The flag is set on every hide, so it only reports whether this latest hide changed
			// the type.
			getPersisterProperties().setChangedSelectionType(true);
		} else {
			getPersisterProperties().setChangedSelectionType(false);
		}
		getPersisterProperties().setSelectionType(val);
	}

	/**
	 * Saves the choice each time the wizard leaves this panel.
	 */
	public void aboutToHidePanel() {
		updatePersisterProperties();
	}

	public void setNextButton(String nextButton) {
		mNextButton = nextButton;
	}

	public Object getId() {
		return IDENTIFIER;
	}
}
