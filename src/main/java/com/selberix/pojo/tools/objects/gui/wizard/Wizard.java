/*
 * Swing wizard frame that stacks registered panels as cards in a CardLayout, with Back, Next and
 * Cancel buttons below and a File menu for open, save, save-as, projection options and exit. Panel
 * descriptors register under an id with the model, and setCurrentPanel runs their hide and display
 * callbacks around each card switch. The model's property change events become button text, icon
 * and enabled updates in propertyChange, while a WizardController receives the button clicks. One
 * shared instance comes from getWizard, and registerAll registers through that instance. Opening a
 * config file reloads the properties and rebuilds every panel.
 */
package com.selberix.pojo.tools.objects.gui.wizard;

import com.selberix.pojo.tools.SchemaBuilderWizard;
import com.selberix.pojo.tools.objects.gui.Messages;
import com.selberix.pojo.tools.objects.gui.PersisterProperties;
import com.selberix.pojo.tools.objects.gui.LoginPanelDescriptor;
import com.selberix.pojo.tools.objects.gui.OptionsStandardPanelDescriptor;
import com.selberix.pojo.tools.objects.gui.ProjectionDescriptor;
import com.selberix.pojo.tools.objects.gui.ProjectionPanel;
import com.selberix.pojo.tools.objects.gui.RunPersisterWizardPanel;
import com.selberix.pojo.tools.objects.gui.SelectAndGenClassesOrDirsPanelDescriptor;
import com.selberix.pojo.tools.objects.gui.SelectAndGenJarsOrZipsPanelDescriptor;
import com.selberix.pojo.tools.objects.gui.SelectClassPathPanelDescriptor;
import com.selberix.pojo.tools.objects.gui.WhatToSelectPanelDescriptor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

public class Wizard extends WindowAdapter implements PropertyChangeListener {
	/**
	 * Values stored in returnCode: finish 0, cancel 1, error 2. Calling setCurrentPanel with null
	 * closes with the error code.
	 */
	public static final int FINISH_RETURN_CODE = 0;

	public static final int CANCEL_RETURN_CODE = 1;

	public static final int ERROR_RETURN_CODE = 2;

	/**
	 * All three buttons share the controller as listener, so these commands tell it which button
	 * was clicked.
	 */
	public static final String NEXT_BUTTON_ACTION_COMMAND = "NextButtonActionCommand";

	public static final String BACK_BUTTON_ACTION_COMMAND = "BackButtonActionCommand";

	public static final String CANCEL_BUTTON_ACTION_COMMAND = "CancelButtonActionCommand";

	/**
	 * Filled once by the static initializer from the wizard resource bundle; package-private, so
	 * other classes in this package can read them.
	 */
	static String BACK_TEXT;

	static String NEXT_TEXT;

	static String FINISH_TEXT;

	static String CANCEL_TEXT;

	static Icon BACK_ICON;

	static Icon NEXT_ICON;

	static Icon FINISH_ICON;

	static Icon CANCEL_ICON;

	static {
		// A missing bundle or key prints the exception and ends the JVM with status 1, so the
		// class loads only when all eight entries exist.
		try {
			// The cast requires a properties-backed bundle; any other bundle type throws
			// ClassCastException here.
			PropertyResourceBundle resources = (PropertyResourceBundle) ResourceBundle
					.getBundle("com.selberix.pojo.tools.objects.gui.wizard.wizard");
			BACK_TEXT = (String) resources
					.getObject("backButtonText");
			NEXT_TEXT = (String) resources
					.getObject("nextButtonText");
			CANCEL_TEXT = (String) resources
					.getObject("cancelButtonText");
			FINISH_TEXT = (String) resources
					.getObject("finishButtonText");
			BACK_ICON = new ImageIcon(
					(URL) getImage((String) resources
							.getObject("backButtonIcon")));
			NEXT_ICON = new ImageIcon(
					(URL) getImage((String) resources
							.getObject("nextButtonIcon")));
			CANCEL_ICON = new ImageIcon(
					(URL) getImage((String) resources
							.getObject("cancelButtonIcon")));
			FINISH_ICON = new ImageIcon(
					(URL) getImage((String) resources
							.getObject("finishButtonIcon")));
		} catch (MissingResourceException mre) {
			System.out.println(mre);
			System.exit(1);
		}
	}

