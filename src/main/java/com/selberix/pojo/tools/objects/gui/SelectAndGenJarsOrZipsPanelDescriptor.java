/*
 * Wizard step for the archive-list page: it registers the panel under IDENTIFIER, sends Back to
 * the selection page and Next to the wizard's finish, refreshes the panel from the persister
 * properties each time it is shown, and writes the panel's include value back when the wizard is
 * about to close.
 */
package com.selberix.pojo.tools.objects.gui;

import com.selberix.pojo.tools.SchemaBuilderWizard;
import com.selberix.pojo.tools.objects.gui.wizard.WizardPanelDescriptor;

public class SelectAndGenJarsOrZipsPanelDescriptor extends RunPersisterWizardPanelDescriptor  {

    public static final String IDENTIFIER = "GENERATE_JARS_OR_ZIPS_PANEL";

    public SelectAndGenJarsOrZipsPanelDescriptor(SchemaBuilderWizard parent) {
        super(IDENTIFIER, new SelectAndGenJarsOrZipsPanel(), parent);
    }

    public Object getBackPanelDescriptor() {
        return WhatToSelectPanelDescriptor.IDENTIFIER;
    }

    public void displayingPanel() {
        ((SelectAndGenJarsOrZipsPanel) getPanelComponent()).updatePanel();
    }

    public Object getNextPanelDescriptor() {
        return WizardPanelDescriptor.FINISH;
    }

    /**
     * Copies the panel's include value into the shared persister properties.
     */
    public void updatePersisterProperties() {
        SelectAndGenJarsOrZipsPanel panel = (SelectAndGenJarsOrZipsPanel) getPanelComponent();

        getPersisterProperties().setInclude(panel.getInclude());
    }

    public void aboutToCloseWizard() {
        updatePersisterProperties();        
    }

    public Object getId() {
        return IDENTIFIER;
    }

}
