package com.selberix.pojo.tools.objects.gui.wizard;

import java.awt.Component;

/**
 * Describes one page of the wizard: its id, its panel, the object that owns the wizard, and the
 * ids of the pages before and after it. The wizard calls the about/displaying methods as it
 * changes pages.
 */
public abstract class WizardPanelDescriptor {

	/**
	 * The next id of the last page: Next then reads Finish and closes the wizard.
	 */
	public static final String FINISH = "FINISH";

	private Object mIdentifier;

	private WizardPanel mPanel;

	private Object mParent;

	private Wizard mWizard;

	public WizardPanelDescriptor(Object identifier, WizardPanel panel, Object parent) {
		mIdentifier = identifier;
		mPanel = panel;
		mParent = parent;
		panel.setPanelDescriptor(this);
	} // WizardPanelDescriptor

	public Object getId() {
		return mIdentifier;
	} // getId

	public Component getPanelComponent() {
		return mPanel;
	} // getPanelComponent

	public Object getParent() {
		return mParent;
	} // getParent

	public Wizard getWizard() {
		return mWizard;
	} // getWizard

	void setWizard(Wizard wizard) {
		mWizard = wizard;
	} // setWizard

	/**
	 * The wizard is set by now, so the panel can build itself from its parent's settings.
	 */
	void showComponent(WizardPanel panel) {
		panel.initialize();
	} // showComponent

	/**
	 * The id of the page that Next shows, or FINISH.
	 */
	public abstract Object getNextPanelDescriptor();

	/**
	 * The id of the page that Back shows; null where there is none, which disables Back.
	 */
	public abstract Object getBackPanelDescriptor();

	/**
	 * Writes the page's values into the settings.
	 */
	public abstract void updatePersisterProperties();

	public void aboutToDisplayPanel() {
	} // aboutToDisplayPanel

	public void displayingPanel() {
	} // displayingPanel

	public void aboutToHidePanel() {
	} // aboutToHidePanel

	public void aboutToCloseWizard() {
	} // aboutToCloseWizard

}
