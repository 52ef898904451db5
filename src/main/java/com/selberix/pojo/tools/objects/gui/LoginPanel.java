/*
 * A wizard page that collects server, port, user and password, asks the server for its namespaces
 * and lets the user pick one. initialize builds the widgets lazily and then calls setFromParent,
 * which fills the fields from the saved persister properties and runs a first lookup.
 * setNamespaces runs from there and from the connect button. It reads the fields, calls
 * getNamespaces, refills the shared combo model, and enables Next and the combo only when a
 * non-empty list comes back. When any login field loses focus, the list is cleared and Next is
 * disabled, so edited values need a fresh connect.
 */
package com.selberix.pojo.tools.objects.gui;

import com.selberix.cache.util.CacheInfo;
import com.selberix.pojo.tools.SchemaBuilderWizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;

@SuppressWarnings({"nls", "javadoc"})
public class LoginPanel extends RunPersisterWizardPanel {

    private JPanel jContentPane = null;
    private JLabel jLabelServer = null;
    private JTextField jServer = null;
    private JLabel jLabelPort = null;
    private JTextField jPort = null;
    private JLabel jLabelUser = null;
    private JTextField jUser = null;
    private JLabel jLabelPassword = null;
    private JPasswordField jPasswordField = null;
    private JLabel jLabelNamespace = null;
    private JComboBox jNamespace = null;
    private JPanel jConnectButtonPanel = null;
    private JButton jConnectButton = null;
    private JPanel jCreateLogFileOptionPanel;
    private JPanel jInstructionsPanel;
    private JTextPane jInstructions;
    private JTextPane jInstructionsConnect;

    // Six slots filled while the layout is built: server, port, user and password at 0 to 3, the
    // connect button at 4 and the namespace combo at 5. The focus policy steps through them by
    // index.
    Component[] mComponents;
    // The last index handed out by the focus policy, shared by all of its methods.
    int mComponentIndex = 0;
    
    
    // Model behind the namespace combo. It is created in getJNamespace, so setNamespaces and
    // clearNamespaces need getJContentPane to have run first.
    private DefaultComboBoxModel mNamespaces;
    // Namespace reported by getNameSpace. It starts from the saved properties and then follows the
    // combo selection.
    String mNamespace;
    ComboxBoxAdapter mAdapter;
    
    
    // Resource bundle keys, resolved through Messages.getString where they are used.
    private static final String OK_BUTTON = "ChangeNamespaceDialog.5";

	private static final String CANCEL_BUTTON = "ChangeNamespaceDialog.6";


    private static final String LABEL_PORT = "ChangeNamespaceDialog.0";


	private static final String LABEL_PASSWORD = "ChangeNamespaceDialog.1";


	private static final String LABEL_NAMESPACE = "ChangeNamespaceDialog.2";


	private static final String LABEL_SERVER = "ChangeNamespaceDialog.3";


	private static final String LABEL_USER = "ChangeNamespaceDialog.4";


	// Resolved once, when the class loads. A missing key shows up as the key wrapped in
	// exclamation marks.
	private static final String INSTRUCTIONS_TEXT =
        Messages.getString("LoginPanel.PLEASE_ENTER_CONNECTION_DETAILS");

    private static final String LOGFILE_CHECKBOX_TEXT =
        Messages.getString("LoginPanel.CREATE_LOGFILE");

    private static final String DEFAULT_LOG_FILE_NAME =
        Messages.getString("LoginPanel.JDBC_LOG");

    private static final String INSTRUCTIONS_CONNECT =
        Messages.getString("LoginPanel.BE_SURE_TO_SELECT_CORRECT_NAMESPACE_BEFORE_CLICKING_NEXT");

    private static final String CONNECT_BUTTON =
        Messages.getString("LoginPanel.CONNECT");

    // Set by getNamespaces and forced false by setNamespaces when the lookup yields nothing. Next
    // and getConnected follow it.
    private boolean mIsConnected = false;
    private JLabel jBlankLabel;

