package com.selberix.pojo.tools.objects.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 
 * Utility class which contructs a JPanel containing a JTextField, containing a directory
 * name, and a "Select Dir" button which pulls up a JFileChooser, allowing
 * the user to select a directory.  The directory paths entered should
 * be normalised before use. <br/>
 * Contructor takes a component (the non-null parent component of the Utility)
 * and the string to appear "Select Dir" button label. 
 */
public class DirUtility {
	private JButton jSelectDir = null;
	private JPanel jDirPanel = null;
	private JTextField jDirTextField = null;
	private JFileChooser jDirChooser = null;
	private String buttonText;
	Component mParent;
	/**
	 * Widgets are created lazily. setDir and getDir use the text field, which exists only after
	 * getJDirPanel has been called; calling them earlier throws NullPointerException.
	 */
	DirUtility(Component c, String buttonText) {
		mParent = c;
		this.buttonText = buttonText;
	}
	public void setDir(String dirName) {
		jDirTextField.setText(dirName); 
	}
	public String getDir() {
		return jDirTextField.getText();
	}
	/**
	 * Built once and reused. The button sits in column 0 and the text field spans 7 columns
	 * starting at column 1.
	 */
	public JPanel getJDirPanel() {
		if (jDirPanel == null) {
			GridBagConstraints jSelectDirGridBagConstraints = new GridBagConstraints();
			GridBagConstraints jDirTextFieldGridBagConstraints = new GridBagConstraints();
			jDirPanel = new JPanel();
			jDirPanel.setLayout(new GridBagLayout());
			jSelectDirGridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
			jSelectDirGridBagConstraints.gridx = 0;
			jDirTextFieldGridBagConstraints.gridx = 1;
			jDirTextFieldGridBagConstraints.gridy = 0;
			jDirTextFieldGridBagConstraints.gridwidth = 7;
			jDirTextFieldGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			jDirTextFieldGridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
			// Only the text field has weight, so it takes all spare width and the button stays at
			// its preferred size.
			jDirTextFieldGridBagConstraints.weightx = 1.0;		
			jDirPanel.add(getJSelectDir(), jSelectDirGridBagConstraints);
			jDirPanel.add(getJDirTextField(), jDirTextFieldGridBagConstraints);
		}
		return jDirPanel;
	}
	private JButton getJSelectDir() {
		if (jSelectDir == null) {
			jSelectDir = new JButton();
			jSelectDir.setText(buttonText);
			
			jSelectDir.addActionListener(new java.awt.event.ActionListener() {
			
			public void actionPerformed(java.awt.event.ActionEvent e) {
				getDirFromFileChooserDialog();
			}
			});
		}
		return jSelectDir;
	}
	private JTextField getJDirTextField() {
		if (jDirTextField == null) {
			jDirTextField = new JTextField();
			// Every change of the name, typed, chosen or set, is told to the parent DirProvider.
			jDirTextField.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					((DirProvider) mParent).action(getDir());
				}
				public void removeUpdate(DocumentEvent e) {
					((DirProvider) mParent).action(getDir());
				}
				public void changedUpdate(DocumentEvent e) {
					((DirProvider) mParent).action(getDir());
				}
			});
		}
		return jDirTextField;
	}
	private void getDirFromFileChooserDialog() {
		String previousDir = jDirTextField.getText();
		// The chooser is created once and kept, and it allows only directories to be selected.
		if (jDirChooser == null) {
			jDirChooser = new JFileChooser();
			jDirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Set the directory displayed in the JFileChooser	
		jDirChooser.setCurrentDirectory(new File(previousDir));
		int ret = jDirChooser.showOpenDialog(mParent);
		// Cancel or an error leaves the field unchanged. An approved choice replaces it with an
		// absolute path.
		if (ret == JFileChooser.APPROVE_OPTION)
			//The path to the chosen file is added to the text field
			jDirTextField.setText(jDirChooser.getSelectedFile().getAbsolutePath());	
	}
}
