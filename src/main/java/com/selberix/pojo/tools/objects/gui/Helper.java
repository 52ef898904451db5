package com.selberix.pojo.tools.objects.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.StringTokenizer;

import javax.swing.JTextField;

/**
 * Static helpers for GridBag constraints and simple text layout.
 */
public class Helper {

	/**
	 * @return the preferred width, in whole pixels, of a one-column
	 * JTextField holding "m"
	 */
	public static double getCharSizeInPixels() {
		// The field is never shown; it exists only to be measured. Its preferred width includes
		// the border insets.
		JTextField f = new JTextField();
		f.setText("m");
		f.setColumns(1);
		// Truncated to whole pixels before widening to double, so for example 11.7 becomes 11.0.
		return (int)f.getPreferredSize().getWidth();		
	}

	/**
	 * Return a set of constraints which can be attached to basic 
	 * JTextFields.  The constraints anchor the field to the top right
	 * at the specified gridx and gridy coordinates and fill horizontally.
	 */
	public static GridBagConstraints getTextFieldGridBagConstraints(int gridx, int gridy) {
		GridBagConstraints jTextFieldConstraints1 = new GridBagConstraints();
		jTextFieldConstraints1.anchor = GridBagConstraints.NORTHEAST;
		jTextFieldConstraints1.gridx = gridx;
		jTextFieldConstraints1.gridy = gridy;
		jTextFieldConstraints1.weightx = 1.0;
		jTextFieldConstraints1.fill = GridBagConstraints.HORIZONTAL;
		return jTextFieldConstraints1;		
	}	
	/**
	 * Return a set of constraints which can be attached to basic 
	 * JTextFields.  The constraints anchor the field to the top right
	 * at the specified gridx and gridy coordinates, and span the specified
	 * number of columns
	 */
	public static GridBagConstraints getTextFieldGridBagConstraints(int gridx, int gridy, int gridwidth) {
		// Each overload starts from the previous one and changes a single setting.
		GridBagConstraints jTextFieldConstraints1 = getTextFieldGridBagConstraints(gridx, gridy);
		jTextFieldConstraints1.gridwidth = gridwidth;
		return jTextFieldConstraints1;
	}
	
	/**
	 * Return a set of constraints which can be attached to basic 
	 * JTextFields.  The constraints anchor the field to the top right
	 * at the specified gridx and gridy coordinates, span the specified
	 * number of columns and use the specified fill
	 */
	public static GridBagConstraints getTextFieldGridBagConstraints(int gridx, int gridy, int gridwidth, 
		int fill) {
		GridBagConstraints jTextFieldConstraints1 = 
			getTextFieldGridBagConstraints(gridx, gridy, gridwidth);
		// Replaces the HORIZONTAL fill of the base constraints. For example, NONE keeps the field
		// at its preferred width.
		jTextFieldConstraints1.fill = fill;
		return jTextFieldConstraints1;		
	}
	/**
	 * Return a set of constraints which can be attached to a JPanel.  The
	 * returned set has the specified width on the GUI, the specified
	 * horizontal internal padding, and is located at the specified gridx and gridy
	 * position of its parent's display
	 */
	public static GridBagConstraints getPanelGridBagConstraints(int gridwidth, int ipadx, 
		int gridx, int gridy) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = gridwidth;
		c.ipadx = ipadx;
		c.gridx = gridx;
		c.gridy = gridy;
		// 5 pixels above and below, none at the sides.
		c.insets = new Insets(5,0,5,0);
		return c;
	}	
	/**
	 * Return a set of constraints which can be attached to a JPanel.  The
	 * returned set has the specified width on the GUI, the specified
	 * horizontal internal padding, the specified anchor, and is located at
	 * the specified gridx and gridy position of its parent's display
	 */
	public static GridBagConstraints getPanelGridBagConstraints(int gridwidth, int ipadx, 
		int gridx, int gridy, int anchor) {
		GridBagConstraints c = getPanelGridBagConstraints(gridwidth,  ipadx, 
				gridx, gridy);
		c.anchor = anchor;
		// Only this overload sets weightx. Panels placed with the four-argument version get no
		// extra horizontal space.
		c.weightx = 1.0;
		return c;
	}	

	/**
	 * Return a set of constraints which can be attached to the left (JLabel)
	 * part of a (JTextField label?, JTextField) panel. 
	 */
    public static GridBagConstraints getLeftLabelGridBagConstraints() {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LAST_LINE_START;
		c.gridx = 0;
		// RELATIVE puts each label just below the last component added. The 2-pixel right inset
		// separates the label from its field.
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.insets = new Insets(5, 0, 5, 2);
		return c;
	}
	
	/**
	 * Return a set of constraints which can be attached to the label
	 * of a combo box. 
	 */
    public static GridBagConstraints getComboBoxLabelGridBagConstraints(int xoffset, int yoffset, Insets i) {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		// With equal offsets this is the same cell as getComboBoxGridBagConstraints, so callers
		// must give the label and the box different offsets.
		c.gridx = xoffset + 0;
		c.gridy = yoffset + 0;
		c.weightx = 1.0;
		c.insets = i;
		return c;
	}

	/**
	 * Return a set of constraints which can be attached to a combo box,
	 * spanning three columns and filling horizontally. 
	 */
    public static GridBagConstraints getComboBoxGridBagConstraints(int xoffset, int yoffset, Insets i) {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = xoffset + 0;
		c.gridy = yoffset + 0;
		c.weightx = 1.0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = i;
				
		return c;
	}
	
	/**
	 * Wordwrap input, starting a new line once the summed word lengths
	 * since the last break exceed 80 characters
	 */
	public static String wordwrap(String initialString) {
		// Only spaces split words. Runs of spaces collapse to one, leading and trailing spaces are
		// dropped, and tabs or newlines stay inside words. Null input throws NullPointerException;
		// an empty string returns "".
		StringTokenizer st = new StringTokenizer(initialString, " ");
		String sep = "";
		String newString = "";
		int currentOffset = 0;
		while (st.hasMoreTokens()) {
			String current = st.nextToken();
			// Separating spaces are not counted, and the word that crosses 80 starts the count
			// again at its own length. With words of 30, 30 and 25 letters the total reaches 85,
			// so the third word starts a new line and counts as 25.
			currentOffset += current.length();
			if (currentOffset > 80) {
				// The newline takes the place of the space, so no line starts with a space. If the
				// first word alone is longer than 80, the result begins with a newline.
				newString = newString + "\n";
				currentOffset = current.length();
			} else {
				newString = newString + sep;
			}
			sep = " ";
			newString = newString + current; 		
		}
		return newString;
	}
	
}