    // Extra internal height, in pixels, of the blank label that closes the login grid.
    private static final int IPADY_FOR_BLANK_LABEL_SEPERATOR = 30;
    // Stays true until the first lookup, the one with the saved properties. Its failure shows no
    // dialog; later failures do.
    private boolean mFirstTimeThru = true;
    private JPanel jLoginPanel;
    private JPanel jShowNameSpacePanel;
    
    // Needs the widgets from initialize, because it writes straight into jServer and the other
    // fields before running a lookup with those values.
    public void setFromParent(){
        jServer.setText(getPersisterProperties().getHost());
        jPort.setText(getPersisterProperties().getPort());
        jUser.setText(getPersisterProperties().getUser());
        jPasswordField.setText(getPersisterProperties().getPassword());
        mNamespace = getPersisterProperties().getNameSpace();
        setNamespaces();
    }

	public void setNamespaces() {
    
        String server = jServer.getText();
        String port = jPort.getText();
        String user = jUser.getText();
        // The password arrives as a char array and is turned into a String for the lookup.
        String password = new String(jPasswordField.getPassword());
        
        // Emptying first means a failed lookup leaves the combo empty, not showing an older
        // server's list.
        mNamespaces.removeAllElements();
        
        String[] namespaces = null;
        
        try{
            namespaces = getNamespaces(server,port,user,password);
        }catch(Exception e){
            mIsConnected = false;
        }
       
        // Example: a login that succeeds against a server with zero namespaces gives length 0, so
        // Next and the combo stay disabled.
        if (namespaces == null || namespaces.length == 0){
            mIsConnected = false;
        }
        
        if (mIsConnected){
	        for(int i = 0 ; i < namespaces.length ; i++){
	            mNamespaces.addElement(namespaces[i]);
	        }
        
	        // addElement on the empty model selects the first entry by itself. This line overrides
	        // that: the saved namespace is reselected if the server lists it, and otherwise no
	        // selection is made.
	        mNamespace = getPersisterProperties().getNameSpace();
	        if (mNamespaces.getIndexOf(mNamespace) >= 0){
	            mNamespaces.setSelectedItem(mNamespace);
	        }else{
	            mNamespaces.setSelectedItem(null);
	        }
	        
	        
	        getPanelDescriptor().getWizard().setNextFinishButtonEnabled(true);
	        jNamespace.setEnabled(true);
        }else{
            getPanelDescriptor().getWizard().setNextFinishButtonEnabled(false);
            jNamespace.setEnabled(false);
        }
        if (mIsConnected){
            getPanelDescriptor().getWizard().setNextFinishButtonEnabled(true);
        }else{
            getPanelDescriptor().getWizard().setNextFinishButtonEnabled(false);
        }
    }

