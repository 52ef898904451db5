package com.selberix.pojo.tools.objects.gui.wizard;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

/**
 * The registered pages, the current page and the state of the buttons. Every change is sent to
 * the listeners under the property names that Wizard.propertyChange handles.
 */
public class WizardModel {

	private HashMap mPanelDescriptors = new HashMap();

	private WizardPanelDescriptor mCurrentPanelDescriptor;

	/**
	 * Button texts, icons and enabled states by property name. The buttons start enabled.
	 */
	private HashMap mButtonProperties = new HashMap();

	private PropertyChangeSupport mPropertyChangeSupport = new PropertyChangeSupport(this);

	public WizardModel() {
		mButtonProperties.put("nextButtonEnabledProperty", Boolean.TRUE);
		mButtonProperties.put("backButtonEnabledProperty", Boolean.TRUE);
		mButtonProperties.put("cancelButtonEnabledProperty", Boolean.TRUE);
	} // WizardModel

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		mPropertyChangeSupport.addPropertyChangeListener(listener);
	} // addPropertyChangeListener

	public void registerPanel(Object id, WizardPanelDescriptor panelDescriptor) {
		mPanelDescriptors.put(id, panelDescriptor);
	} // registerPanel

	public WizardPanelDescriptor getCurrentPanelDescriptor() {
		return mCurrentPanelDescriptor;
	} // getCurrentPanelDescriptor

	public void setCurrentPanel(Object id) {
		WizardPanelDescriptor oldPanelDescriptor = mCurrentPanelDescriptor;
		mCurrentPanelDescriptor = (WizardPanelDescriptor) mPanelDescriptors.get(id);
		mPropertyChangeSupport.firePropertyChange("currentPanelDescriptorProperty",
				oldPanelDescriptor, mCurrentPanelDescriptor);
	} // setCurrentPanel

	/**
	 * Listeners hear of a change only, not of a value set again.
	 */
	void setButtonProperty(String propertyName, Object value) {
		Object oldValue = mButtonProperties.put(propertyName, value);
		mPropertyChangeSupport.firePropertyChange(propertyName, oldValue, value);
	} // setButtonProperty

	public Boolean getBackButtonEnabled() {
		return (Boolean) mButtonProperties.get("backButtonEnabledProperty");
	} // getBackButtonEnabled

	public void setBackButtonEnabled(Boolean enabled) {
		setButtonProperty("backButtonEnabledProperty", enabled);
	} // setBackButtonEnabled

	public Boolean getNextFinishButtonEnabled() {
		return (Boolean) mButtonProperties.get("nextButtonEnabledProperty");
	} // getNextFinishButtonEnabled

	public void setNextFinishButtonEnabled(Boolean enabled) {
		setButtonProperty("nextButtonEnabledProperty", enabled);
	} // setNextFinishButtonEnabled

	public Boolean getCancelButtonEnabled() {
		return (Boolean) mButtonProperties.get("cancelButtonEnabledProperty");
	} // getCancelButtonEnabled

	public void setCancelButtonEnabled(Boolean enabled) {
		setButtonProperty("cancelButtonEnabledProperty", enabled);
	} // setCancelButtonEnabled

}
