package com.selberix.pojo.tools.objects.gui.wizard;

import javax.swing.JPanel;

/**
 * A page of the wizard. Its descriptor is set when the descriptor is made, so the page can reach
 * the descriptor's parent and wizard once initialize builds it.
 */
public abstract class WizardPanel extends JPanel {

	private WizardPanelDescriptor mPanelDescriptor;

	public WizardPanelDescriptor getPanelDescriptor() {
		return mPanelDescriptor;
	} // getPanelDescriptor

	void setPanelDescriptor(WizardPanelDescriptor panelDescriptor) {
		mPanelDescriptor = panelDescriptor;
	} // setPanelDescriptor

	/**
	 * Builds the page. Called once, when the page is registered with the wizard.
	 */
	public abstract void initialize();

}
