/*
 * Static helpers for Swing layout: a character-width measure, preset GridBagConstraints for text
 * fields, combo boxes, labels and panels, and a word wrapper that the message dialogs use to keep
 * lines near 80 characters.
 */
package com.privitec.tools.objects.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.StringTokenizer;

import javax.swing.JTextField;

public class Helper
{
	/**
	 * Measures the preferred width of a one-column text field. Swing sizes such a field as one
	 * column, which is the width of m in its font, plus the border insets, so the text set here
	 * does not change the result. The width is cut to whole pixels before it is returned as a
	 * double.
	 */
	public static double getCharSizeInPixels()
	{
		JTextField jTF = new JTextField ();
		jTF.setText ("m");
		jTF.setColumns (1);
		
		return ((int)jTF.getPreferredSize().getWidth()); 
	}
    
    /**
     * Text-field preset: anchored top right, stretched horizontally and given all spare width. The
     * overloads below start from it and change only gridwidth and then fill.
     */
    public static GridBagConstraints getTextFieldGridBagConstraints(int gridx, int gridy)
    {
        GridBagConstraints cxJTextField = new GridBagConstraints();
        cxJTextField.anchor = GridBagConstraints.NORTHEAST;
        cxJTextField.gridx = gridx;
        cxJTextField.gridy = gridy;
        cxJTextField.weightx = 1.0D;
        cxJTextField.fill = GridBagConstraints.HORIZONTAL;
    
    	return cxJTextField;
    }
    
    /**
     * Spans three columns and fills horizontally, anchored top left with the caller's insets.
     */
    public static GridBagConstraints getComboBoxGridBagConstraints(int gridx, int gridy, Insets insets)
    {
        GridBagConstraints cxJTextField = new GridBagConstraints();
        cxJTextField.anchor = GridBagConstraints.NORTHWEST;
        cxJTextField.gridx = gridx;
        cxJTextField.gridy = gridy;
        cxJTextField.weightx = 1.0D;
        cxJTextField.gridwidth = 3;
        cxJTextField.fill = GridBagConstraints.HORIZONTAL;
        cxJTextField.insets = insets;
    
    	return cxJTextField;
    }

    /**
     * Like the combo box preset, but one column wide and without fill, so the label keeps its
     * natural size.
     */
    public static GridBagConstraints getComboBoxLabelGridBagConstraints(int gridx, int gridy, Insets insets)
    {
        GridBagConstraints cxJTextField = new GridBagConstraints();
        cxJTextField.anchor = GridBagConstraints.NORTHWEST;
        cxJTextField.gridx = gridx;
        cxJTextField.gridy = gridy;
        cxJTextField.weightx = 1.0D;
        cxJTextField.insets = insets;
    
    	return cxJTextField;
    }
    
    public static GridBagConstraints getTextFieldGridBagConstraints(int gridx, int gridy, int gridwidth, int fill)
    {
		GridBagConstraints  textFieldGridBagConstraints = getTextFieldGridBagConstraints (gridx, gridy, gridwidth);
		textFieldGridBagConstraints.fill = fill;
		
		return textFieldGridBagConstraints;

    }

    public static GridBagConstraints getTextFieldGridBagConstraints(int gridx, int gridy, int gridwidth)
    {
		GridBagConstraints  textFieldGridBagConstraints = getTextFieldGridBagConstraints (gridx, gridy);
		textFieldGridBagConstraints.gridwidth = gridwidth;
		
		return textFieldGridBagConstraints;
    }
    
    /**
     * Leaves 5 pixels above and below and keeps the default centre anchor and zero weight.
     */
    public static GridBagConstraints getPanelGridBagConstraints(int gridwidth, int ipadx, int gridx, int gridy)
    {
        GridBagConstraints cxJPanel;
        cxJPanel = new GridBagConstraints();
        cxJPanel.gridwidth = gridwidth;
        cxJPanel.ipadx = ipadx;
        cxJPanel.gridx = gridx;
        cxJPanel.gridy = gridy;
        cxJPanel.insets = new Insets(5, 0, 5, 0);
        
        return cxJPanel;
    }

    /**
     * Adds an anchor and full horizontal weight, so the panel takes spare width.
     */
    public static GridBagConstraints getPanelGridBagConstraints(int gridwidth, int ipadx, int gridx, int gridy, int anchor)
    {
        GridBagConstraints cxJPanel = getPanelGridBagConstraints (gridwidth, ipadx, gridx, gridy);
        cxJPanel.anchor = anchor;
        cxJPanel.weightx = 1.0D;
        
        return cxJPanel;
    }

    /**
     * Each label goes in column 0, and RELATIVE gridy places it below the component added before
     * it. It is anchored to the bottom leading corner with a 2-pixel gap on the right.
     */
    public static GridBagConstraints getLeftLabelGridBagConstraints ()
    {
        GridBagConstraints cxLabel;
        cxLabel = new GridBagConstraints();
        cxLabel.anchor = GridBagConstraints.LAST_LINE_START;        
        cxLabel.gridx = 0;
        cxLabel.gridy = GridBagConstraints.RELATIVE;        
        cxLabel.gridwidth = 1;
        cxLabel.insets = new Insets(5, 0, 5, 2);
        
        return cxLabel;
        
    }
    
    /**
     * Splits on spaces only, so runs of spaces collapse to one and tabs or newlines stay inside
     * tokens. The counter adds token lengths but not the spaces, and after a break it restarts at
     * the length of the token just placed. Example: tokens of 50, 40 and 30 characters count 50,
     * then 90 > 80 breaks before the 40, then 70 lets the 30 join the second line. A first token
     * longer than 80 characters makes the result start with a newline.
     */
    public static String wordwrap (String original)
    {
		StringTokenizer st = new StringTokenizer (original, " ");
		// sep stays empty until the first token is placed, so no leading space is added; empty or
		// all-space input returns an empty string.
		String sep = "";
		String result = "";
		int len = 0;
		
		while (st.hasMoreTokens ())
		{
			String nextToken = st.nextToken ();
			len = len + nextToken.length ();
			if (len > 80)
			{
				result = result + "\n";
				len = nextToken.length ();
			}
			else
			{
				result = result + sep;
			}
			
			result = result + nextToken;
			sep = " ";				
		}
		
		return result;
    }
}