	@Override
	public void initialize() {
        // Order matters: the panels must exist before setFromParent reads the text fields.
        setLayout(new BorderLayout());
        add(getJRocketPanel(), BorderLayout.NORTH);
        add(getJContentPane(), BorderLayout.CENTER);
        setFromParent();

    }
	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
		    // Allocated before the child panels are built, because getJLoginPanel and
		    // getJShowNameSpacePanel write into it.
		    mComponents = new Component[6];
			jContentPane = new JPanel();
            jContentPane.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
            jContentPane.setLayout(new GridBagLayout());
            jContentPane.add(getJInstructionsPanel(), Helper.getPanelGridBagConstraints(1, 0, 0, -1));
            jContentPane.add(getJLoginPanel(), Helper.getPanelGridBagConstraints(1, 80, 0, -1));
            jContentPane.add(getJShowNameSpacePanel(),Helper.getPanelGridBagConstraints(1, 80, 0, -1));
            
		}
		return jContentPane;
	}

    /**
     * This method initializes jLoginPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJLoginPanel() {
        if (jLoginPanel == null) {
            
        	GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            jLabelNamespace = new JLabel();
            jBlankLabel = new JLabel();
            jLabelPassword = new JLabel();
            jLabelPort = new JLabel();
            jLabelServer = new JLabel();
            
            jLoginPanel  = new JPanel();
            jLoginPanel.setLayout(new GridBagLayout());
            jLabelPort.setText(Messages.getString(LABEL_PORT));
            jLabelPassword.setText(Messages.getString(LABEL_PASSWORD));
            jLabelNamespace.setText(Messages.getString(LABEL_NAMESPACE));
            jLabelServer.setText(Messages.getString(LABEL_SERVER));
            jLoginPanel.add(jLabelServer, Helper.getLeftLabelGridBagConstraints());

            
            jLoginPanel.add(getJServer(), Helper.getTextFieldGridBagConstraints(1, -1, 0));
            // The getters are lazy, so this is the same instance that was just added to the panel.
            mComponents[0] = getJServer();
            
            jLoginPanel.add(jLabelPort, Helper.getLeftLabelGridBagConstraints());

            jLoginPanel.add(getJPort(), Helper.getTextFieldGridBagConstraints(1, -1, 0));

            mComponents[1] = getJPort();
            
            jLoginPanel.add(getJLabelUser(), Helper.getLeftLabelGridBagConstraints());
            
            
            jLoginPanel.add(getJUser(), Helper.getTextFieldGridBagConstraints(1, -1, 0));
            mComponents[2] = getJUser();
           
            jLoginPanel.add(jLabelPassword, Helper.getLeftLabelGridBagConstraints());
            
            
            jLoginPanel.add(getJPasswordField(), Helper.getTextFieldGridBagConstraints(1, -1, 0));

            mComponents[3] = getJPasswordField();
            
            // The button takes focus slot 4 here, though it is laid out in the namespace panel.
            mComponents[4] = getJShowNamespaceButton();
          
            // gridy -1 is GridBagConstraints.RELATIVE, so the blank label lands on a new row below
            // the password, spanning both columns.
            gridBagConstraints7.gridx = 0;
            gridBagConstraints7.gridy = -1;
            gridBagConstraints7.gridwidth = 2;
            gridBagConstraints7.ipady = IPADY_FOR_BLANK_LABEL_SEPERATOR;
            jLoginPanel.add(jBlankLabel, gridBagConstraints7);

        }
        return jLoginPanel;
    }

    /**
     * This method initializes jShowNameSpacePanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJShowNameSpacePanel() {
        if (jShowNameSpacePanel == null) {
        	jShowNameSpacePanel = new JPanel();
        	jShowNameSpacePanel.setLayout(new GridBagLayout());
        	jShowNameSpacePanel.add(getJShowNamespaceButton(), Helper.getTextFieldGridBagConstraints(0, -1, 1, 0));
        	jShowNameSpacePanel.add(getJNamespace(), Helper.getTextFieldGridBagConstraints(1, -1, 0));
            // Slot 5; mComponents must already exist, which getJContentPane ensures.
            mComponents[5] = getJNamespace();
          
        }
        return jShowNameSpacePanel;
    }

    /**
     * This method initializes jServer	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getJServer() {
        if (jServer == null) {
            jServer = new JTextField();
            // The server, port, user and password fields each drop the namespace list on focus
            // loss. A stale list can never be confirmed after its connection details change.
            jServer.addFocusListener(new java.awt.event.FocusAdapter() {   

                public void focusLost(java.awt.event.FocusEvent e) {    
                    clearNamespaces();
                }
            });
        }
        return jServer;
    }

    /**
     * This method initializes jPort	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getJPort() {
        if (jPort == null) {
            jPort = new JTextField();
            jPort.addFocusListener(new java.awt.event.FocusAdapter() {   

                public void focusLost(java.awt.event.FocusEvent e) {    
                    clearNamespaces();
                }
            });
        }
        return jPort;
    }
    
    // Removing all elements also clears the selection and disables Next. mIsConnected is not reset
    // here, so getConnected keeps its last value until the next lookup.
    private void clearNamespaces(){
        mNamespaces.removeAllElements();
        getPanelDescriptor().getWizard().setNextFinishButtonEnabled(false);
    }
    /**
     * This method initializes jLabelUser	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getJLabelUser() {
        if (jLabelUser == null) {
            
           
            jLabelUser = new JLabel();
            jLabelUser.setText(Messages.getString(LABEL_USER));
        }
        return jLabelUser;
    }

    /**
     * This method initializes jUser	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getJUser() {
        if (jUser == null) {

            jUser = new JTextField();
            jUser.addFocusListener(new java.awt.event.FocusAdapter() {   

                public void focusLost(java.awt.event.FocusEvent e) {    
                    clearNamespaces();
                }
            });
        }
        return jUser;
    }

    /**
     * This method initializes jPasswordField	
     * 	
     * @return javax.swing.JPasswordField	
     */
    private JPasswordField getJPasswordField() {
        if (jPasswordField == null) {

           
        
        	jPasswordField = new JPasswordField();
            jPasswordField.addFocusListener(new java.awt.event.FocusAdapter() {   

                public void focusLost(java.awt.event.FocusEvent e) {    
                      clearNamespaces();
                }
            });
        }
        return jPasswordField;
    }

    /**
     * This method initializes jNamespace	
     * 	
     * @return javax.swing.JComboBox	
     */
    private JComboBox getJNamespace() {
        if (jNamespace == null) {
            
            
            
            // Must exist before any setNamespaces or clearNamespaces call, since both use it
            // without a null check.
            mNamespaces = new DefaultComboBoxModel();
            jNamespace = new JComboBox(mNamespaces);
            mNamespaces.addListDataListener(jNamespace);
            // Keeps mNamespace in step with the selection. The cast holds because only strings
            // from the lookup are ever added.
            jNamespace.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e) {
                    
                       mNamespace = (String) mNamespaces.getSelectedItem();
               
                }
                
            });
        }
        return jNamespace;
    }

    // A bad port and server errors are reported like any failure and return an empty array, never
    // null. mIsConnected is true only when at least one namespace comes back.
    public String[] getNamespaces(String server,String port,String user,String password){
        
        
        try {

            // Example: a port of "abc" or an empty field makes parseInt throw
            // NumberFormatException. That is handled by the catch below exactly like a server
            // error.
            int iPort = Integer.parseInt(port);
            
            String[] ns =  CacheInfo.getNamespacesSimple(server,iPort,user,password);

            if (ns.length == 0) mIsConnected = false;
            else mIsConnected = true;
            mFirstTimeThru = false;
            
            return ns;
            
        }catch(Exception ex){
            mIsConnected = false;
            if (!mFirstTimeThru) {
            	// The dialog is centred on the wizard's owner window. Its text is the localized
            	// connection-error prefix followed by the exception message, wrapped by
            	// Helper.wordwrap.
            	Component source = getMyParent().getWizard().getOwner();
                JOptionPane.showMessageDialog(source,Helper.wordwrap(Messages.getString(SchemaBuilderWizard.CONNECTION_EXCEPTION) + ex.getMessage()));
            }
            mFirstTimeThru = false;
            return new String[0];
        }
        
        
    }
    // Moves through mComponents in fixed order without looking at the container or component
    // arguments. Forward from slot 5 wraps to 0, and backward from 0 wraps to 5.
    private class MyFocusTraversalPolicy extends FocusTraversalPolicy{

        public Component getComponentAfter(Container aContainer, Component aComponent) {
            mComponentIndex++;
            if (mComponentIndex >= mComponents.length){
                mComponentIndex = 0;
            }
            return mComponents[mComponentIndex];
        
        }

        public Component getComponentBefore(Container aContainer, Component aComponent) {
            mComponentIndex--;
            if (mComponentIndex < 0){
                mComponentIndex = mComponents.length - 1;
            }
            
            return mComponents[mComponentIndex];
        }

        public Component getLastComponent(Container aContainer) {
           // The first, last and default lookups also reset the shared index, so the next step
           // continues from the component they returned.
           mComponentIndex = mComponents.length -1;
         
           return mComponents[mComponentIndex];
        }

        public Component getFirstComponent(Container aContainer) {
        
            mComponentIndex = 0;
            return mComponents[mComponentIndex];
        }

        public Component getDefaultComponent(Container aContainer) {
      
            mComponentIndex = 0;
            return mComponents[mComponentIndex];
        }

        
    }
    // Copies the combo selection into mNamespace but ignores a null selection, keeping the
    // previous value.
    class ComboxBoxAdapter implements ActionListener{

        public void actionPerformed(ActionEvent e) {
            Object item = jNamespace.getSelectedItem();
            if (item != null){
                mNamespace = (String) item;
            }
           
        
        }
    }

    // These getters read the live widget values, not the last successful lookup. getNameSpace may
    // return null when nothing is selected.
    public String getServer() {
        return jServer.getText();
    }

    public String getPort() {
        return jPort.getText();
    }

    public String getUser() {
        return jUser.getText();
    }

    public String getPassword() {
        return new String(jPasswordField.getPassword());
         
    }

    public String getNameSpace() {
        return mNamespace;
    }

	// Two read-only text panes stacked in rows 0 and 1, each stretching across the full width.
	private JPanel getJInstructionsPanel() {
		if (jInstructionsPanel == null) {
            jInstructionsPanel = new JPanel();
			jInstructionsPanel.setLayout(new GridBagLayout());
			
			GridBagConstraints grid = new GridBagConstraints();
			GridBagConstraints grid2 = new GridBagConstraints();

			grid.gridy = 0;
			grid.gridx = 0;
			grid.anchor = GridBagConstraints.NORTHEAST;
			grid.weightx = 1.0;
			grid.fill = GridBagConstraints.BOTH;

			
			grid2.gridy = 1;
			grid2.gridx = 0;
			grid2.anchor = GridBagConstraints.NORTHEAST;
			grid2.weightx = 1.0;
			grid2.fill = GridBagConstraints.BOTH;

			jInstructionsPanel.add(getJInstructions(), grid);
			jInstructionsPanel.add(getJConnectInstructions(), grid2);

		}
		return jInstructionsPanel;
	}

	private JTextPane getJInstructions() {
		if (jInstructions == null) {
			jInstructions = new JTextPane();
			jInstructions.setText(INSTRUCTIONS_TEXT);
			jInstructions.setEditable(false);
			// Transparent, so the text sits on the panel background.
			jInstructions.setOpaque(false);
		}

		return jInstructions;
	}

	private JTextPane getJConnectInstructions() {
		if (jInstructionsConnect == null) {
			jInstructionsConnect = new JTextPane();
			jInstructionsConnect.setText(INSTRUCTIONS_CONNECT);
			jInstructionsConnect.setEditable(false);
			jInstructionsConnect.setOpaque(false);
		}

		return jInstructionsConnect;
	}
    
    
    
    public void selectLogFileIfChecked() {
    }

    // A Swing component has only one parent. Calling this moves the connect button out of the
    // namespace panel built in getJShowNameSpacePanel.
    public JPanel getJConnectButtonPanel() {
        if (jConnectButtonPanel == null) {
            jConnectButtonPanel = new JPanel();
            jConnectButtonPanel.setLayout(new GridBagLayout());
            GridBagConstraints grid = new GridBagConstraints();
            grid.anchor = GridBagConstraints.CENTER;
            jConnectButtonPanel.add(getJShowNamespaceButton(),grid);
         
        }
        return jConnectButtonPanel;
    }

    /**
     * This method initializes jConnectButton	
     * 	
     * @return javax.swing.JButton	
     */
    public JButton getJShowNamespaceButton() {
        if (jConnectButton == null) {
            // Each click reruns the lookup with whatever is in the fields at that moment.
            jConnectButton = new JButton(CONNECT_BUTTON);
            jConnectButton.addActionListener(new java.awt.event.ActionListener() {   
                public void actionPerformed(java.awt.event.ActionEvent e) {   
                    setNamespaces();
                }
            });
        }
        return jConnectButton;
    }

    public boolean getConnected() {
       
        return mIsConnected;
    }

}
