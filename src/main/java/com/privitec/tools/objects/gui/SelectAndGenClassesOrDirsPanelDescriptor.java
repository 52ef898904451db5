/*
 * Wizard step that shows the class-or-directory panel, leads back to the class path step and
 * forward to finish. Each time the step is shown, the panel reloads from the properties, and on
 * close the panel's include list is written back.
 */
package com.privitec.tools.objects.gui;

import com.privitec.tools.SchemaBuilderWizard;
import com.privitec.tools.objects.gui.wizard.WizardPanelDescriptor;

public class SelectAndGenClassesOrDirsPanelDescriptor extends RunPersisterWizardPanelDescriptor {

    public static final String IDENTIFIER = "GENERATE_CLASSES_PANEL";

    public SelectAndGenClassesOrDirsPanelDescriptor(SchemaBuilderWizard parent) {
        super(IDENTIFIER, new SelectAndGenClassesOrDirsPanel(), parent);
    }

    public Object getBackPanelDescriptor() {
        return "SELECT_CLASSPATH_PANEL";
    }

    public void displayingPanel() {
        SelectAndGenClassesOrDirsPanel panel = (SelectAndGenClassesOrDirsPanel) getPanelComponent();
        panel.updatePanel();
    }

    public Object getNextPanelDescriptor() {
        return WizardPanelDescriptor.FINISH;
    }

    /**
     * Copies the panel's current include list into the include property; run when the wizard is
     * about to close.
     */
    public void updatePersisterProperties() {
        SelectAndGenClassesOrDirsPanel panel = (SelectAndGenClassesOrDirsPanel) getPanelComponent();
        getPersisterProperties().setInclude(panel.getInclude());
    }

    public void aboutToCloseWizard() {
        updatePersisterProperties();
    }

    public Object getId() {
        return IDENTIFIER;
    }
}
