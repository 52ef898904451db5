package com.selberix.pojo.tools.objects.gui;

import com.selberix.pojo.tools.SchemaBuilderWizard;
import com.selberix.pojo.tools.objects.gui.wizard.WizardPanelDescriptor;

public class SelectAndGenClassesOrDirsPanelDescriptor extends
        RunPersisterWizardPanelDescriptor {

    /** * Identifier used to denote this panel.
     */
    public static final String IDENTIFIER =
            "GENERATE_CLASSES_PANEL";

    /** * Constructs the descriptor for the class/directory selection panel.
     */
    public SelectAndGenClassesOrDirsPanelDescriptor(SchemaBuilderWizard wiz) {
        super(IDENTIFIER, new SelectAndGenClassesOrDirsPanel(), wiz);
    }

    /** * Retrieve the identifier of the panel that should precede this one.
     */
    @Override
    public Object getBackPanelDescriptor() {
        // Back goes to the class path selection panel.
        return SelectClassPathPanelDescriptor.IDENTIFIER;
    }

    /**
     * * Method called right before this panel is displayed allowing the panel   * to update itself with any saved values.
     */
    @Override
    public void displayingPanel() {
        ((SelectAndGenClassesOrDirsPanel) getPanelComponent()).updatePanel();
    }

    /**
     * Retrieve the identifier of the panel that should follow this one.
     */
    @Override
    public Object getNextPanelDescriptor() {
        // This is the last panel, so Next finishes the wizard.
        return WizardPanelDescriptor.FINISH;
    }


    @Override
    public void updatePersisterProperties() {
        // Store the values of this panel.
        SelectAndGenClassesOrDirsPanel thisPanel = (SelectAndGenClassesOrDirsPanel) getPanelComponent();
        getPersisterProperties().setInclude(thisPanel.getInclude());
    }

    @Override
    public void aboutToCloseWizard() {
        // The include list is stored first so the config file gets the current selection.
        updatePersisterProperties();
        getMyParent().writePropertiesToConfigFile();
    }

    @Override
    public Object getId() {
        return IDENTIFIER;
    }
}
