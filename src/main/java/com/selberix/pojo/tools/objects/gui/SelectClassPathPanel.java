/*
 * A wizard step where the user picks one directory to serve as the classpath. A DirUtility, built
 * with this panel as its DirProvider, supplies the directory chooser panel and holds the chosen
 * path; initialize seeds it from the persister properties' classpath. action turns the wizard's
 * Next/Finish button on or off according to whether a directory is chosen, and getDir lets the
 * descriptor read the choice when the step is left.
 */
package com.selberix.pojo.tools.objects.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class SelectClassPathPanel extends RunPersisterWizardPanel implements DirProvider {

	private DirUtility mDirUtility;	
	private static final String SELECT_CLASSPATH = Messages.getString("SelectClassPathPanel.SELECT_CLASS_PATH"); //$NON-NLS-1$
	private JPanel jInstructionsPanel;	
	private static final String INSTRUCTION1 = Messages.getString("SelectClassPathPanel.YOU_ARE_GOING_TO_PICK_DIRECTORY"); //$NON-NLS-1$
	private static final String INSTRUCTION2 = Messages.getString("SelectClassPathPanel.THAT_WILL_BE_CLASSPATH_OF_ANY_CLASSES"); //$NON-NLS-1$
	
	private JPanel jContentPanel;

	public SelectClassPathPanel() {
		super();
	}

	/**
	 * mDirUtility must exist before getJContentPanel runs, because that panel embeds the
	 * DirUtility's directory panel; setDir runs last, once the components are in place.
	 */
	public void initialize() {
		setLayout(new BorderLayout());
		mDirUtility = new DirUtility(this, SELECT_CLASSPATH);
		add(getJRocketPanel(), BorderLayout.NORTH);
		add(getJContentPanel(), BorderLayout.CENTER);
		mDirUtility.setDir(getPersisterProperties().getClassPath());

	}

	public JPanel getJContentPanel() {
		if (jContentPanel == null) {
			jContentPanel = new JPanel();
			jContentPanel.setLayout(new GridBagLayout());
			jContentPanel.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));

			// The instructions take row 0 across two columns and only stretch sideways, since
			// weighty stays 0.
			GridBagConstraints instructionsConstraints = new GridBagConstraints();
			instructionsConstraints.anchor = GridBagConstraints.NORTHWEST;
			instructionsConstraints.gridwidth = 2;
			instructionsConstraints.gridy = 0;
			instructionsConstraints.weightx = 1.0;
			instructionsConstraints.fill = GridBagConstraints.BOTH;

			GridBagConstraints dirConstraints = new GridBagConstraints();
			dirConstraints.anchor = GridBagConstraints.NORTHWEST;
			dirConstraints.gridwidth = 2;
			dirConstraints.gridy = 1;
			dirConstraints.weightx = 1.0;
			// With weighty 1.0 the directory panel in row 1 takes all extra vertical space.
			dirConstraints.weighty = 1.0;
			dirConstraints.fill = GridBagConstraints.VERTICAL;

			// This value replaces VERTICAL, so the directory panel fills both ways.
			dirConstraints.fill = GridBagConstraints.BOTH;

			jContentPanel.add(getJInstructionsPanel(), instructionsConstraints);
			jContentPanel.add(mDirUtility.getJDirPanel(), dirConstraints);
		}
		return jContentPanel;
	}

	public JPanel getJInstructionsPanel() {
		if (jInstructionsPanel == null) {
			jInstructionsPanel = new JPanel();
			jInstructionsPanel.setLayout(new GridBagLayout());
			jInstructionsPanel.setBorder(new EmptyBorder(new Insets(10, 0, 10, 0)));

			// The two instruction lines stack in one column at rows 0 and 1, each stretched
			// horizontally.
			GridBagConstraints instructionsConstraints = new GridBagConstraints();
			GridBagConstraints secondInstructionsConstraints = new GridBagConstraints();

			instructionsConstraints.gridx = 0;
			instructionsConstraints.gridy = 0;
			instructionsConstraints.anchor = GridBagConstraints.CENTER;
			instructionsConstraints.weightx = 1.0;
			instructionsConstraints.fill = GridBagConstraints.HORIZONTAL;

			secondInstructionsConstraints.gridx = 0;
			secondInstructionsConstraints.gridy = 1;
			secondInstructionsConstraints.anchor = GridBagConstraints.CENTER;
			secondInstructionsConstraints.weightx = 1.0;
			secondInstructionsConstraints.fill = GridBagConstraints.HORIZONTAL;

			JLabel jInstructions1Label = new JLabel();
			jInstructions1Label.setText(INSTRUCTION1);
			// Non-focusable labels let keyboard focus skip straight to the directory controls.
			jInstructions1Label.setFocusable(false);
			JLabel jInstructions2Label = new JLabel();
			jInstructions2Label.setText(INSTRUCTION2);
			jInstructions2Label.setFocusable(false);

			jInstructionsPanel.add(jInstructions1Label, instructionsConstraints);
			jInstructionsPanel.add(jInstructions2Label, secondInstructionsConstraints);
		}
		return jInstructionsPanel;
	}

	/**
	 * Delegates to the DirUtility, which exists only after initialize has run.
	 */
	public String getDir() {
		return mDirUtility.getDir();
	}

	public DirUtility getDirUtility() {
		return mDirUtility;
	}

	/**
	 * Next is enabled only when the chosen directory is non-null and non-empty. The parameter
	 * dirName is not used; the name is read from the DirUtility.
	 */
	public void action(String dirName) {
		if (mDirUtility.getDir() != null && !mDirUtility.getDir().equals("")) {
			getMyParent().getWizard().setNextFinishButtonEnabled(true);
		} else {
			getMyParent().getWizard().setNextFinishButtonEnabled(false);
		}
	}
}
