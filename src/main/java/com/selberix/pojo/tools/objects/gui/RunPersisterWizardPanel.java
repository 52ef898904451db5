/*
 * Base wizard panel that reaches the owning SchemaBuilderWizard through its panel descriptor and
 * passes on that wizard's SchemaBuilder and PersisterProperties. It also builds a banner panel
 * whose image is loaded as a resource relative to the wizard's main class.
 */
package com.selberix.pojo.tools.objects.gui;

import com.selberix.pojo.tools.objects.SchemaBuilder;
import com.selberix.pojo.tools.SchemaBuilderWizard;
import com.selberix.pojo.tools.objects.gui.wizard.WizardPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class RunPersisterWizardPanel extends WizardPanel
{
    private static final String IMAGE_FILE = "cache-rocket.jpg";	 //$NON-NLS-1$
    private static final String MAIN_CLASS_NAME = "com.selberix.pojo.tools.SchemaBuilderWizard";	 //$NON-NLS-1$
    private static final String UNABLE_TO_FIND_MAIN_CLASS = "Unable to find Main class";	 //$NON-NLS-1$
	public static final Color ROCKET_BLUE = new Color(174, 197, 211);

	RunPersisterWizardPanel()
	{
	}

	protected SchemaBuilderWizard getMyParent() 
	{ 
	    // Casts the descriptor's parent, so a parent of any other type throws ClassCastException.
	    return (SchemaBuilderWizard) this.getPanelDescriptor().getParent();
	}
	
	protected SchemaBuilder getRunPersister()
	{
		return getMyParent().getRunPersister();
	}

	protected PersisterProperties getPersisterProperties()
	{
		return getRunPersister().getPersisterProperties();
	}

	protected ImageIcon getImageIcon()
	{	    
	    return new ImageIcon((java.net.URL) getResource(IMAGE_FILE));
	}
	
/**
 * Looks up a resource relative to the main wizard class.
 * @param file java.lang.String
 * @return java.net.URL
 */
protected Object getResource(String file) {
	Class<?> theClass;
	Object result = null;
	if (file != null)
	{
		try
		{
			theClass = Class.forName(MAIN_CLASS_NAME);
			result = theClass.getResource(file);
		}
		catch (ClassNotFoundException ex)
		{
			System.err.println(UNABLE_TO_FIND_MAIN_CLASS);
		}
	}
	return result;
}
 
 /**
  * Builds a new banner on each call: the icon sits in one left-anchored cell with width weight, on
  * the ROCKET_BLUE background.
  */
 public JPanel getJRocketPanel()
 {
 	ImageIcon icon = getImageIcon();
 	JPanel jPanel = new JPanel();
 	jPanel.setLayout(new GridBagLayout());
 	jPanel.setBackground(ROCKET_BLUE);
    GridBagConstraints constraintsy = new GridBagConstraints();
    constraintsy.gridx = 0;
    constraintsy.gridy = 0;
    constraintsy.anchor = GridBagConstraints.WEST;
    constraintsy.weightx = 1.0D;
    constraintsy.gridwidth = 1;
    JLabel labely = new JLabel();
    labely.setIcon(icon);
    jPanel.add(labely, constraintsy);
    return jPanel;

 }


}
