/*
 * Builds the wizard's login step: text fields for server, port, user and password, a Connect
 * button, and a combo box filled with the namespaces the server returns. Initialization lays out
 * the sub-panels, copies the saved login values from the persister properties into the fields, and
 * at once tries to list namespaces with them. Any later edit to a field empties the list and
 * disables Next until Connect succeeds again. getNamespaces sets mIsConnected, and setNamespaces,
 * getConnected and the descriptor read it. mFirstTimeThru keeps the very first failed attempt from
 * opening an error dialog.
 */
package com.privitec.tools.objects.gui;

import com.selberix.cache.util.CacheInfo;
import com.privitec.tools.SchemaBuilder;
import com.privitec.tools.objects.common.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.regex.Pattern;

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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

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
	private JPanel jConfigFileExistsPanel;

	private JTextPane jInstructions;
	private JTextPane jInstructionsConnect;

	private JTextPane jConfigFileExistsMessage;

	/**
	 * Focus order for the traversal policy, filled by getJLoginPanel with six components: server,
	 * port, user, password, Connect button and namespace combo. mComponentIndex is the position
	 * last returned and is shared by every policy method.
	 */
	Component[] mComponents;
	int mComponentIndex = 0;

	/**
	 * Moves focus by stepping the shared index and ignores the container and component arguments,
	 * so the order stays fixed whatever component actually has focus.
	 */
	private class MyFocusTraversalPolicy extends FocusTraversalPolicy {
		
		public Component getComponentAfter(Container container,
				Component component) {
			mComponentIndex++;
			// Wraps around: from index 5 (the combo) the next step gives 6, which resets to 0, the
			// server field.
			if (mComponentIndex >= mComponents.length) {
				mComponentIndex = 0;
			}	
			
			return mComponents[mComponentIndex];
		}

		public Component getComponentBefore(Container container,
				Component component) {
			mComponentIndex--;
			// Wraps the other way: stepping back from 0 gives -1, which becomes length - 1, the
			// combo box.
			if (mComponentIndex < 0) {
				mComponentIndex = mComponents.length - 1;
			}
			return mComponents[mComponentIndex];
		}

		public Component getLastComponent(Container container) {
			mComponentIndex = mComponents.length - 1;
			return mComponents[mComponentIndex];
		}

		/**
		 * The first and default components are both the server field, and asking for either resets
		 * the shared index to 0.
		 */
		public Component getFirstComponent(Container container) {
			mComponentIndex = 0;
			return mComponents[mComponentIndex];
		}

		public Component getDefaultComponent(Container container) {
			mComponentIndex = 0;
			return mComponents[mComponentIndex];
		}

	}

	/**
	 * Model behind the namespace combo. getJNamespace creates it, so that method must run before
	 * anything clears or fills the list.
	 */
	private DefaultComboBoxModel mNamespaces;
	/**
	 * Value returned by getNameSpace. setFromParent, setNamespaces and the combo's action listener
	 * all write it.
	 */
	String mNamespace;

	ComboxBoxAdapter mAdapter;

	/**
	 * Keys passed to Messages.getString when the labels are built; the displayed text comes from
	 * the message bundle.
	 */
	private static final String OK_BUTTON = "ChangeNamespaceDialog.5";

	private static final String CANCEL_BUTTON = "ChangeNamespaceDialog.6";

	private static final String LABEL_PORT = "ChangeNamespaceDialog.0";

	private static final String LABEL_PASSWORD = "ChangeNamespaceDialog.1";

	private static final String LABEL_NAMESPACE = "ChangeNamespaceDialog.2";

	private static final String LABEL_SERVER = "ChangeNamespaceDialog.3";

	private static final String LABEL_USER = "ChangeNamespaceDialog.4";
	private static final String INSTRUCTIONS_TEXT = Messages
			.getString("LoginPanel.PLEASE_ENTER_CONNECTION_DETAILS"); //$NON-NLS-1$

	private static final String CONFIG_FILE_EXISTS = Messages
			.getString("LoginPanel.CONFIG_FILE_EXISTS"); //$NON-NLS-1$

	private static final String CONFIG_FILE_DOES_NOT_EXIST = Messages
			.getString("LoginPanel.CONFIG_FILE_DOES_NOT_EXIST"); //$NON-NLS-1$

	private static final String LOGFILE_CHECKBOX_TEXT = Messages
			.getString("LoginPanel.CREATE_LOGFILE"); //$NON-NLS-1$

	private static final String DEFAULT_LOG_FILE_NAME = Messages
			.getString("LoginPanel.JDBC_LOG"); //$NON-NLS-1$

	private static final String INSTRUCTIONS_CONNECT = Messages
			.getString("LoginPanel.BE_SURE_TO_SELECT_CORRECT_NAMESPACE_BEFORE_CLICKING_NEXT"); //$NON-NLS-1$

	private static final String CONNECT_BUTTON = Messages
			.getString("LoginPanel.CONNECT");

	/**
	 * Holds the result of the latest namespace lookup: true only when it returned at least one
	 * name.
	 */
	private boolean mIsConnected = false;

	/**
	 * Each setText fires the document listener, which empties the combo and disables Next, so
	 * setNamespaces must come last to refill the list with the values just loaded.
	 */
	public void setFromParent() {
		jServer.setText(getPersisterProperties().getHost());
		jPort.setText(getPersisterProperties().getPort());
		jUser.setText(getPersisterProperties().getUser());
		jPasswordField.setText(getPersisterProperties().getPassword());
		mNamespace = getPersisterProperties().getNameSpace();
		setNamespaces();
	}

	/**
	 * Reads the current field values, empties the combo and asks the server for namespaces. On
	 * success it fills the combo, reselects the saved namespace if the server listed it, and
	 * enables Next and the combo. On failure or an empty list, both stay disabled.
	 */
	public void setNamespaces() {
		String server = jServer.getText();
		String port = jPort.getText();
		String user = jUser.getText();
		String password = new String(jPasswordField.getPassword());
		mNamespaces.removeAllElements();
		String[] namespaces = null;
		try {
			// getNamespaces catches its own failures and returns an empty array; this catch only
			// guards against anything that still escapes.
			namespaces = getNamespaces(server, port, user, password);
		} catch (Exception e) {
			mIsConnected = false;
		}
		// A null or empty result always counts as not connected.
		if (namespaces == null || namespaces.length == 0) {
			mIsConnected = false;
		}
		if (mIsConnected) {
			for (int i = 0; i < namespaces.length; i++) {
				mNamespaces.addElement(namespaces[i]);
			}
			// Adding the first element to an empty DefaultComboBoxModel selects it, which fires
			// the combo's action listener and overwrites mNamespace. Rereading the saved value
			// here undoes that before the selection is chosen.
			mNamespace = getPersisterProperties().getNameSpace();
			// Example: the server returns USER and SAMPLES and the properties hold SAMPLES, so
			// SAMPLES is selected. If they hold TEST, the selection is cleared, the listener sets
			// mNamespace to null, and Next is still enabled.
			if (mNamespaces.getIndexOf(mNamespace) >= 0) {
				mNamespaces.setSelectedItem(mNamespace);
			} else {
				mNamespaces.setSelectedItem(null);
			}
			getPanelDescriptor().getWizard().setNextFinishButtonEnabled(true);
			jNamespace.setEnabled(true);
		} else {
			getPanelDescriptor().getWizard().setNextFinishButtonEnabled(false);
			jNamespace.setEnabled(false);
		}
		
		if (mIsConnected) {
			getPanelDescriptor().getWizard().setNextFinishButtonEnabled(true);
		} else {
			getPanelDescriptor().getWizard().setNextFinishButtonEnabled(false);
		}
	}

	@Override
	public void initialize() {
		// setFromParent needs the fields and the combo model, which getJContentPane creates, so it
		// runs after the layout is built.
		setLayout(new BorderLayout());
		add(getJRocketPanel(), BorderLayout.NORTH);
		add(getJContentPane(), BorderLayout.CENTER);
		setFromParent();
	}

	/**
	 * This method initializes jContentPane
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Adds four sub-panels in this order: instructions, login fields, the Connect button with
		// the namespace combo, and the config-file status message.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setBorder(new EmptyBorder(new Insets(5,10,5,10)));
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJInstructionsPanel(), Helper.getPanelGridBagConstraints(1, 0, 0, GridBagConstraints.RELATIVE));
			jContentPane.add(getJLoginPanel(), Helper.getPanelGridBagConstraints(1, 80, 0, GridBagConstraints.RELATIVE));
			jContentPane.add(getJShowNameSpacePanel(),Helper.getPanelGridBagConstraints(1, 80, 0, GridBagConstraints.RELATIVE) );
			jContentPane.add(getJConfigFileExistsPanel(),Helper.getPanelGridBagConstraints(1, 0, 0, GridBagConstraints.RELATIVE));
		}
		return jContentPane;
	}

	private JPanel getJLoginPanel() {
		if (jLoginPanel == null) {
			
			// The shared listener must exist before getJServer, getJPort, getJUser and
			// getJPasswordField run below, because each registers it on its document when first
			// created. Any insert, removal or change in those fields then empties the namespace
			// list and disables Next, forcing a fresh Connect.
			mDocumentListener = new DocumentListener() {
				
				@Override
				public void changedUpdate(DocumentEvent event) {
					clearNamespaces();
					
				}
				
				@Override
				public void insertUpdate(DocumentEvent event) {
					clearNamespaces();					
				}
				
				@Override
				public void removeUpdate(DocumentEvent event) {
					clearNamespaces();					
				}
			};
			
			
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			jLabelNamespace = new JLabel();
			
			//
			// the label below is just a separator so should have a blank name
			//
			jBlankLabel = new JLabel();
			jLabelPassword = new JLabel();
			jLabelPort = new JLabel();
			jLabelServer = new JLabel();
			jLoginPanel = new JPanel();
			jLoginPanel.setLayout(new GridBagLayout());

			jLabelPort.setText(Messages.getString(LABEL_PORT));
			jLabelPassword.setText(Messages.getString(LABEL_PASSWORD));
			jLabelNamespace.setText(Messages.getString(LABEL_NAMESPACE));
			jLabelServer.setText(Messages.getString(LABEL_SERVER));

			jLoginPanel.add(jLabelServer, Helper.getLeftLabelGridBagConstraints());
			jLoginPanel.add(getJServer(), Helper.getTextFieldGridBagConstraints(1,
					GridBagConstraints.RELATIVE, 0));
			// Sized for exactly the six components assigned below; the policy uses its length for
			// wrap-around.
			mComponents = new Component[6];
			mComponents[0] = getJServer();
			
			jLoginPanel.add(jLabelPort, Helper.getLeftLabelGridBagConstraints());
			jLoginPanel.add(getJPort(), Helper.getTextFieldGridBagConstraints(1,
					GridBagConstraints.RELATIVE, 0));
			mComponents[1] = getJPort();
			
			jLoginPanel.add(getJLabelUser(), Helper.getLeftLabelGridBagConstraints());
			jLoginPanel.add(getJUser(), Helper.getTextFieldGridBagConstraints(1,
					GridBagConstraints.RELATIVE, 0));
			mComponents[2] = getJUser();
			
			jLoginPanel.add(jLabelPassword, Helper.getLeftLabelGridBagConstraints());
			jLoginPanel.add(getJPasswordField(), Helper.getTextFieldGridBagConstraints(
					1, GridBagConstraints.RELATIVE, 0));
			mComponents[3] = getJPasswordField();
			
			// These calls also create the button, the combo and the combo's model before
			// getJShowNameSpacePanel lays them out.
			mComponents[4] = getJShowNamespaceButton();
			mComponents[5] = getJNamespace();
			
			// A blank label spanning two columns, with 30 pixels of internal height padding,
			// separates the password row from what follows.
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.ipady = IPADY_FOR_BLANK_LABEL_SEPERATOR;
			
			jLoginPanel.add(jBlankLabel,gridBagConstraints);
			
		}
		return jLoginPanel;
	}

	private JPanel getJShowNameSpacePanel() {
		// Puts the Connect button and the namespace combo in one row. Both getters return the
		// single instances already created for the focus order.
		if (jShowNameSpacePanel==null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			jShowNameSpacePanel = new JPanel();
			jShowNameSpacePanel.setLayout(new GridBagLayout());
			jShowNameSpacePanel.add(getJShowNamespaceButton(),
					Helper.getTextFieldGridBagConstraints(0,
							GridBagConstraints.RELATIVE, 1, 0));
			
			jShowNameSpacePanel.add(getJNamespace(), Helper.getTextFieldGridBagConstraints(1,
					GridBagConstraints.RELATIVE, 0));
		}
		
		return jShowNameSpacePanel;
	}
	
	private JTextField getJServer() {
		if (jServer == null) {
			jServer = new JTextField();
			jServer.getDocument().addDocumentListener(mDocumentListener);
		}
		return jServer;
	}

	private JTextField getJPort() {
		if (jPort == null) {
			jPort = new JTextField();
			jPort.getDocument().addDocumentListener(mDocumentListener);
		}
		return jPort;
	}
	
	private DocumentListener mDocumentListener;
	
	/**
	 * Runs on every change to a login field. Only the list and the Next button are reset here.
	 */
	private void clearNamespaces() {
		mNamespaces.removeAllElements();
		getPanelDescriptor().getWizard().setNextFinishButtonEnabled(false);
	}

	private JLabel getJLabelUser() {
		if (jLabelUser == null) {
			jLabelUser = new JLabel();
			jLabelUser.setText(Messages.getString(LABEL_USER));
		}
		return jLabelUser;
	}

	private JTextField getJUser() {
		if (jUser == null) {
			jUser = new JTextField();
			jUser.getDocument().addDocumentListener(mDocumentListener);

		}
		return jUser;
	}

	private JPasswordField getJPasswordField() {
		if (jPasswordField == null) {
			jPasswordField = new JPasswordField();
			jPasswordField.getDocument().addDocumentListener(mDocumentListener);
		}
		return jPasswordField;
	}

	private JComboBox getJNamespace() {
		if (jNamespace == null) {
			mNamespaces = new DefaultComboBoxModel();
			jNamespace = new JComboBox(mNamespaces);
			mNamespaces.addListDataListener(jNamespace);
			// Copies the selection, including null, into mNamespace whenever the selection changes
			// or the user picks an entry.
			jNamespace.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					mNamespace = (String) mNamespaces.getSelectedItem();
					
				}
				
			});
		}
		return jNamespace;
	}

	/**
	 * Returns the server's namespaces, or an empty array on any caught failure. mIsConnected
	 * becomes true only when the server returns a non-empty list. A port that does not parse as
	 * an int is such a failure.
	 */
	public String[] getNamespaces(String server, String port, String user,
			String password) {
		String[] namespaces;
		try {
			// An empty or non-numeric port throws NumberFormatException, which reaches the generic
			// catch below. After the first attempt, that catch shows the stack-trace dialog.
			int portNumber = Integer.parseInt(port);
			namespaces = CacheInfo.getNamespacesSimple(server, portNumber, user,
					password);
			if(namespaces.length == 0) {
				mIsConnected = false;
			} else {
				mIsConnected = true;
			}
			// Any completed attempt, whether or not it found names, ends the silent first pass.
			mFirstTimeThru = false;
			return namespaces;
		} catch (UnknownHostException u) {
			processConnectionException(u);
			return new String[0];
		} catch (ConnectException e) {
			processConnectionException(e);
			return new String[0];
		} catch (Exception e) {
			mIsConnected = false;
			// The first attempt after construction shows no failure dialog. Any attempt then clears
			// the flag, so later failures are reported.
			if(!mFirstTimeThru) {
				String message = e.getMessage();
				// A message containing 416 anywhere, such as "error 416 on login", gets the short
				// wrapped text after the localized prefix. Any other message, or a null one, shows
				// the full stack trace in the dialog.
				if (message != null && Pattern.compile(".*416.*").matcher(message).matches()) {
					StringBuilder sb = new StringBuilder();
					String text = sb.append(
							Messages.getString("GeneratorGUI.60"))
							.append(message).toString();
					text = Helper.wordwrap(text);
					JOptionPane.showMessageDialog(
							this.getMyParent().getWizard().getOwner(), text);
				} else {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					JOptionPane.showMessageDialog(
							this.getMyParent().getWizard().getOwner(),
							sw.toString());
				}
			}
			mFirstTimeThru = false;
			return new String[0];
		}
	}

	/**
	 * Alternative selection listener. Unlike the one in getJNamespace, it ignores a null selection
	 * and keeps the previous namespace.
	 */
	class ComboxBoxAdapter implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			Object s = jNamespace.getSelectedItem();
			if (s != null) {
				mNamespace = (String) s;
			}
		}

	}

	/**
	 * These getters read the live widgets, so they return what is typed now, not what was saved.
	 */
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

	/**
	 * Two read-only instruction panes, stacked in rows 0 and 1 and stretched to the panel's width.
	 */
	private JPanel getJInstructionsPanel() {

		if (jInstructionsPanel == null) {
			jInstructionsPanel = new JPanel();
			jInstructionsPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.NORTHEAST;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			jInstructionsPanel.add(getJInstructions(), gridBagConstraints1);
			jInstructionsPanel.add(getJConnectInstructions(),
					gridBagConstraints2);
		}
		return jInstructionsPanel;

	}

	private JPanel getJConfigFileExistsPanel() {

		if (jConfigFileExistsPanel == null) {
			jConfigFileExistsPanel = new JPanel();
			jConfigFileExistsPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			jConfigFileExistsPanel.add(getJConfigFileExistsMessage(),
					gridBagConstraints1);
		}
		return jConfigFileExistsPanel;

	}

	private JTextPane getJInstructions() {

		if (jInstructions == null) {
			jInstructions = new JTextPane();
			jInstructions.setText(INSTRUCTIONS_TEXT);
			jInstructions.setEditable(false);
			jInstructions.setOpaque(false);
			jInstructions.setFocusable(false);
		}
		return jInstructions;
	}

	private JTextPane getJConfigFileExistsMessage() {

		if (jConfigFileExistsMessage == null) {
			jConfigFileExistsMessage = new JTextPane();
			// The text is chosen once, when the pane is first built; creating or removing the
			// config file later does not change it.
			if (existsConfigFile()) {
				jConfigFileExistsMessage.setText(CONFIG_FILE_EXISTS);
			} else {
				jConfigFileExistsMessage.setText(CONFIG_FILE_DOES_NOT_EXIST);
			}
			jConfigFileExistsMessage.setEditable(false);
			jConfigFileExistsMessage.setOpaque(false);
			jConfigFileExistsMessage.setFocusable(false);
		}
		return jConfigFileExistsMessage;
	}

	private JTextPane getJConnectInstructions() {
		if (jInstructionsConnect == null) {
			jInstructionsConnect = new JTextPane();
			jInstructionsConnect.setText(INSTRUCTIONS_CONNECT);
			jInstructionsConnect.setEditable(false);
			jInstructionsConnect.setOpaque(false);
			jInstructionsConnect.setFocusable(false);
		}
		return jInstructionsConnect;
	}

	public void selectLogFileIfChecked() {
		return;
	}

	/**
	 * A Swing component has only one parent, so adding the Connect button here takes it out of
	 * whichever container held it before.
	 */
	public JPanel getJConnectButtonPanel() {
		if (jConnectButtonPanel == null) {
			jConnectButtonPanel = new JPanel();
			jConnectButtonPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.anchor = GridBagConstraints.CENTER;
			jConnectButtonPanel.add(getJShowNamespaceButton(),
					gridBagConstraints9);
		}
		return jConnectButtonPanel;

	}

	public JButton getJShowNamespaceButton() {
		if (jConnectButton == null) {
			jConnectButton = new JButton(CONNECT_BUTTON);
			// Clicking Connect reruns the whole lookup with the current field values.
			jConnectButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					setNamespaces();
				}

			});
		}
		return jConnectButton;

	}

	public boolean getConnected() {
		return mIsConnected;
	}

	/**
	 * Marks the panel as not connected. Except on the silent first attempt, it shows the localized
	 * prefix and the exception message, word-wrapped, in a dialog owned by the wizard window.
	 */
	public void processConnectionException(Exception e) {
		mIsConnected = false;
		if(!mFirstTimeThru) {
			StringBuilder sb = new StringBuilder();			
			String text = sb.append(
					Messages.getString("GeneratorGUI.60")).append(e.getMessage())
					.toString();
			text = Helper.wordwrap(text);
			JOptionPane.showMessageDialog(this.getMyParent().getWizard()
					.getOwner(), text);
		}
		mFirstTimeThru = false;
	}
	
	private static final int IPADY_FOR_BLANK_LABEL_SEPERATOR = 30;
	private JLabel jBlankLabel;
	/**
	 * Starts true so that the automatic lookup during initialize stays silent; getNamespaces and
	 * processConnectionException clear it.
	 */
	private boolean mFirstTimeThru = true;
	private JPanel jLoginPanel;
	private JPanel jShowNameSpacePanel;
	
	
	/**
	 * Returns true only when the file named by SchemaBuilder.CONFIG_FILE_NAME opens and loads as a
	 * properties file; an empty file loads without error and so counts. A file that cannot be
	 * opened or read gives false.
	 */
	public static boolean existsConfigFile() {
		String fileName = SchemaBuilder.CONFIG_FILE_NAME;
		boolean result = true;
	    FileInputStream configfile = null;
	    Properties config = new Properties();
	    try {
	        File file = new File(fileName);
	        configfile = new FileInputStream(file);
	    } catch (IOException e) {
	        result=false;
	    }
	    if (result) {
	        try {
	            config.load(configfile);
		        return true;
	        } catch (IOException e) {
	            return false;
	        } finally {
	            try {
	                configfile.close();
	            } catch (IOException e) {
	            }
	        }
		}
		return false;
	}

}
