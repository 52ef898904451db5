package com.selberix.pojo.tools.objects.gui.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the Back, Next/Finish and Cancel buttons, and sets the buttons to the rules of the page
 * that is shown.
 */
public class WizardController implements ActionListener {

	private Wizard mWizard;

	public WizardController(Wizard wizard) {
		mWizard = wizard;
	} // WizardController

	/**
	 * Back and Next show the page that the current descriptor names; Next on the last page and
	 * Cancel close the wizard.
	 */
	public void actionPerformed(ActionEvent evt) {
		WizardPanelDescriptor descriptor = mWizard.getModel().getCurrentPanelDescriptor();
		String command = evt.getActionCommand();
		if (command.equals(Wizard.CANCEL_BUTTON_ACTION_COMMAND)) {
			mWizard.close(Wizard.CANCEL_RETURN_CODE);
		} else if (command.equals(Wizard.BACK_BUTTON_ACTION_COMMAND)) {
			mWizard.setCurrentPanel(descriptor.getBackPanelDescriptor());
		} else if (command.equals(Wizard.NEXT_BUTTON_ACTION_COMMAND)) {
			Object nextId = descriptor.getNextPanelDescriptor();
			if (WizardPanelDescriptor.FINISH.equals(nextId)) {
				mWizard.close(Wizard.FINISH_RETURN_CODE);
			} else {
				mWizard.setCurrentPanel(nextId);
			}
		} // if-else
	} // actionPerformed

	/**
	 * Called when the current page changes, before the page's own about/displaying methods, which
	 * may disable Next again. Back is enabled where the page has one; Next reads Finish on the
	 * last page.
	 */
	public void resetButtonsToPanelRules() {
		WizardModel model = mWizard.getModel();
		WizardPanelDescriptor descriptor = model.getCurrentPanelDescriptor();
		model.setButtonProperty("cancelButtonTextProperty", Wizard.CANCEL_TEXT);
		model.setButtonProperty("cancelButtonIconProperty", Wizard.CANCEL_ICON);
		model.setButtonProperty("backButtonTextProperty", Wizard.BACK_TEXT);
		model.setButtonProperty("backButtonIconProperty", Wizard.BACK_ICON);
		model.setBackButtonEnabled(Boolean.valueOf(descriptor.getBackPanelDescriptor() != null));
		if (WizardPanelDescriptor.FINISH.equals(descriptor.getNextPanelDescriptor())) {
			model.setButtonProperty("nextButtonTextProperty", Wizard.FINISH_TEXT);
			model.setButtonProperty("nextButtonIconProperty", Wizard.FINISH_ICON);
		} else {
			model.setButtonProperty("nextButtonTextProperty", Wizard.NEXT_TEXT);
			model.setButtonProperty("nextButtonIconProperty", Wizard.NEXT_ICON);
		}
		model.setNextFinishButtonEnabled(Boolean.TRUE);
	} // resetButtonsToPanelRules

}
