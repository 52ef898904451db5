/*
 * Registers LoginPanel as the wizard's first page, with no back target, leading to the standard
 * options page. When the page is shown, Next follows the panel's last lookup result. When it is
 * hidden, the field values are copied into the persister properties and written out, then the
 * wizard parent connects, and Next is enabled only if that connection succeeds.
 */
package com.selberix.pojo.tools.objects.gui;

import com.selberix.pojo.tools.SchemaBuilderWizard;

public class LoginPanelDescriptor extends RunPersisterWizardPanelDescriptor {

	public static final String IDENTIFIER = "LOGIN_PANEL";
    	

	
	public LoginPanelDescriptor(SchemaBuilderWizard parent){
		super(IDENTIFIER,new LoginPanel(),parent);
		
	}
	
	
	@Override
	public Object getNextPanelDescriptor() {
		return OptionsStandardPanelDescriptor.IDENTIFIER;
	}

	/* (non-Javadoc)
	 * @see com.selberix.pojo.tools.objects.gui.RunPersisterWizardPanelDescriptor#getBackPanelDescriptor()
	 */
	@Override
	public Object getBackPanelDescriptor() {
			return null;
	}

	@Override
	public void displayingPanel() {
	    // Reapplies the panel's own connection flag, since another page may have changed the Next
	    // button meanwhile.
	    if (((LoginPanel)getPanelComponent()).getConnected()){
	        getWizard().setNextFinishButtonEnabled(true);
	    } else {
	        getWizard().setNextFinishButtonEnabled(false);
	    }
	}
	
	@Override
	public void updatePersisterProperties() {
	    LoginPanel login = (LoginPanel)getPanelComponent();
	    getPersisterProperties().updateLoginInfo(login.getServer(), login.getPort(), 
	            			login.getUser(), login.getPassword(), login.getNameSpace());
	    
	}
	
	@Override
	public void aboutToHidePanel(){
	    updatePersisterProperties();
	    setNextButtonAccordingToConnection();
	}


	private void setNextButtonAccordingToConnection() {
	    // The properties are written before connect, so the connection uses the values just copied
	    // in by updatePersisterProperties.
	    getMyParent().writePropertiesToConfigFile();
	    getMyParent().connect();
	    if (getMyParent().isConnected()){
	        getWizard().setNextFinishButtonEnabled(true);
	    } else {
	        getWizard().setNextFinishButtonEnabled(false);
	    }
	}
	@Override
	public Object getId() {
	    return IDENTIFIER;
	}}
