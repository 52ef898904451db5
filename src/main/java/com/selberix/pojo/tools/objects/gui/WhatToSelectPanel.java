/*
 * A wizard step with two radio buttons for choosing between directories or classes and jars or
 * zips. Selecting a button records the choice in mSelectJarsOrZips and tells the descriptor which
 * panel comes next; once setup is over it also writes a localized include value to the persister
 * properties. initialize restores the choice from the persister properties' selection type while
 * mFirstTimeThru is true, so restoring does not overwrite include. A ButtonGroup keeps exactly one
 * button selected at a time once either is chosen.
 */
package com.selberix.pojo.tools.objects.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class WhatToSelectPanel extends RunPersisterWizardPanel {
	private static final String SELECT_JARS_OR_ZIPS = Messages.getString("WhatToSelectPanel.SELECT_JARS_OR_ZIPS");
	public static final String SELECT_ZIPS_OR_JARS = Messages.getString("WhatToSelectPanel.ZERO");
	public static final String SELECT_DIRS_OR_CLASSES = Messages.getString("WhatToSelectPanel.ONE");
	private static final String SELECT_DIRECTORIES_OR_CLASSES = Messages.getString("WhatToSelectPanel.SELECT_DIRECTORIES_OR_CLASSES");

	private JPanel jOptionsPanel;
	private JRadioButton jSelectJarsOrZips;
	private JRadioButton jSelectDirsOrClassses;

	private static final String WHAT_TO_SELECT = Messages.getString("WhatToSelectPanel.SELECT_ITEM_TYPE_TO_PROJECT");

	private boolean mSelectJarsOrZips;
	/**
	 * Static, so the flag is shared by every instance; initialize holds it true while restoring
	 * the selection and sets it false afterwards.
	 */
	private static boolean mFirstTimeThru = true;
	
	private JPanel jContentPane;
	
	public WhatToSelectPanel() {
		super();
	}


	public void initialize() {
		mFirstTimeThru = true;
		setLayout(new BorderLayout());
		add(getJRocketPanel(), BorderLayout.NORTH);
		add(getJContentPane(), BorderLayout.CENTER);
		// getJContentPane must run first because it creates both buttons; setSelected fires the
		// item listener, which sets the next panel but skips include. Any other selection type
		// leaves both buttons unselected.
		if (getPersisterProperties().getSelectionType().equals("classes")) {
			mSelectJarsOrZips = false;
			jSelectDirsOrClassses.setSelected(true);
		} else if (getPersisterProperties().getSelectionType().equals("jars")) {
			mSelectJarsOrZips = true;
			jSelectJarsOrZips.setSelected(true);
		}
		mFirstTimeThru = false;
	}
	
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
			GridBagConstraints bagConstraints = new GridBagConstraints();
			bagConstraints.gridx = 0;
			bagConstraints.anchor = GridBagConstraints.CENTER;
			bagConstraints.fill = GridBagConstraints.BOTH;
			jContentPane.add(getJOptionsPanel(), bagConstraints);
			
		}
		return jContentPane;
	}

	/**
	 * This method initializes jOptionsPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJOptionsPanel() {
		if (jOptionsPanel == null) {
			jOptionsPanel = new javax.swing.JPanel();
			jOptionsPanel.setLayout(new GridBagLayout());
			jOptionsPanel.setBorder(new EmptyBorder(new Insets(10, 20, 10, 20)));

			jOptionsPanel.setBorder(BorderFactory.createTitledBorder(
				null, WHAT_TO_SELECT,
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION,
				null, null));
			// The group makes selecting one button deselect the other; that fires a DESELECTED
			// event, which both listeners ignore.
			ButtonGroup optionsButtonGroup = new ButtonGroup();
			optionsButtonGroup.add(getSelectDirsOrClassesButton());
			optionsButtonGroup.add(getSelectJarsOrZipsButton());
			// Directories go in column 0 and jars in column 1 of the same row.
			GridBagConstraints dirsConstraints = new GridBagConstraints();
			dirsConstraints.gridx = 0;
			dirsConstraints.anchor = GridBagConstraints.NORTHWEST;
			dirsConstraints.fill = GridBagConstraints.BOTH;
			GridBagConstraints jarsConstraints = new GridBagConstraints();
			jarsConstraints.gridx = 1;
			jarsConstraints.anchor = GridBagConstraints.NORTHWEST;
			jarsConstraints.fill = GridBagConstraints.BOTH;
			jOptionsPanel.add(getSelectDirsOrClassesButton(), dirsConstraints);
			jOptionsPanel.add(getSelectJarsOrZipsButton(), jarsConstraints);
		}
		return jOptionsPanel;
	}

	private javax.swing.JRadioButton getSelectDirsOrClassesButton() {
		if (jSelectDirsOrClassses == null) {
			jSelectDirsOrClassses = new JRadioButton();
			jSelectDirsOrClassses.setText(SELECT_DIRECTORIES_OR_CLASSES);
			jSelectDirsOrClassses.setToolTipText(SELECT_DIRECTORIES_OR_CLASSES);
			jSelectDirsOrClassses.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Deselection events are ignored.
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
						mSelectJarsOrZips = false;
						// The directories/classes path continues to the classpath step.
						setNextButton(SelectClassPathPanelDescriptor.IDENTIFIER);
						if(!mFirstTimeThru) {
							getPersisterProperties().setInclude(Messages.getString("WhatToSelectPanel.5")); //$NON-NLS-1$
						}
					}
				}
			});
		}
		return jSelectDirsOrClassses;
	}

	/**
	 * This method initializes jSelectJarsOrZips
	 *
	 * @return javax.swing.JRadioButton
	 */
	private javax.swing.JRadioButton getSelectJarsOrZipsButton() {
		if (jSelectJarsOrZips == null) {
			jSelectJarsOrZips = new JRadioButton();
			jSelectJarsOrZips.setText(SELECT_JARS_OR_ZIPS);
			jSelectJarsOrZips.setToolTipText(SELECT_JARS_OR_ZIPS);
			jSelectJarsOrZips.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
						mSelectJarsOrZips = true;
						// The jars/zips path skips the classpath step and goes straight to the jar
						// selection step.
						setNextButton(SelectAndGenJarsOrZipsPanelDescriptor.IDENTIFIER);
						if(!mFirstTimeThru) {
							getPersisterProperties().setInclude(Messages.getString("WhatToSelectPanel.6")); //$NON-NLS-1$
						}
					}
				}
			});
		}
		return jSelectJarsOrZips;
	}

	/**
	 * True only after the jars/zips button was selected; false before any selection.
	 */
	public boolean getSelectJarsOrZips() {
		return mSelectJarsOrZips;
	}

	/**
	 * The panel descriptor is cast, so it must be a WhatToSelectPanelDescriptor.
	 */
	public void setNextButton(String panelName) {
		((WhatToSelectPanelDescriptor) getPanelDescriptor()).setNextButton(panelName);
	}
}
