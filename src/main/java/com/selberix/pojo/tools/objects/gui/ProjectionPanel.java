/*
 * Builds a Swing options panel where the user picks a default Java projection package, a set of
 * generation flags and an output directory, then confirms or cancels. initialize builds the widget
 * tree through lazily created getters, then setGUIFromParent copies the inherited fields into the
 * widgets. The widgets write back to those same inherited fields (mGenerationType,
 * mDefaultJavaProjectionPackage, mProjectionOutputDirectory) at different times. Check boxes
 * change the mGenerationType bit mask at once, the package field updates when it loses focus, and
 * the directory is stored only when OK is pressed, after which the panel descriptor's update runs
 * and the dialog is hidden.
 */
package com.selberix.pojo.tools.objects.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ProjectionPanel extends OptionsAbstractPanel
{
	private static final int PADX = 0;
	private JPanel jContentPane = null;
	private JTextField jTextFieldDefaultJavaProjectionPackage;

	private JPanel jOptionPanel = null;

	private JPanel jGenOptionPanel;
	public JCheckBox jNativeCheckBox;
	public JCheckBox jInterfaceCheckBox;
	public JCheckBox jPojoCheckBox; 
	
	private JPanel jProjectionInstructionPanel;

	private final Insets GRID_DO_MERGE_CHECK_BOX_INSETS = new Insets(10, (0 * PADX), 10, (0 * PADX));
	private final Insets GENERATION_CHECKBOX_INSETS = new Insets(10, 0, 10, 0);
	private final Insets GEN_OPTIONS_PANEL_INSETS = new Insets(10, 0, 10, 0);
	private final Insets INSETS_JAVA_PROJECTION_PACKAGE = new Insets(10, 0, 10, 0);
	
    private JPanel jProjectionStringPanel;
    
    private static final String WARNING_CHECKING_BOXES_WILL_RESULT_IN_JAVA_CODE_BEING_WRITTEN_ON_YOUR_CLIENT_THAT_CAN_OVERWRITE_YOUR_JAVA_CLASSES = Messages.getString("Projection.WARNING");
	
	private JButton jButtonOk = null;
	private JButton jButtonCancel = null;

    
    /**
     * Components that the custom focus policy cycles through; the array is allocated with two
     * slots in getJOptionPanel, and the policy reads it using the shared mComponentIndex.
     */
    Component[] mComponents;
    /**
     * Position of the component the focus policy last returned; every policy call moves or resets
     * it, so the traversal follows the history of calls, not the component that focus is actually
     * leaving.
     */
    int mComponentIndex = 0;

	private static final String PANEL_NAME = Messages.getString("ProjectionPanel.ORM_PROVIDER"); //$NON-NLS-1$
    private static final String OPTION_PANEL_TEXT = Messages.getString("ProjectionPanel.GENERATION_OPTIONS"); //$NON-NLS-1$
    private static final String LABEL_EXCLUDE_PREFIXES = Messages.getString("ProjectionPanel.EXCLUDE_PREFIXES"); //$NON-NLS-1$
    private static final String LABEL_DEFAULT_PROJECTION_PACKAGE = Messages.getString("ProjectionPanel.DEFAULT_PROJECTION_PACKAGE"); //$NON-NLS-1$
    private static final String PANEL_PROJECTION_OPTIONS = Messages.getString("ProjectionPanel.9"); //$NON-NLS-1$
    private static final String NATIVE_OPTION = Messages.getString("ProjectionPanel.11"); //$NON-NLS-1$
    private static final String INTERFACE_OPTION = Messages.getString("ProjectionPanel.12"); //$NON-NLS-1$
    private static final String POJO_OPTION = Messages.getString("ProjectionPanel.13"); //$NON-NLS-1$

	/**
	 * Bit flags that combine into mGenerationType: interface is 2, native is 4 and pojo is 8, so
	 * each check box owns one distinct bit, and for example 14 means all three are chosen.
	 */
	public final static int GENERATE_POJO = 1 << 3;
	public final static int GENERATE_INTERFACE = 1 << 1;
	public final static int GENERATE_NATIVE = 1 << 2;

    /**
     * This is the default constructor
     */
    public ProjectionPanel()
    {
        super();
    }
    
    /**
     * Returns the padding used in the layouts; PADX is 0, so this returns 0.
     */
    public static int getPadx()
	{
		return PADX;
	}

	/**
	 * The content pane must be built before setGUIFromParent runs, because that method writes into
	 * the text fields and check boxes that only getJOptionPanel creates.
	 */
	public void initialize()
    {
    	setLayout(new BorderLayout());
        JPanel contentPane = getJContentPane();
        setFocusTraversalPolicy(new MyFocusTraversalPolicy());

        add(getJRocketPanel(), BorderLayout.NORTH);
        add(contentPane, BorderLayout.CENTER);
        // Loads the inherited settings and then pushes them into the widgets; setSelected fires
        // the check box item listeners when a box's state changes, and they rewrite the same bit
        // in mGenerationType, so the mask stays consistent.
        setFromParent();
        setGUIFromParent();
   }
    
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getJContentPane() {
		// Built once; the options panel fills a two-column cell at row 0 inside an empty border of
		// 5 pixels vertically and 10 horizontally.
		if (jContentPane == null) {
			jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            jContentPane.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));            
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridy = 0;
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.gridwidth = 2;
			jContentPane.add(getJOptionPanel(), gridBagConstraints8);
		}
		return jContentPane;
	}
	/**
	 * Focus order that ignores its container and component arguments and steps through mComponents
	 * using the shared mComponentIndex, wrapping at both ends.
	 */
	private class MyFocusTraversalPolicy extends FocusTraversalPolicy
    {

        /* (non-Javadoc)
         * @see java.awt.FocusTraversalPolicy#getComponentAfter(java.awt.Container, java.awt.Component)
         */
        public Component getComponentAfter(Container container, Component component)
        {
            mComponentIndex++;
            // With two entries, stepping forward from index 1 gives 2, which wraps to 0.
            if (mComponentIndex >=mComponents.length )
            {
                mComponentIndex = 0;
            }
            
            
            return mComponents[mComponentIndex];
        }

        /* (non-Javadoc)
         * @see java.awt.FocusTraversalPolicy#getComponentBefore(java.awt.Container, java.awt.Component)
         */
        public Component getComponentBefore(Container container, Component component)
        {
            mComponentIndex--;
            // With two entries, stepping back from index 0 gives -1, which wraps to 1, the last
            // slot.
            if (mComponentIndex < 0)
            {
                mComponentIndex = mComponents.length -1;
            
            }
            return mComponents[mComponentIndex];
        }

        /* (non-Javadoc)
         * @see java.awt.FocusTraversalPolicy#getFirstComponent(java.awt.Container)
         */
        public Component getFirstComponent(Container container)
        {
            // Resets the shared index, so the next forward step lands on slot 1.
            mComponentIndex = 0;
            
            return mComponents[mComponentIndex];
        }

        /* (non-Javadoc)
         * @see java.awt.FocusTraversalPolicy#getLastComponent(java.awt.Container)
         */
        public Component getLastComponent(Container container)
        {
            // Moves to the last slot, so the next forward step wraps to slot 0.
            mComponentIndex = mComponents.length -1;
            return mComponents[mComponentIndex];
        }

        /* (non-Javadoc)
         * @see java.awt.FocusTraversalPolicy#getDefaultComponent(java.awt.Container)
         */
        public Component getDefaultComponent(Container container)
        {
            // Same reset as getFirstComponent, so the default and the first component are the same
            // entry.
            mComponentIndex = 0;

            return mComponents[mComponentIndex];
        }
   }
   /**
    * Needs the fields and boxes from getJOptionPanel to exist. Each box follows one bit: for
    * example, mGenerationType 6 (2|4) checks interface and native and clears pojo, because 6 & 8
    * is 0.
    */
   public void setGUIFromParent() 
    {   
       jTextFieldDefaultJavaProjectionPackage.setText(mDefaultJavaProjectionPackage);
   
       if ( (mGenerationType & GENERATE_INTERFACE) != 0 )
       {
           jInterfaceCheckBox.setSelected(true);
       }
       else
       {
           jInterfaceCheckBox.setSelected(false);
       }
       if ( (mGenerationType & GENERATE_NATIVE) != 0 )
       {
           jNativeCheckBox.setSelected(true);
       }
       else
       {
           jNativeCheckBox.setSelected(false);
       }
       if ( (mGenerationType & GENERATE_POJO) != 0 )
       {
           jPojoCheckBox.setSelected(true);
       }
       else
       {
           jPojoCheckBox.setSelected(false);
       }
       
       
       // The directory is shown exactly as stored; the rule that turns empty into "." applies only
       // when OK is pressed.
       jProjectionPathTextField.setText(mProjectionOutputDirectory);
              
       }

    /**
     * This method initializes jOptionPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJOptionPanel()
    {
        // Built once; the parts are added in this order: the package row, the generation group,
        // the warning text, the directory chooser and the OK/Cancel row.
        if (jOptionPanel == null)
        {
            jOptionPanel = new JPanel();
            // The focus policy indexes into this array, so it is usable only after this panel has
            // been built.
            mComponents = new Component[2];
            jOptionPanel.setBorder(BorderFactory.createTitledBorder(null, OPTION_PANEL_TEXT, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,  null, null));
            GridBagLayout layout = new GridBagLayout();
            jOptionPanel.setLayout(layout);
            jProjectionStringPanel = new JPanel();

            jOptionPanel.add(jProjectionStringPanel, Helper.getPanelGridBagConstraints(1, 240, 0, 0));
            jProjectionStringPanel.setLayout(new GridBagLayout());
            // Places the label in column 0 and the field in column 1 of row 1 of the nested panel.
            setupDefaultJavaProjectionPackageTextField( jProjectionStringPanel, 1);
            // Reads the jOptionPanel field assigned above, so this call must stay after that
            // assignment; the group goes in grid row 2.
            setupGenOptionsPanel( 2);
            jOptionPanel.add(getJInstructionPanel(), Helper.getPanelGridBagConstraints(1, 1, 0, 3));


            jOptionPanel.add(getJProjectionDirectoryPanel(), Helper.getPanelGridBagConstraints(4, 240, 0, 4));
             
            // Panel with a FlowLayout holding the OK and Cancel buttons
           	JPanel pPanel = new JPanel();
	        pPanel.setLayout(new FlowLayout());
	        pPanel.add(getJOKButton());
	        pPanel.add(getJCancelButton());
            jOptionPanel.add(pPanel, Helper.getPanelGridBagConstraints(1, 240, 0, 5));				

            
        }
        return jOptionPanel;
    }

	JButton getJOKButton()
	{
		if (jButtonOk == null)
	    {
	        jButtonOk = new JButton(Messages.getString("CreateLogFileDialog.2")); //$NON-NLS-1$
	        jButtonOk.addActionListener(new java.awt.event.ActionListener()
	        {
	            public void actionPerformed(java.awt.event.ActionEvent e)
	            {
	            	// The directory is read from its field only here, so a chooser pick or typed
	            	// path is not stored until OK; an empty field becomes ".".
	            	mProjectionOutputDirectory = jProjectionPathTextField.getText();
	                if ( mProjectionOutputDirectory.equals(""))
	                {
	                	mProjectionOutputDirectory = ".";
	                }
	           	((ProjectionDescriptor) getPanelDescriptor()).update();
                mDialogParent.setVisible(false);
                
	            }
	        });
	    }
		return jButtonOk;
	}

	JButton getJCancelButton()
	{
		if (jButtonCancel == null)
	    {
	        jButtonCancel = new JButton(Messages.getString("CreateLogFileDialog.3")); //$NON-NLS-1$
	        jButtonCancel.addActionListener(new java.awt.event.ActionListener()
	        {
	            public void actionPerformed(java.awt.event.ActionEvent e)
	            {
	                // Check box clicks and focus loss on the package field have already written to
	                // the inherited fields, so those edits remain unless setFromParent replaces
	                // them; setGUIFromParent then shows the resulting values.
	                mDialogParent.setVisible(false);
	                setFromParent();
	                setGUIFromParent();
	            }
	        });
	    }
		return jButtonCancel;
	}
    /**
     * @param gridy
     */
    public void setupGenOptionsCheckBoxes(int gridy)
    {
        // Fills jGenOptionPanel, which setupGenOptionsPanel must have created first.
        setupGenOptionsCheckBoxes(jGenOptionPanel, gridy);
        
    }

    /**
     * @param panel
     * @param gridy
     */
    public void setupGenOptionsCheckBoxes(JPanel panel, int gridy)
    {
        // Each constraint leaves gridx at its default of RELATIVE, so native, interface and pojo
        // sit left to right in row gridy; the getters create each box only once, so a second call
        // adds the same instances again.
        GridBagConstraints gridBagConstraintsx = new GridBagConstraints();
        gridBagConstraintsx.ipadx = 10;
        gridBagConstraintsx.gridy = gridy;
        gridBagConstraintsx.insets = GENERATION_CHECKBOX_INSETS;
        panel.add(getJNativeCheckBox(), gridBagConstraintsx);	
		
        GridBagConstraints gridBagConstraintsy = new GridBagConstraints();
        gridBagConstraintsy.ipadx = 10;
        gridBagConstraintsy.gridy = gridy;
        gridBagConstraintsy.insets = GENERATION_CHECKBOX_INSETS;
        panel.add(getJInterfaceCheckBox(), gridBagConstraintsy);	
        
        GridBagConstraints gridBagConstraintsz = new GridBagConstraints();
        gridBagConstraintsz.ipadx = 10;
        gridBagConstraintsz.gridy = gridy;
        gridBagConstraintsz.insets = GENERATION_CHECKBOX_INSETS;
        panel.add(getJPojoCheckBox(), gridBagConstraintsz);	
     }

  

    /**
     * @param panel
     * @param gridy
     */
    public void setupDefaultJavaProjectionPackageTextField(JPanel panel, int gridy)
    {
        // Creates a new package text field on every call and replaces the field reference; the
        // field goes in column 1 and the label in column 0 of row gridy.
        GridBagConstraints gridBagConstraintsb = new GridBagConstraints();
        gridBagConstraintsb.insets = new Insets(0, 0, 0, 24);
        gridBagConstraintsb.ipadx = PADX;
        gridBagConstraintsb.gridx = 1;
        gridBagConstraintsb.gridy = gridy;
        gridBagConstraintsb.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraintsb.weightx = 1.0D;
        gridBagConstraintsb.fill = GridBagConstraints.HORIZONTAL;
        // Overrides the insets assigned a few lines above, so the field gets 10 pixels above and
        // below and no right margin.
        gridBagConstraintsb.insets = INSETS_JAVA_PROJECTION_PACKAGE;
        jTextFieldDefaultJavaProjectionPackage = new JTextField();
        jTextFieldDefaultJavaProjectionPackage.setToolTipText( Messages.getString("ProjectionPanel.20")); //$NON-NLS-1$
        jTextFieldDefaultJavaProjectionPackage.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                // The package text reaches mDefaultJavaProjectionPackage only when the field loses
                // focus, not on each keystroke.
                mDefaultJavaProjectionPackage = jTextFieldDefaultJavaProjectionPackage.getText();
            }
        });
        panel.add(jTextFieldDefaultJavaProjectionPackage, gridBagConstraintsb);

        JLabel labelPackage = new JLabel();
        GridBagConstraints gridBagConstraintsw = new GridBagConstraints();
        gridBagConstraintsw.gridy = gridy;
        gridBagConstraintsw.gridx = 0;
        gridBagConstraintsw.anchor = GridBagConstraints.NORTHWEST;

        gridBagConstraintsw.insets = INSETS_JAVA_PROJECTION_PACKAGE;
        panel.add(labelPackage, gridBagConstraintsw);
        labelPackage.setText(LABEL_DEFAULT_PROJECTION_PACKAGE);
        labelPackage.setToolTipText( Messages.getString("ProjectionPanel.20")); //$NON-NLS-1$


    }
    /**
     * @param gridy
     */
    public void setupGenOptionsPanel(int gridy)
    {
        // Targets jOptionPanel, so jOptionPanel must already exist.
        setupGenOptionsPanel(jOptionPanel, gridy);
        
    }

    /**
     * @param panel
     * @param gridy
     */
    public void setupGenOptionsPanel(JPanel panel, int gridy)
    {
        // A new group panel is made on each call; it must be assigned before
        // setupGenOptionsCheckBoxes, which reads this field.
        jGenOptionPanel = new JPanel();
        jGenOptionPanel.setToolTipText( Messages.getString("ProjectionPanel.21")); //$NON-NLS-1$
        jGenOptionPanel.setBorder(BorderFactory.createTitledBorder(null, PANEL_PROJECTION_OPTIONS, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,  null, null));
        GridBagLayout positionLayout = new GridBagLayout();
        jGenOptionPanel.setLayout(positionLayout);
        
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = gridy;
        gridBagConstraints1.ipadx = PADX;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.CENTER;
        gridBagConstraints1.insets = GEN_OPTIONS_PANEL_INSETS;
        panel.add(jGenOptionPanel, gridBagConstraints1);
        
        // Uses row 0 inside the group panel, whatever gridy places the group in the outer panel.
        setupGenOptionsCheckBoxes(0);

    }

	/**
	 * This method initializes jNativeCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJNativeCheckBox() {
		// Built once; its listener keeps bit 4 of mGenerationType equal to the box state, so 14
		// becomes 10 on deselect and goes back to 14 on select.
		if (jNativeCheckBox == null) {
			jNativeCheckBox = new JCheckBox();
			jNativeCheckBox.setToolTipText( Messages.getString("ProjectionPanel.21")); //$NON-NLS-1$
			jNativeCheckBox.setText(NATIVE_OPTION);
			jNativeCheckBox.addItemListener(new java.awt.event.ItemListener() { 
				public void itemStateChanged(java.awt.event.ItemEvent e) {    
					if ( e.getStateChange() == ItemEvent.DESELECTED )
					{
						mGenerationType &= ~GENERATE_NATIVE;
					}
					else if ( e.getStateChange() == ItemEvent.SELECTED )
					{
						mGenerationType |= GENERATE_NATIVE;
					}
				}
			});
		}
		return jNativeCheckBox;
	}

	/**
	 * This method initializes jInterfaceCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJInterfaceCheckBox() {
		// Same pattern for bit 2: deselecting when mGenerationType is 6 leaves 4.
		if (jInterfaceCheckBox == null) {
			jInterfaceCheckBox = new JCheckBox();
			jInterfaceCheckBox.setToolTipText( Messages.getString("ProjectionPanel.21")); //$NON-NLS-1$
			jInterfaceCheckBox.setText(INTERFACE_OPTION);
			jInterfaceCheckBox.addItemListener(new java.awt.event.ItemListener() { 
				public void itemStateChanged(java.awt.event.ItemEvent e) {    
					if ( e.getStateChange() == ItemEvent.DESELECTED )
					{
						mGenerationType &= ~GENERATE_INTERFACE;
					}
					else if ( e.getStateChange() == ItemEvent.SELECTED )
					{
						mGenerationType |= GENERATE_INTERFACE;
					}
				}
			});
		}
		return jInterfaceCheckBox;
	}

	/**
	 * This method initializes jPojoCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJPojoCheckBox() {
		// Same pattern for bit 8: selecting when mGenerationType is 0 gives 8.
		if (jPojoCheckBox == null) {
			jPojoCheckBox = new JCheckBox();
			jPojoCheckBox.setToolTipText( Messages.getString("ProjectionPanel.21")); //$NON-NLS-1$
			jPojoCheckBox.setText(POJO_OPTION);
			jPojoCheckBox.addItemListener(new java.awt.event.ItemListener() { 
				public void itemStateChanged(java.awt.event.ItemEvent e) {    
					if ( e.getStateChange() == ItemEvent.DESELECTED )
					{
						mGenerationType &= ~GENERATE_POJO;
					}
					else if ( e.getStateChange() == ItemEvent.SELECTED )
					{
						mGenerationType |= GENERATE_POJO;
					}
				}
			});
		}
		return jPojoCheckBox;
	}
    
	private JPanel getJInstructionPanel()
	{
		// Built once; a read-only text pane shows the localized warning about generated Java code.
		if ( jProjectionInstructionPanel == null )
		{
		    jProjectionInstructionPanel = new JPanel();
		    jProjectionInstructionPanel.setLayout(new GridBagLayout());
		    JTextPane pane = new JTextPane();
		    pane.setText(WARNING_CHECKING_BOXES_WILL_RESULT_IN_JAVA_CODE_BEING_WRITTEN_ON_YOUR_CLIENT_THAT_CAN_OVERWRITE_YOUR_JAVA_CLASSES );
		    pane.setEditable(false);
		    jProjectionInstructionPanel.add(pane,  Helper.getTextFieldGridBagConstraints( 0,0));
		}
        return jProjectionInstructionPanel;
	}
	
	private static final String CHOOSE_PROJECTION_DIRECTORY = Messages.getString("Projection.CHOOSE_DIR");
	
	private JPanel jProjectionDirectoryPanel;
	private JTextField jProjectionPathTextField;
	private static final String DIR_TOOL_TIP = Messages.getString("Projection.DIR_TOOL_TIP");
	private JPanel getJProjectionDirectoryPanel()
	{
	    // Built once: the chooser button sits in the first cell and the path field spans three
	    // cells after it, and both have weight 1, so they share extra width.
	    if ( jProjectionDirectoryPanel == null )
	    {
	        jProjectionDirectoryPanel = new JPanel();
	        jProjectionDirectoryPanel.setLayout(new GridBagLayout());
	        
	        GridBagConstraints directoryConstraints = new GridBagConstraints();
	        directoryConstraints.weightx = 1.0D;
	        directoryConstraints.fill = GridBagConstraints.HORIZONTAL;
	        directoryConstraints.gridwidth = 1;
	        directoryConstraints.anchor = GridBagConstraints.NORTHWEST;
	        
	        GridBagConstraints textFieldConstraints = new GridBagConstraints();
	        textFieldConstraints.weightx = 1.0D;
	        textFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
	        textFieldConstraints.gridwidth = 3;
	        textFieldConstraints.anchor = GridBagConstraints.NORTHWEST;
            JButton button = new JButton(CHOOSE_PROJECTION_DIRECTORY);
            button.setToolTipText( DIR_TOOL_TIP );
            button.addActionListener(new ActionListener()
	        {
	            public void actionPerformed(ActionEvent e)
	            {                 	                		
		        	// Opens at the stored mProjectionOutputDirectory, not at the path currently
		        	// typed in the field.
		        	JFileChooser jfc = new JFileChooser(mProjectionOutputDirectory);
		        	jfc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
		        	jfc.addActionListener(new ActionListener() 
		        	{
		        	    public void actionPerformed(ActionEvent evt) 
		        	    {
		        	        String eventString = evt.getActionCommand();
		        	        JFileChooser fileChooser= (JFileChooser)evt.getSource();
	
	        	            // Only an approved choice is copied, and only into the text field; a
	        	            // cancelled dialog changes nothing.
	        	            if ( eventString.equals(JFileChooser.APPROVE_SELECTION))
	        	            {
	        	                String directory = fileChooser.getSelectedFile().toString();
	        	                jProjectionPathTextField.setText(directory);
	        	            }
	
		        	    }
		        	});
		        	jfc.showOpenDialog(ProjectionPanel.this );
		        }
	        });
            jProjectionDirectoryPanel.add(button, directoryConstraints);
        	jProjectionPathTextField = new JTextField();
            jProjectionPathTextField.setToolTipText( DIR_TOOL_TIP );
            
            jProjectionDirectoryPanel.add(jProjectionPathTextField, textFieldConstraints);
	        
	    }
	    return jProjectionDirectoryPanel;
	}
	/**
	 * Returns the current bit mask, which check box clicks change at once, even before OK is
	 * pressed.
	 */
	public int getGenerationType()
	{
		return mGenerationType;
	}

	private JDialog mDialogParent;
	/**
	 * Must be called before OK or Cancel is pressed, since both of them hide this dialog.
	 */
	public void setDialogParent(JDialog dialogParent)
	{
		mDialogParent = dialogParent;		
	}
}
