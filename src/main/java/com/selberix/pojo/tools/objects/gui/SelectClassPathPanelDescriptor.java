/*
 * Wizard descriptor for the classpath step: it sits between the what-to-select step and the
 * classes-or-directories step. On display it clears the directory if the selection type changed
 * and sets Next from whether a directory is chosen; on hide it clears the changed flag and stores
 * the directory as the classpath.
 */
package com.selberix.pojo.tools.objects.gui;

import com.selberix.pojo.tools.SchemaBuilderWizard;

public class SelectClassPathPanelDescriptor extends RunPersisterWizardPanelDescriptor {
	public static final String IDENTIFIER = "SELECT_CLASSPATH_PANEL";

	public SelectClassPathPanelDescriptor(SchemaBuilderWizard wizard) {
		super(IDENTIFIER, new SelectClassPathPanel(), wizard);
	}

	public Object getNextPanelDescriptor() {
		return SelectAndGenClassesOrDirsPanelDescriptor.IDENTIFIER;
	}

	public Object getBackPanelDescriptor() {
		return WhatToSelectPanelDescriptor.IDENTIFIER;
	}

	public void aboutToDisplayPanel() {
		SelectClassPathPanel panel = (SelectClassPathPanel) getPanelComponent();
		//	Clear the directory when the selection type has changed
		if (getPersisterProperties().isChangedSelectionType()) {
			panel.getDirUtility().setDir("");
		}
		setNextButtonAccordingToClassPath();
	}

	public void updatePersisterProperties() {
		// The comparison runs before setClassPath overwrites the stored value; a changed directory
		// resets include to "", so entries picked under the old classpath are dropped.
		if (!((SelectClassPathPanel) getPanelComponent()).getDir().equals(getPersisterProperties().getClassPath())) {
			getPersisterProperties().setInclude("");
		}
		getPersisterProperties().setClassPath(((DirProvider) getPanelComponent()).getDir());
	}
	
	/*
	 *	Persister properties are updated when the panel is hidden.
	 */
	public void aboutToHidePanel() {
		// Clearing the flag first means a later return to this step keeps the directory until the
		// selection type changes again.
		getPersisterProperties().setChangedSelectionType(false);
		updatePersisterProperties();
	}

	private void setNextButtonAccordingToClassPath() {
		SelectClassPathPanel panel = (SelectClassPathPanel) getPanelComponent();
		if (panel.getDir() == null || panel.getDir().equals("")) { //$NON-NLS-1$
			getWizard().setNextFinishButtonEnabled(false);
		} else {
			getWizard().setNextFinishButtonEnabled(true);
		}
	}

	public Object getId() {
		return IDENTIFIER;
	}

}
