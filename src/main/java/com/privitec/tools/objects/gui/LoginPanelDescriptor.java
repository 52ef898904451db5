/*
 * Wires the login panel into the wizard as a step with no Back target, followed by the standard
 * options panel. When shown, it enables Next from the panel's last lookup. When left, it copies
 * server, port, user, password and namespace into the persister properties. It then has the parent
 * connect and enables Next only if that connection succeeds.
 */
package com.privitec.tools.objects.gui;

import com.privitec.tools.SchemaBuilderWizard;

public class LoginPanelDescriptor extends RunPersisterWizardPanelDescriptor {
	
	public static final String IDENTIFIER = "LOGIN_PANEL";

	public LoginPanelDescriptor(SchemaBuilderWizard wizard) {
		super(IDENTIFIER, new LoginPanel(), wizard);
	}

	
	public Object getNextPanelDescriptor() {
		return "STANDARD_OPTIONS_PANEL";
	}

	public Object getBackPanelDescriptor() {
		return null;
	}

	public void displayingPanel() {
		if(((LoginPanel)getPanelComponent()).getConnected()) {
			getWizard().setNextFinishButtonEnabled(true);
			}else {
			getWizard().setNextFinishButtonEnabled(false);
		}
	}
	
	public void updatePersisterProperties() {
		LoginPanel panel = (LoginPanel) getPanelComponent();
		getPersisterProperties().updateLoginInfo(panel.getServer(),panel.getPort(),panel.getUser(),panel.getPassword(), panel.getNameSpace());
	}
	
	public void aboutToHidePanel() {
		updatePersisterProperties();
		// Runs after the properties update, so the parent's connect sees the values just entered.
		setNextButtonAccordingToConnection();
	}
	
	private void setNextButtonAccordingToConnection() {
		getMyParent().connect();
		if (getMyParent().isConnected()) {
			getWizard().setNextFinishButtonEnabled(true);
		} else {
			getWizard().setNextFinishButtonEnabled(false);
		}
	}

	
	
	public Object getId() {
		return IDENTIFIER;
	}

}
