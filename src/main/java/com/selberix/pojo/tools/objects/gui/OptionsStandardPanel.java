/*
 * Builds a Swing wizard page where the user picks how Java classes are mapped (three radio
 * buttons), default access level and access type (two combo boxes), excluded package prefixes (a
 * text field) and whether to merge (a check box). initialize() lays out the widgets, calls
 * setFromParent, and then calls setGUIFromParent to push the inherited fields mDoMerge, mExclude
 * and mOrmProvider, plus the persister's defaults, into those widgets. From then on, each widget's
 * listener writes the user's edits back into the inherited fields, which the descriptor reads when
 * the page is hidden. Most widgets are built lazily by getters that cache them in fields, so
 * repeated getter calls return the same instance.
 */
package com.selberix.pojo.tools.objects.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class OptionsStandardPanel extends OptionsAbstractPanel
{
	
	/**
	 * Used as ipadx for the mapping-choice group, so that group gets no extra internal width
	 * padding.
	 */
	private static final int	PADX						= 0;
	private JPanel				jContentPane				= null;
	
	private JTextField			jTextFieldExclude;
	
	private JPanel				jOptionPanel				= null;
	
	/**
	 * Holds the components the custom focus policy cycles through; its length sets where the focus
	 * index wraps.
	 */
	Component[]					mComponents;
	/**
	 * Current position in mComponents; only the focus policy methods move it.
	 */
	int							mComponentIndex				= 0;
	private JRadioButton		jUseDefaultRadioButton;
	private JRadioButton		jUseAnnotationsRadioButton;
	private JRadioButton		jUseHibernateRadioButton;
	private JPanel				jOrmProviderPanel;
	
	private final static String	PANEL_NAME					= Messages
																	.getString("OptionsStandardPanel.PICK_WHAT_YOU_USE_TO_MAP_JAVA_CLASSES"); //$NON-NLS-1$
	private final static String	LABEL_EXCLUDE_PREFIXES		= Messages
																	.getString("OptionsStandardPanel.EXCLUDE_PREFIXES"); //$NON-NLS-1$
																														
	private final static String	ADVANCED_OPTIONS			= Messages
																	.getString("OptionsStandardPanel.SEE_ADVANCED_OPTIONS"); //$NON-NLS-1$
	private final static String	DEFAULT_OPTION				= Messages
																	.getString("OptionsStandardPanel.DEFAULT"); //$NON-NLS-1$
	private final static String	USE_ANNOTATIONS_OPTION		= Messages
																	.getString("OptionsAdvanced.USE_ANNOTATIONS"); //$NON-NLS-1$
	private final static String	USE_HIBERNATE_DESCRIPTORS_OPTION	= Messages
																	.getString("OptionsAdvanced.USE_HIBERNATE_DESCRIPTORS"); //$NON-NLS-1$
																														
	private final static String	OPTION_PANEL_TEXT			= Messages
																	.getString("OptionsStandardPanel.STANDARD_OPTIONS"); //$NON-NLS-1$
																														
	/**
	 * 20 pixels above and below and 5 on each side of the mapping-choice group.
	 */
	private final static Insets	ORM_PROVIDER_INSETS			= new Insets(
																	20,
																	5,
																	20,
																	5);					;
																	
	private final static Insets	ADVANCED_OPTION_INSETS		= new Insets(
																	20,
																	5,
																	20,
																	5);					;
																	
	private final static Insets	EXCLUDE_INSETS				= new Insets(
																	20,
																	5,
																	20,
																	5);		
																			
	private final static String	EXCLUDE_INSTRUCTIONS		= Messages
																	.getString("OptionsStandardPanel.PACKAGES_TO_EXCLUDE_FROM_BEING_MAPPED_TO_CACHE_AS_PERSISTENT"); //$NON-NLS-1$		
																																 
																																 
	private JPanel					jAdvancedOptionsPanel;
	private JPanel					jExcludePanel;
	private final static String		MERGE_WITH_EXISTING	= Messages
																.getString("OptionsAdvanced.10"); //$NON-NLS-1$
	/**
	 * Stays null until getJDoMergeCheckBox runs; setGUIFromParent dereferences it, so the layout
	 * must be built first.
	 */
	public JCheckBox				jDoMergeCheckBox	= null;
	/**
	 * Created by the setup methods rather than lazily; setGUIFromParent selects items on them
	 * directly.
	 */
	public DefaultComboBoxModel		mModelDefaultAccessLevelCombo;
	public DefaultComboBoxModel		mModelDefaultAccessTypeCombo;
	private JComboBox				jComboBoxDefaultAccessLevel;
	private JPanel					jAccessLevelPanel;
	private JComboBox				jComboBoxDefaultAccessType;
	private JPanel					jAccessTypeInstructionPanel;
	private static final String		COMBO_PRIVATE		= Messages
																.getString("OptionsAdvanced.PRIVATE"); //$NON-NLS-1$
	private static final String 	COMBO_PROTECTED= Messages
																.getString("OptionsAdvanced.PROTECTED"); //$NON-NLS-1$
	private static final String COMBO_PUBLIC		= Messages
																.getString("OptionsAdvanced.PUBLIC"); //$NON-NLS-1$
	private final static String LABEL_DEFAULT_ACCESS_LEVEL			= Messages
																.getString("OptionsAdvanced.DEFAULT_ACCESS_LEVEL"); //$NON-NLS-1$
	private static final String	LABEL_DEFAULT_ACCESS_TYPE	= Messages
																	.getString("OptionsAdvanced.DEFAULT_ACCESS_TYPE"); //$NON-NLS-1$
    private final static String INTROSPECTION_OPTIONS     = Messages
	    															.getString("OptionsAdvanced.INTROSPECTION_OPTIONS"); //$NON-NLS-1$
    private final static String  MERGE_PANEL         = Messages
	    															.getString("OptionsAdvanced.MERGE_PANEL"); //$NON-NLS-1$;


	/**
	 * The widgets must exist before setGUIFromParent runs, because it calls methods on the radio
	 * buttons, check box, text field and combo models without null checks.
	 */
	public void initialize()
	{
		
		setLayout(new BorderLayout());
		JPanel jPanel = getJContentPane();
		
		// Focus order on this panel comes from MyFocusTraversalPolicy, not from the order in which
		// components were added.
		this.setFocusTraversalPolicy(new MyFocusTraversalPolicy());
		add(getJRocketPanel(), BorderLayout.NORTH);
		add(jPanel, BorderLayout.CENTER);
		
		setFromParent();
		// Runs last so that the restored values land in widgets whose listeners are already
		// attached.
		setGUIFromParent();
	}
	
	/**
	 * Wraps the option panel in a GridBagLayout with default constraints (weight 0, no fill,
	 * centred), so it keeps its preferred size and sits centred when the page grows.
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			GridBagConstraints consts = new GridBagConstraints();

			jContentPane.add(getJOptionPanel(),consts);

		}
		
		return jContentPane;
	}
	
	/**
	 * Builds two titled groups inside jOptionPane: an introspection group (mapping choice, access
	 * combos, exclude field) and a merge group. rowNumber counts on across both groups, so the
	 * rows are 0 for the mapping choice, 1 and 2 for the access combos, 3 for the exclude panel
	 * and 4 for the merge check box.
	 */
	private JPanel getJOptionPanel()
	{
		if (jOptionPanel == null)
		{
		    jOptionPanel = new JPanel();
		    JPanel introsOptionsPanel = new JPanel();
		    introsOptionsPanel.setBorder(BorderFactory.createTitledBorder(null, INTROSPECTION_OPTIONS, TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null)); //$NON-NLS-1$
			// The focus policy wraps at this length of two.
			mComponents = new Component[2];
			jOptionPanel.setBorder(BorderFactory.createTitledBorder(null, OPTION_PANEL_TEXT, TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null)); //$NON-NLS-1$
			GridBagLayout gridBagLayout = new GridBagLayout();
			jOptionPanel.setLayout(gridBagLayout);

			int rowNumber = 0;
			introsOptionsPanel.setLayout(new GridBagLayout());
			setupOrmProviderPanel(introsOptionsPanel, rowNumber);
			
			jOptionPanel.add(introsOptionsPanel, Helper.getPanelGridBagConstraints(2,0,0,GridBagConstraints.RELATIVE,GridBagConstraints.NORTHEAST));
		    JPanel jAccessInfoPanel = new JPanel();
		    jAccessInfoPanel.setLayout(new GridBagLayout());
			// Rows 1 and 2 live in jAccessInfoPanel, whose row 0 stays empty; GridBagLayout gives
			// empty rows no height, so this leaves no gap.
			rowNumber++;
			setupAccessLevelComboBox(jAccessInfoPanel, rowNumber);
			rowNumber++;
			setupAccessTypeComboBox(jAccessInfoPanel, rowNumber);
			introsOptionsPanel.add(jAccessInfoPanel,Helper.getPanelGridBagConstraints(2,0,0, GridBagConstraints.RELATIVE, GridBagConstraints.NORTHWEST));
			rowNumber++;
			// Row 3 in introsOptionsPanel follows the mapping choice at row 0 and
			// jAccessInfoPanel.
			setupExcludePanel(introsOptionsPanel, rowNumber);
		    JPanel mergeOptionsPanel = new JPanel();
		    mergeOptionsPanel.setLayout(new GridBagLayout());
		    mergeOptionsPanel.setBorder(BorderFactory.createTitledBorder(null, MERGE_PANEL, TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null)); //$NON-NLS-1$

			jOptionPanel.add(mergeOptionsPanel, Helper.getPanelGridBagConstraints(2,0,0,GridBagConstraints.RELATIVE,GridBagConstraints.NORTHEAST));
			rowNumber++;
			setupMergePanel(mergeOptionsPanel, rowNumber);
		}
		

		return jOptionPanel;
	}
	
	
	
	/**
	 * This method initializes jOrmProviderPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJOrmProviderPanel()
	{
		if (jOrmProviderPanel == null)
		{
			jOrmProviderPanel = new JPanel();
			jOrmProviderPanel.setBorder(BorderFactory.createTitledBorder(null, PANEL_NAME, TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null)); //$NON-NLS-1$
			ButtonGroup buttonGroup = new ButtonGroup();
			
			// Each getter is called twice here, but caching returns the same button both times, so
			// the group and the panel share one set of buttons.
			buttonGroup.add(getJUseDefaultButton());
			buttonGroup.add(getJUseAnnotationsButton());
			buttonGroup.add(getJUseHibernateButton());
			jOrmProviderPanel.add(getJUseDefaultButton());
			jOrmProviderPanel.add(getJUseAnnotationsButton());
			jOrmProviderPanel.add(getJUseHibernateButton());
		}
		return jOrmProviderPanel;
	}
	
	/**
	 * Ignores the component arguments and steps mComponentIndex instead. With length 2, moving
	 * forward from index 1 gives 2, which wraps to 0; moving back from 0 gives -1, which wraps to
	 * 1.
	 */
	private class MyFocusTraversalPolicy extends FocusTraversalPolicy
	{
		
		public Component getComponentAfter(Container focusCycleRoot,
				Component aComponent)
		{
			mComponentIndex++;
			if (mComponentIndex >= mComponents.length)
				mComponentIndex = 0;
			return mComponents[mComponentIndex];
		}
		
		public Component getComponentBefore(Container focusCycleRoot,
				Component aComponent)
		{
			mComponentIndex--;
			if (mComponentIndex < 0)
				mComponentIndex = mComponents.length - 1;
			return mComponents[mComponentIndex];
		}
		
		public Component getLastComponent(Container focusCycleRoot)
		{
			// Jumping to the last component also moves the shared index, so the next forward step
			// wraps to 0.
			mComponentIndex = mComponents.length - 1;
			return mComponents[mComponentIndex];
		}
		
		public Component getFirstComponent(Container focusCycleRoot)
		{
			mComponentIndex = 0;
			return mComponents[mComponentIndex];
		}
		
		public Component getDefaultComponent(Container focusCycleRoot)
		{
			mComponentIndex = 0;
			return mComponents[mComponentIndex];
		}
	}
	
	/**
	 * Copies the inherited state into the widgets. Each setSelected or model change can fire that
	 * widget's own listener, which writes the same value back into the field.
	 */
	public void setGUIFromParent()
	{
		if (mDoMerge) //$NON-NLS-1$
			jDoMergeCheckBox.setSelected(true);
		else
			jDoMergeCheckBox.setSelected(false);
			
		jTextFieldExclude.setText(mExclude);
		
		// The string matches are exact and case-sensitive, using the literals the radio listeners
		// write. Any other value leaves all three buttons as they were, and a null mOrmProvider
		// throws NullPointerException.
		if(mOrmProvider.equals("default")){ //$NON-NLS-1$
			jUseDefaultRadioButton.setSelected(true);
		}
		
		if(mOrmProvider.equals("annotations")){ //$NON-NLS-1$
			jUseAnnotationsRadioButton.setSelected(true);
		}
		
		if(mOrmProvider.equals("hibernate")){ //$NON-NLS-1$
			jUseHibernateRadioButton.setSelected(true);
		}
		
	    // These defaults come from the persister properties, not from mDefaultAccessLevel or
	    // mDefaultAccessType. A selection change made through the model fires the combo's action
	    // listener, which then copies the value into the matching field.
	    mModelDefaultAccessLevelCombo.setSelectedItem(getPersisterProperties().getDefaultAccessLevel()); 
	    mModelDefaultAccessTypeCombo.setSelectedItem(getPersisterProperties().getDefaultAccessType());

	}
	
	/**
	 * gridwidth 2 and weightx 1.0 make the group span both columns and take spare horizontal
	 * space, centred within it.
	 */
	public void setupOrmProviderPanel(JPanel panel, int rowNumber)
	{
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.ipadx = OptionsStandardPanel.PADX;
		constraints.gridx = 0;
		constraints.gridy = rowNumber;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = 1.0;
		constraints.insets = ORM_PROVIDER_INSETS;
		panel.add(getJOrmProviderPanel(), constraints);
	}
	
	
	/**
	 * weightx 1 and gridwidth 2 let the exclude panel span both columns and share spare width,
	 * like the mapping-choice group.
	 */
	public void setupExcludePanel(JPanel panel, int rowNumber)
	{
		GridBagConstraints consts = new GridBagConstraints();
		consts.gridy = rowNumber;
		consts.gridx = 0;
		consts.weightx = 1;
		consts.insets = EXCLUDE_INSETS;
		consts.gridwidth = 2;
		panel.add(getExcludePanel(), consts);
	}
	
	
	/**
	 * Places the instructions label on one row and a sub-panel p on the row below. In p, the
	 * prefix label sits at column 0 and the text field at column 1, even though the field is added
	 * first.
	 */
	public JPanel getExcludePanel()
	{
		if (jExcludePanel == null)
		{
			jExcludePanel = new JPanel();
			jExcludePanel.setLayout(new GridBagLayout());
			GridBagConstraints consts = new GridBagConstraints();
			// -1 is GridBagConstraints.RELATIVE, which puts the label in the row after the last
			// component added.
			consts.gridy = -1;
			consts.gridx = 0;
			JLabel label = new JLabel(EXCLUDE_INSTRUCTIONS);
			jExcludePanel.add(label,consts);
			
			JPanel p = new JPanel();
			p.setLayout(new GridBagLayout());
			GridBagConstraints consts2 = new GridBagConstraints();
			consts2.gridwidth = 2;
			consts2.gridx = 0;
			consts2.anchor = GridBagConstraints.NORTHEAST;
			jExcludePanel.add(p,consts2);

			GridBagConstraints consts3 = new GridBagConstraints();
			consts3.gridy = -1;
			consts3.gridx = 1;
			consts3.anchor = GridBagConstraints.NORTHEAST;
			consts3.weightx = 1;
			// fill HORIZONTAL with ipadx 200 makes the field at least 200 pixels wider than its
			// own size and lets it stretch further.
			consts3.ipadx = 200;
			consts3.fill = GridBagConstraints.HORIZONTAL;
			jTextFieldExclude = new JTextField();
			jTextFieldExclude.addFocusListener(new FocusAdapter()
			{
				public void focusLost(FocusEvent e)
				{
					// Typed text reaches mExclude only when the field loses focus, not on each
					// keystroke.
					mExclude = jTextFieldExclude.getText();
				}
			});
			p.add(jTextFieldExclude,consts3);
			
			JLabel labelPackage = new JLabel();
			GridBagConstraints consts4 = new GridBagConstraints();
			consts4.gridy = -1;
			consts4.gridx = 0;
			consts4.weightx = 1;
			consts4.anchor = GridBagConstraints.NORTHEAST;
			p.add(labelPackage,consts4);
			labelPackage.setText(LABEL_EXCLUDE_PREFIXES);
		}
		
		return jExcludePanel;
	}
	
	public void setupMergePanel(JPanel panel, int rowNumber)
	{
		GridBagConstraints consts2 = new GridBagConstraints();
		consts2.gridy = rowNumber;
		consts2.gridx = 0;
		consts2.weightx = 1;
		consts2.insets = ADVANCED_OPTION_INSETS;
		// Unlike the other rows, the check box has no gridwidth, so it occupies a single column in
		// the merge group.
		panel.add(getJDoMergeCheckBox(),consts2);
		
	}
	
	/**
	 * This method initializes jDoMergeCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJDoMergeCheckBox()
	{
		if (jDoMergeCheckBox == null)
		{
			jDoMergeCheckBox = new JCheckBox();
			jDoMergeCheckBox.setToolTipText(Messages
					.getString("OptionsAdvanced.21")); //$NON-NLS-1$
			jDoMergeCheckBox.setText(MERGE_WITH_EXISTING);
			jDoMergeCheckBox.setToolTipText(MERGE_WITH_EXISTING);
			// Maps the box state straight to mDoMerge: SELECTED gives true and DESELECTED gives
			// false.
			jDoMergeCheckBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent event)
				{
					if (event.getStateChange() == ItemEvent.DESELECTED)
						mDoMerge = false;
					else if (event.getStateChange() == ItemEvent.SELECTED)
					{
						mDoMerge = true;
					}
				}
			});
		}
		return jDoMergeCheckBox;
	}
	
	private JRadioButton getJUseDefaultButton()
	{
		if (jUseDefaultRadioButton == null)
		{
			jUseDefaultRadioButton = new JRadioButton();
			jUseDefaultRadioButton.setText(DEFAULT_OPTION);
			jUseDefaultRadioButton.setToolTipText(DEFAULT_OPTION);
			// Only SELECTED is handled. The ButtonGroup deselects the previous button, whose
			// DESELECTED event is ignored, so mOrmProvider ends up holding the newly chosen
			// literal.
			jUseDefaultRadioButton.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent event)
				{
					if (event.getStateChange() == ItemEvent.SELECTED)
						mOrmProvider = "default"; //$NON-NLS-1$
				}
			});
		}
		return jUseDefaultRadioButton;
	}
	
	
	private JRadioButton getJUseAnnotationsButton()
	{
		if (jUseAnnotationsRadioButton == null)
		{
			jUseAnnotationsRadioButton = new JRadioButton();
			jUseAnnotationsRadioButton.setText(USE_ANNOTATIONS_OPTION);
			jUseAnnotationsRadioButton.setToolTipText(USE_ANNOTATIONS_OPTION);
			jUseAnnotationsRadioButton.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent event)
				{
					// Writes the literal that setGUIFromParent compares against to select this
					// button.
					if (event.getStateChange() == ItemEvent.SELECTED)
						mOrmProvider = "annotations"; //$NON-NLS-1$
				}
			});
		}
		return jUseAnnotationsRadioButton;
	}
	
	private JRadioButton getJUseHibernateButton()
	{
		if (jUseHibernateRadioButton == null)
		{
			jUseHibernateRadioButton = new JRadioButton();
			jUseHibernateRadioButton.setText(USE_HIBERNATE_DESCRIPTORS_OPTION);
			jUseHibernateRadioButton.setToolTipText(USE_HIBERNATE_DESCRIPTORS_OPTION);
			jUseHibernateRadioButton.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent event)
				{
					if (event.getStateChange() == ItemEvent.SELECTED)
						mOrmProvider = "hibernate"; //$NON-NLS-1$
				}
			});
		}
		return jUseHibernateRadioButton;
	}
	
	
	/**
	 * Unlike the lazy getters, this creates a new combo and model on every call and replaces the
	 * model field; getJOptionPanel calls it once. The combo goes in column 1 and its label in
	 * column 0 of the same row.
	 */
	public void setupAccessLevelComboBox(JPanel panel, int rowNumber)
	{
		jComboBoxDefaultAccessLevel = new JComboBox();
		mModelDefaultAccessLevelCombo = new DefaultComboBoxModel();
		mModelDefaultAccessLevelCombo.addElement(COMBO_PRIVATE);
	    mModelDefaultAccessLevelCombo.addElement(COMBO_PROTECTED);
		mModelDefaultAccessLevelCombo.addElement(COMBO_PUBLIC);
		
		jComboBoxDefaultAccessLevel.setModel(mModelDefaultAccessLevelCombo);
		// Not editable, so the user can pick only the three listed entries.
		jComboBoxDefaultAccessLevel.setEditable(false);
		jComboBoxDefaultAccessLevel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Stores the displayed entry itself, which is the text looked up from Messages.
				mDefaultAccessLevel = (String) mModelDefaultAccessLevelCombo.getSelectedItem();
			}
		});
		panel.add(jComboBoxDefaultAccessLevel, Helper.getComboBoxGridBagConstraints( 1, rowNumber, new Insets(10, 5, 10, 5)));
		jComboBoxDefaultAccessLevel.setToolTipText(Messages.getString("OptionsAdvanced.14")); //$NON-NLS-1$
		JLabel label = new JLabel();
		label.setText(LABEL_DEFAULT_ACCESS_LEVEL);
		label.setToolTipText(Messages.getString("OptionsAdvanced.14")); //$NON-NLS-1$
		panel.add(label, Helper.getComboBoxLabelGridBagConstraints(0, rowNumber, new Insets(10, 5, 10, 5)));
		
	}
	
	public void setupAccessTypeComboBox(JPanel panel, int rowNumber)
	{
		jComboBoxDefaultAccessType = new JComboBox();
		jComboBoxDefaultAccessType.setToolTipText(Messages
				.getString("OptionsAdvanced.17")); //$NON-NLS-1$
		mModelDefaultAccessTypeCombo = new DefaultComboBoxModel();
		// These entries are plain literals, and the selected literal is what mDefaultAccessType
		// receives.
		mModelDefaultAccessTypeCombo.addElement("fields"); //$NON-NLS-1$
		mModelDefaultAccessTypeCombo.addElement("getters"); //$NON-NLS-1$
		mModelDefaultAccessTypeCombo.addElement("setters"); //$NON-NLS-1$
		mModelDefaultAccessTypeCombo.addElement("getters and setters"); //$NON-NLS-1$
		
		jComboBoxDefaultAccessType.setModel(mModelDefaultAccessTypeCombo);
		jComboBoxDefaultAccessType.setEditable(false);
		jComboBoxDefaultAccessType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				mDefaultAccessType = (String) mModelDefaultAccessTypeCombo.getSelectedItem();
			}
		});
		panel.add(jComboBoxDefaultAccessType, Helper.getComboBoxGridBagConstraints( 1, rowNumber, new Insets(10, 5, 10, 5)));
		JLabel label = new JLabel();
		label.setText(LABEL_DEFAULT_ACCESS_TYPE);
		label.setToolTipText(Messages.getString("OptionsAdvanced.17")); //$NON-NLS-1$
		panel.add(label, Helper.getComboBoxLabelGridBagConstraints(0, rowNumber, new Insets(10, 5, 10, 5)));
	}
}