	private WizardModel model;

	private WizardController controller;

	private JFrame frame;

	private JPanel cardPanel;

	private CardLayout cardLayout;

	private JButton backButton;

	private JButton nextButton;

	private JButton cancelButton;

	/**
	 * Set by close and windowClosing; until then it is 0, which equals FINISH_RETURN_CODE.
	 */
	private int returnCode;

	// Menu stuff
	private static final String OPEN = Messages.getString("Menu.OPEN");

	private static final String SAVE = Messages.getString("Menu.SAVE");

	private static final String SAVE_AS = Messages.getString("Menu.SAVE_AS");

	private static final String PROJECTION_OPTIONS = Messages
			.getString("Menu.PROJECTION_OPTIONS");

	private static final String EXIT = Messages.getString("Menu.EXIT");

	/**
	 * Starts at the wizard's default config file name and is replaced by each file approved in the
	 * Open or Save As dialog. Its parent folder sets where those dialogs open.
	 */
	private String mConfigFileName = SchemaBuilderWizard.CONFIG_FILE_NAME;

	public String getConfigFileName() {
		return mConfigFileName;
	}

	/**
	 * Must be set before the Open menu item is used, since its handler copies run-time switches
	 * into it.
	 */
	private PersisterProperties mPersisterProperties;

	private static Wizard mWizard = null;

	/**
	 * Must be set through setRunPersisterWizard before Open, Save or Save As are used, because all
	 * three handlers call it.
	 */
	private SchemaBuilderWizard mSchemaBuilderWizard;

	public Wizard() {
		model = new WizardModel();
		frame = new JFrame();
		initComponents();
	} // Wizard

	/**
	 * Creates the shared instance on the first call and returns the same one afterwards; the
	 * constructor builds the frame, menu and buttons.
	 */
	public static Wizard getWizard() {
		if (mWizard == null) {
			mWizard = new Wizard();
		}

		return mWizard;
	}

	public void setPersisterProperties(PersisterProperties properties) {
		mPersisterProperties = properties;
	}

	public void setRunPersisterWizard(SchemaBuilderWizard persisterGUIWizard) {
		mSchemaBuilderWizard = persisterGUIWizard;
	}

	public JFrame getFrame() {
		return frame;
	}

	// Frame methods
	public Component getOwner() {
		return frame.getOwner();
	}

	public void setTitle(String title) {
		frame.setTitle(title);
	}

	public String getTitle() {
		return frame.getTitle();
	}

	/**
	 * Each call adds a closing listener that records cancel and exits the JVM. JFrame.setVisible
	 * does not block, so the value returned is what returnCode holds at that moment, normally the
	 * initial 0.
	 */
	public int showFrame() {
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				returnCode = CANCEL_RETURN_CODE;
				System.exit(0);
			} // windowClosing
		});
		frame.pack();
		frame.setVisible(true);
		return returnCode;
	} // showFrame

	public void repack() {
		frame.pack();
	} // repack

	public WizardModel getModel() {
		return model;
	} // getModel

	/**
	 * CardLayout takes id as the card's name and accepts only String constraints, so id must be a
	 * String. setCurrentPanel later shows the card by id.toString(), which matches.
	 */
	public void registerWizardPanel(Object id,
			WizardPanelDescriptor panelDescriptor) {
		cardPanel.add(panelDescriptor.getPanelComponent(), id);
		panelDescriptor.setWizard(this);
		panelDescriptor.showComponent((WizardPanel) panelDescriptor
				.getPanelComponent());
		model.registerPanel(id, panelDescriptor);
		// The projection options panel is shown in its own dialog, opened from the menu
		if (id == ProjectionDescriptor.IDENTIFIER) {
			jProjectionPanel = (ProjectionPanel) panelDescriptor
					.getPanelComponent();
			// Modeless dialog owned by the frame. It is built hidden and shown from the Projection
			// Options menu item, and the panel gets a reference to it.
			jProjectionDialog = new JDialog(getFrame(), "Projection Options",
					false);
			jProjectionDialog.getContentPane().setLayout(
					new java.awt.BorderLayout());
			jProjectionDialog.getContentPane().add(
					jProjectionPanel.getJContentPane());
			jProjectionPanel.setDialogParent(jProjectionDialog);
			jProjectionDialog.pack();
			jProjectionDialog.setVisible(false);
		}
	} // registerWizardPanel

	/**
	 * Last id passed to setCurrentPanel, null included.
	 */
	private Object mCurrentId;

	/**
	 * Order matters: the old panel saves its state in aboutToHidePanel, then the model switches
	 * and aboutToDisplayPanel runs. For example, WhatToSelectPanelDescriptor picks its next target
	 * there, before the card is shown and displayingPanel runs. A null id closes the wizard with
	 * ERROR_RETURN_CODE and shows no panel.
	 */
	public void setCurrentPanel(Object id) {
		mCurrentId = id;
		if (mCurrentId == null) {
			close(ERROR_RETURN_CODE);
			return;
		}
		WizardPanelDescriptor currentPanelDescriptor = model
				.getCurrentPanelDescriptor();
		if (currentPanelDescriptor != null) {
			// Choosing the panel already shown skips aboutToHidePanel but still runs
			// aboutToDisplayPanel and displayingPanel.
			if (!currentPanelDescriptor.getId().equals(mCurrentId)) {
				currentPanelDescriptor.aboutToHidePanel();
			}
		}
		model.setCurrentPanel(mCurrentId);
		model.getCurrentPanelDescriptor().aboutToDisplayPanel();
		// Shows the card by the same string it was added under in registerWizardPanel.
		cardLayout.show(cardPanel, id.toString());

		model.getCurrentPanelDescriptor().displayingPanel();
	} // setCurrentPanel

	/**
	 * Maps each known property name to one button setter and ignores other names.
	 * currentPanelDescriptorProperty hands off to the controller, which reapplies the new panel's
	 * button rules.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals("currentPanelDescriptorProperty")) {
			controller.resetButtonsToPanelRules();
		} else if (e.getPropertyName().equals("nextButtonTextProperty")) {
			nextButton.setText(e.getNewValue().toString());
		} else if (e.getPropertyName().equals("backButtonTextProperty")) {
			backButton.setText(e.getNewValue().toString());
		} else if (e.getPropertyName().equals("cancelButtonTextProperty")) {
			cancelButton.setText(e.getNewValue().toString());
		} else if (e.getPropertyName().equals("nextButtonEnabledProperty")) {
			nextButton.setEnabled((Boolean) e.getNewValue());
		} else if (e.getPropertyName().equals("backButtonEnabledProperty")) {
			backButton.setEnabled((Boolean) e.getNewValue());
		} else if (e.getPropertyName().equals("cancelButtonEnabledProperty")) {
			cancelButton.setEnabled((Boolean) e.getNewValue());
		} else if (e.getPropertyName().equals("nextButtonIconProperty")) {
			nextButton.setIcon((Icon) e.getNewValue());
		} else if (e.getPropertyName().equals("backButtonIconProperty")) {
			backButton.setIcon((Icon) e.getNewValue());
		} else if (e.getPropertyName().equals("cancelButtonIconProperty")) {
			cancelButton.setIcon((Icon) e.getNewValue());
		} // if-else
	} // propertyChange

	public int getReturnCode() {
		return returnCode;
	} // getReturnCode

	public boolean getBackButtonEnabled() {
		return model.getBackButtonEnabled();
	} // getBackButtonEnabled

	public void setBackButtonEnabled(boolean b) {
		model.setBackButtonEnabled(new Boolean(b));
	} // setBackButtonEnabled

	public boolean getNextFinishButtonEnabled() {
		return model.getNextFinishButtonEnabled();
	} // getNextFinishButtonEnabled

	public void setNextFinishButtonEnabled(boolean b) {
		model.setNextFinishButtonEnabled(new Boolean(b));
	} // setNextFinishButtonEnabled

	public boolean getCancelButtonEnabled() {
		return model.getCancelButtonEnabled();
	} // getCancelButtonEnabled

	public void setCancelButtonEnabled(boolean b) {
		model.setCancelButtonEnabled(new Boolean(b));
	} // setCancelButtonEnabled

	/**
	 * Does not exit the JVM; the Exit menu item and the closing listener added by showFrame call
	 * System.exit themselves.
	 */
	void close(int returnCode) {
		this.returnCode = returnCode;
		WizardPanelDescriptor currentPanelDescriptor = model
				.getCurrentPanelDescriptor();
		if (currentPanelDescriptor != null) {
			currentPanelDescriptor.aboutToCloseWizard();
		}
		frame.dispose();
		// Requires the projection dialog to exist, and only registering ProjectionDescriptor
		// creates it.
		jProjectionDialog.dispose();
	} // close

	private void initComponents() {
		// The wizard listens to the model before the controller is built, so every later model
		// change reaches the buttons.
		model.addPropertyChangeListener(this);
		controller = new WizardController(this);
		frame.getContentPane().setLayout(new BorderLayout());
		// Routes window closing to this class's windowClosing, which records cancel. showFrame
		// adds a second listener that also exits.
		frame.addWindowListener(this);
		JMenuBar menubar = new JMenuBar();
		menubar.setBackground(RunPersisterWizardPanel.ROCKET_BLUE);

		JMenu jFileMnu = new JMenu("File");
		jFileMnu.setMnemonic('F');
		menubar.add(jFileMnu);

		JMenuItem jOpenItem = new JMenuItem(OPEN, 'O');
		jFileMnu.add(jOpenItem);

		jOpenItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				// The chooser opens in the config file's folder. A bare name such as
				// "wizard.properties" has no parent, so "." (the working directory) is used.
				String pathname = new File(mConfigFileName).getParent();
				if (pathname == null)
					pathname = ".";
				File path = new File(pathname);

				final JFileChooser fc = new JFileChooser(path);

				// Adds a .properties filter; the chooser's own all-files filter stays available.
				fc.addChoosableFileFilter(new ExtensionFileFilter("properties",
						"properties"));
				// Only APPROVE_SELECTION is handled; cancelling leaves the file name and all
				// wizard state unchanged.
				fc.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						JFileChooser theFileChooser = (JFileChooser) evt
								.getSource();
						String command = evt.getActionCommand();

						if (command.equals(JFileChooser.APPROVE_SELECTION)) {
							// set the new configFileName
							mConfigFileName = theFileChooser.getSelectedFile()
									.toString();
							// Loads the chosen file into the config properties and copies the
							// run-time switches. It then drops the old panels and projection dialog,
							// registers every panel again so they are rebuilt from the loaded
							// values, and restarts at the login panel.
							SchemaBuilderWizard.setFromConfigPropertiesFile(
									mSchemaBuilderWizard.getConfigProperties(),
									mConfigFileName);
							mPersisterProperties
									.setRunTimeSwitches(mSchemaBuilderWizard
											.getConfigProperties());
							cardPanel.removeAll();
							// Disposed because registerAll registers ProjectionDescriptor again,
							// which builds a new dialog and replaces jProjectionDialog.
							jProjectionDialog.dispose();
							registerAll(mSchemaBuilderWizard);
							mCurrentId = LoginPanelDescriptor.IDENTIFIER;
							setCurrentPanel(mCurrentId);
							return;
						}
					}
				});
				// The open dialog is modal, so the approve handler above runs before this call
				// returns.
				fc.showOpenDialog(null);
			}
		});

		JMenuItem jSaveItem = new JMenuItem(SAVE, 'S');
		jSaveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Copies the visible panel's edits into the properties first, so the file also
				// gets values that no hide has saved yet. A current panel must exist.
				Wizard.this.model.getCurrentPanelDescriptor()
						.updatePersisterProperties();
				mSchemaBuilderWizard.writePropertiesToConfigFile();
			}
		});
		jFileMnu.add(jSaveItem);

		JMenuItem jSaveAsItem = new JMenuItem(SAVE_AS);
		jSaveAsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				String pathname = new File(mConfigFileName).getParent();
				if (pathname == null)
					pathname = ".";
				File path = new File(pathname);
				final JFileChooser fc = new JFileChooser(path);
				fc.addChoosableFileFilter(new ExtensionFileFilter("properties",
						"properties"));
				fc.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						JFileChooser theFileChooser = (JFileChooser) evt
								.getSource();
						String command = evt.getActionCommand();

						if (command.equals(JFileChooser.APPROVE_SELECTION)) {
							// set the new configFileName
							mConfigFileName = theFileChooser.getSelectedFile()
									.toString();
							// Adds the extension when it is missing: "out" becomes
							// "out.properties", while "a.properties" stays as it is.
							if (!mConfigFileName.endsWith(".properties")) {
								mConfigFileName = mConfigFileName
										+ ".properties";
							}
							mSchemaBuilderWizard
									.writePropertiesToConfigFile();
							return;
						}
					}
				});
				fc.showSaveDialog(null);
			}
		});
		jFileMnu.add(jSaveAsItem);
		jFileMnu.addSeparator();

		JMenuItem jProjectionOptionsItem = new JMenuItem(PROJECTION_OPTIONS);
		jProjectionOptionsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Shows the dialog built when the projection panel was registered; being modeless,
				// it leaves the wizard usable.
				Wizard.this.jProjectionDialog.setVisible(true);
			}
		});
		jFileMnu.add(jProjectionOptionsItem);
		jFileMnu.addSeparator();

		JMenuItem jExitItem = new JMenuItem(EXIT, 'X');
		jExitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Closes with the cancel code, then exits the JVM with status 0 whatever that code
				// is.
				Wizard.this.close(Wizard.CANCEL_RETURN_CODE);
				System.exit(0);
			}
		});
		jFileMnu.add(jExitItem);
		frame.setJMenuBar(menubar);
		// end of menu related items

		JPanel buttonPanel = new JPanel();
		JSeparator separator = new JSeparator();
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		cardPanel = new JPanel();
		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);
		ImageIcon backIcon = new ImageIcon(
				"com/selberix/jalapeno/tools/objects/gui/wizard/backIcon.gif");
		backButton = new JButton(backIcon);
		nextButton = new JButton();
		cancelButton = new JButton();
		// Commands let the one controller tell the three buttons apart.
		backButton.setActionCommand(BACK_BUTTON_ACTION_COMMAND);
		nextButton.setActionCommand(NEXT_BUTTON_ACTION_COMMAND);
		cancelButton.setActionCommand(CANCEL_BUTTON_ACTION_COMMAND);
		backButton.addActionListener(controller);
		nextButton.addActionListener(controller);
		cancelButton.addActionListener(controller);
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(separator, BorderLayout.NORTH);
		// Pads the buttons 5 pixels above and below and 10 at the sides. The struts put 10 pixels
		// between Back and Next and 30 before Cancel.
		buttonBox.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
		buttonBox.add(backButton);
		buttonBox.add(Box.createHorizontalStrut(10));
		buttonBox.add(nextButton);
		buttonBox.add(Box.createHorizontalStrut(30));
		buttonBox.add(cancelButton);
		buttonPanel.add(buttonBox, BorderLayout.EAST);
		// Buttons sit at the bottom and the cards fill the center.
		frame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		frame.getContentPane().add(cardPanel, BorderLayout.CENTER);
	} // initComponents

	// Resolves an image resource relative to this class; null if not found
	private static Object getImage(String location) {

		URL file = null;
		try {
			// Class.getResource resolves a relative location against this class's package folder
			// and a location starting with '/' against the classpath root.
			Class clazz = Class
					.forName("com.selberix.pojo.tools.objects.gui.wizard.Wizard");
			file = clazz.getResource(location);
		} catch (ClassNotFoundException cnfe) {
			System.err.println("Unable to find Wizard class");
		}
		return file;
	}

	/**
	 * Only records cancel; any exit comes from the listener showFrame adds.
	 */
	public void windowClosing(WindowEvent event) {
		returnCode = CANCEL_RETURN_CODE;
	} // windowClosing

	/**
	 * Both fields are set when the projection descriptor is registered and are replaced on each
	 * new registration.
	 */
	private ProjectionPanel jProjectionPanel;

	private JDialog jProjectionDialog;

	/**
	 * Registers seven panels, all sharing one SchemaBuilderWizard. It calls through the shared
	 * instance rather than this object, so getWizard must have created that instance first.
	 */
	public void registerAll(SchemaBuilderWizard persisterGUIWizard) {
		// With CardLayout the first card added is shown until setCurrentPanel switches, so
		// registering the login panel first makes it the starting card.
		LoginPanelDescriptor loginPanelDescriptor = new LoginPanelDescriptor(
				persisterGUIWizard);
		mWizard.registerWizardPanel(LoginPanelDescriptor.IDENTIFIER,
				loginPanelDescriptor);

		OptionsStandardPanelDescriptor optionsStandardPanelDescriptor = new OptionsStandardPanelDescriptor(
				persisterGUIWizard);
		mWizard.registerWizardPanel(
				OptionsStandardPanelDescriptor.IDENTIFIER,
				optionsStandardPanelDescriptor);
		// After this registration the projection dialog exists, which close and the Projection
		// Options menu item need.
		ProjectionDescriptor projectionDescriptor = new ProjectionDescriptor(
				persisterGUIWizard);
		mWizard.registerWizardPanel(ProjectionDescriptor.IDENTIFIER,
				projectionDescriptor);
		WhatToSelectPanelDescriptor whatToSelectPanelDescriptor = new WhatToSelectPanelDescriptor(
				persisterGUIWizard);
		mWizard.registerWizardPanel(WhatToSelectPanelDescriptor.IDENTIFIER,
				whatToSelectPanelDescriptor);
		SelectAndGenJarsOrZipsPanelDescriptor selectAndGenJarsOrZipsPanelDescriptor = new SelectAndGenJarsOrZipsPanelDescriptor(
				persisterGUIWizard);
		mWizard.registerWizardPanel(
				SelectAndGenJarsOrZipsPanelDescriptor.IDENTIFIER,
				selectAndGenJarsOrZipsPanelDescriptor);
		SelectClassPathPanelDescriptor selectClassPathPanelDescriptor = new SelectClassPathPanelDescriptor(
				persisterGUIWizard);
		mWizard.registerWizardPanel(
				SelectClassPathPanelDescriptor.IDENTIFIER,
				selectClassPathPanelDescriptor);

		SelectAndGenClassesOrDirsPanelDescriptor selectAndGenClassesOrDirsPanelDescriptor = new SelectAndGenClassesOrDirsPanelDescriptor(
				persisterGUIWizard);
		mWizard
				.registerWizardPanel(
						SelectAndGenClassesOrDirsPanelDescriptor.IDENTIFIER,
						selectAndGenClassesOrDirsPanelDescriptor);
	}

}
