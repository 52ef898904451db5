/*
 * A wizard page where the user builds an ordered list of archive paths to generate from, with the
 * output area shown below the list. updatePanel refills the list from the include path in the
 * persister properties. Add appends a path picked in a filtered file chooser and skips directories
 * and duplicates. Up and Down swap the one selected entry with its neighbour. The list model, the
 * selection set, the list and the Generate and Remove buttons are inherited shared state that
 * every handler reads or changes directly. guiEnable switches the list, the wizard's navigation
 * buttons and the frame cursor together, and the chooser's last folder is saved back into the
 * persister properties as the root directory.
 */
package com.selberix.pojo.tools.objects.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

public class SelectAndGenJarsOrZipsPanel extends SelectAndGenerateAbstractPanel {

    private javax.swing.JPanel jInstructionsPanel = null;
    private static final String INSTRUCTION1 = Messages
            .getString("SelectAndGenJarsOrZipsPanel.PRESS_ADD_TO_ADD_JARS");
    private static final String INSTRUCTION2 = Messages
            .getString("SelectAndGenJarsOrZipsPanel.PRESS_REMOVE_TO_REMOVE_SELECTED_JARS");
    private javax.swing.JPanel jPanelAddRemove = null;
    private JButton jAddButton;
    private JButton jUpButton;
    private JButton jDownButton;

    private JFileChooser jFileChooser;

    private static final String ADD_BUTTON_TEXT = Messages
            .getString("SelectAndGenJarsOrZipsPanel.ADD");
    private static final String ADD_BUTTON_TOOL_TIP = Messages
            .getString("SelectAndGenJarsOrZipsPanel.PRESS_TO_ADD_JARS");

    private static final String REMOVE_BUTTON_TEXT = Messages
            .getString("SelectAndGenJarsOrZipsPanel.REMOVE");
    private static final String REMOVE_BUTTON_TOOL_TIP = Messages
            .getString("SelectAndGenJarsOrZipsPanel.REMOVE_SELECTED_JARS");

    private static final String UP_BUTTON_TEXT = Messages
            .getString("SelectAndGenJarsOrZipsPanel.UP");
    private static final String UP_BUTTON_TOOL_TIP = Messages
            .getString("SelectAndGenJarsOrZipsPanel.MOVE_JAR_OR_ZIP_UP_IN_LIST");

    private static final String DOWN_BUTTON_TOOL_TIP = Messages
            .getString("SelectAndGenJarsOrZipsPanel.MOVE_JAR_OR_ZIP_DOWN_IN_LIST");
    private static final String DOWN_BUTTON_TEXT = Messages
            .getString("SelectAndGenJarsOrZipsPanel.9");
    /**
     * Shared by all four buttons in the button column: 5 pixels above, left and below, and 2 on
     * the right, next to the list.
     */
    private static final Insets ADDREMOVE_BUTTON_INSETS = new Insets(5, 5, 5, 2);

    /**
     * This method initializes this
     * 
     */
    public void initialize() {

        // The panel from getJRocketPanel goes across the top, and the content pane with the list
        // and output fills the rest; both getters build their panel on first call.
        this.setLayout(new BorderLayout());
        this.add(getJRocketPanel(), BorderLayout.NORTH);
        this.add(getJContentPane(), BorderLayout.CENTER);

    }

    /**
     * This method initializes jInstructionsPanel
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJInstructionsPanel() {

        // The panel is built only once, so repeated calls never add the two labels a second time.
        if (jInstructionsPanel == null) {
            jInstructionsPanel = new javax.swing.JPanel();
            jInstructionsPanel.setLayout(new GridBagLayout());

            // The two instruction labels are stacked in rows 0 and 1 of a single column, centred
            // by the default anchor.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridy = 0;

            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridy = 1;


            JLabel jInstructionLabel1 = new JLabel(INSTRUCTION1);
            jInstructionsPanel.add(jInstructionLabel1, gridBagConstraints);

            JLabel jInstructionLabel2 = new JLabel(INSTRUCTION2);
            jInstructionsPanel.add(jInstructionLabel2, gridBagConstraints1);


        }
        return jInstructionsPanel;

    }

    /**
     * This method overrides getJContentPane. It builds the main panel of this
     * wizard page with a GridBagLayout: the instructions, the buttons and the
     * list above a split pane divider, the output below it.
     * 
     * @return javax.swing.JPanel
     */
    protected JPanel getJContentPane() {
        // The pane is built once. y counts rows of listPanel as constraints are created, so the
        // order of the ++y steps decides which component lands in which row.
        if (jContentPane == null) {
            int y = 0;  // index for row's...

            jContentPane = new JPanel();
            // A component has only one parent, so adding the generate panel to listPanel further down
            // takes it out of this pane.
            jContentPane.add(getJGeneratePanel());

            jContentPane.setLayout(new GridBagLayout());

            jContentPane.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));

            // Row 0 holds the instructions, spanning the button column and the list column and
            // taking a share of spare space in both directions.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridy = y;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1;
            gridBagConstraints.weighty = 1;
            gridBagConstraints.gridwidth = 2;


         
           // y becomes 1 here and 2 on the next line, so row 1 stays empty; GridBagLayout gives an
           // empty row no height, so the buttons still sit right under the instructions.
           ++y;
           GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridy = ++y;
            gridBagConstraints3.gridx = 0;            

            // The list scroll pane shares row 2 with the buttons, starting at column 1 and filling
            // its cell, so it grows with the window while the buttons keep their size.
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = y;
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.gridwidth = 5;
            gridBagConstraints1.weightx = 1;
            gridBagConstraints1.weighty = 1;
            

            // The generate panel goes in row 3 under the list, centred in its cell at its
            // preferred size because no fill is set.
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 1;
            gridBagConstraints2.gridwidth = 5;
            gridBagConstraints2.gridy = ++y;
            gridBagConstraints2.weightx = 1;
            gridBagConstraints2.weighty = 1;
            
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.gridx = 1;
            gridBagConstraints7.gridwidth = 5;
            gridBagConstraints7.gridy = ++y;
            gridBagConstraints7.weightx = 1;
            gridBagConstraints7.weighty = 1;
            gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
       
            // The split pane occupies cell 0,0 of jContentPane, filled in both directions with
            // full weight, so it takes all the space inside the border.
            GridBagConstraints rightComp = new GridBagConstraints();
            rightComp.gridx = 0;
            rightComp.gridy = 0;
            rightComp.fill = GridBagConstraints.BOTH;
            rightComp.gridwidth = 1;
            rightComp.weightx = 1;
            rightComp.weighty = 1;
            

            JPanel listPanel = new JPanel();            
            listPanel.setLayout(new GridBagLayout());
            listPanel.add(getJInstructionsPanel(), gridBagConstraints);
            listPanel.add(getJPanelAddRemove(), gridBagConstraints3);
            listPanel.add(getJGenerateListScrollPane(), gridBagConstraints1);
            listPanel.add(getJGeneratePanel(), gridBagConstraints2);

            // The vertical split puts listPanel on top and the output scroll pane below. A resize
            // weight of 0.5 gives each side half of any gained or lost height, and the one-touch
            // arrows let the user collapse either side.
            JSplitPane jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                    listPanel, getJOutputScrollPane());
            jSplitPane.setResizeWeight(0.5d);
            jSplitPane.setOneTouchExpandable(true);
            jContentPane.add(jSplitPane, rightComp);
        }

        return jContentPane;
    }

    /**
     * This method initializes jPanelAddRemove
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJPanelAddRemove() {
        // Built once: a column of four buttons, Add, Remove, Up and Down in rows 0 to 3, all with
        // the same insets.
        if (jPanelAddRemove == null) {


            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            jPanelAddRemove = new JPanel();
            jPanelAddRemove.setLayout(new GridBagLayout());

            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.gridy = 0;
            gridBagConstraints3.insets = ADDREMOVE_BUTTON_INSETS;

            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.gridy = 1;
            gridBagConstraints2.insets = ADDREMOVE_BUTTON_INSETS;

            gridBagConstraints4.gridy = 2;
            gridBagConstraints4.insets = ADDREMOVE_BUTTON_INSETS;

            gridBagConstraints5.gridy = 3;
            gridBagConstraints5.insets = ADDREMOVE_BUTTON_INSETS;

            // Add, Up and Down take the preferred size of the button returned by getJRemoveButton,
            // so the buttons in the column match in size whatever their label lengths.
            getJAddButton().setPreferredSize(
                    getJRemoveButton(REMOVE_BUTTON_TEXT, REMOVE_BUTTON_TOOL_TIP)
                            .getPreferredSize());
            getJUpButton().setPreferredSize(getJRemoveButton(REMOVE_BUTTON_TEXT,
                    REMOVE_BUTTON_TOOL_TIP).getPreferredSize());
            getJDownButton().setPreferredSize(
                    getJRemoveButton(REMOVE_BUTTON_TEXT, REMOVE_BUTTON_TOOL_TIP)
                            .getPreferredSize());

            jPanelAddRemove.add(getJAddButton(), gridBagConstraints3);
            jPanelAddRemove.add(getJRemoveButton(REMOVE_BUTTON_TEXT,
                    REMOVE_BUTTON_TOOL_TIP), gridBagConstraints2);
            jPanelAddRemove.add(getJUpButton(), gridBagConstraints4);
            jPanelAddRemove.add(getJDownButton(), gridBagConstraints5);
        }

        return jPanelAddRemove;

    }

    /**
     * This method initializes jAddButton
     * 
     * @return javax.swing.JButton
     */
    private javax.swing.JButton getJAddButton() {
        if (jAddButton == null) {
            // Pressing Add opens the chooser and stores a returned file as its absolute path
            // string, the same form the duplicate check compares against.
            jAddButton = new javax.swing.JButton();
            jAddButton.setText(ADD_BUTTON_TEXT);
            jAddButton.setToolTipText(ADD_BUTTON_TOOL_TIP);
            jAddButton
                    .addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(
                                java.awt.event.ActionEvent e) {

                            // This is null when the dialog is cancelled or closed, and then
                            // nothing changes.
                            File f = getJarOrZip();

                            if (f != null) {
                                String s = f.getAbsolutePath();

                                // add to the list unless it is a directory or already present
                                if (!f.isDirectory()
                                        && !mGenerateListModel.contains(s)) {
                                    mGenerateListModel.addElement(s);
                                }

                                // if we have at least one jar...
                                if (mGenerateListModel.size() != 0) {
                                    // The size can still be 0 only if the list was empty and the
                                    // choice was a directory; in that case the button is left as
                                    // it was.
                                    jGenerateButton.setEnabled(true);
                                }
                            }
                        }
                    });
        }
        return jAddButton;
    }

    /**
     * This method initializes jUpButton
     * 
     * @return javax.swing.JButton
     */
    private javax.swing.JButton getJUpButton() {
        if (jUpButton == null) {
            jUpButton = new javax.swing.JButton();
            jUpButton.setText(UP_BUTTON_TEXT);
            jUpButton.setToolTipText(UP_BUTTON_TOOL_TIP);

            jUpButton
                    .addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(
                                java.awt.event.ActionEvent e) {

                            // if we didn't select only one then return
                            if (mSelectedSet.size() != 1)
                                return;

                            // mSelectedSet holds Integer indices; with exactly one element, the
                            // loop leaves index at that element.
                            Iterator iter = mSelectedSet.iterator();
                            int index = -1;
                            while (iter.hasNext()) {
                                index = ((Integer) iter.next()).intValue();

                            }

                            // if the index is illegal, don't move anything
                            if (index == -1)
                                return;

                            Object o1 = mGenerateListModel.get(index);

                            // if we are at the top of the list return
                            if (index < 1)
                                return;

                            // Example: with list a, b, c and index 2 selected, o1 is c and o2 is
                            // b, and after the two sets the list reads a, c, b.
                            Object o2 = mGenerateListModel.get(index - 1);

                            mGenerateListModel.set(index, o2);
                            mGenerateListModel.set(index - 1, o1);

                            // The visible selection follows the moved entry, to index 1 in that
                            // example.
                            jGenerateList.setSelectedIndex(index - 1);
                            
                            // The set is rebuilt with the new index so it matches the list
                            // selection, and a second press keeps moving the same entry.
                            mSelectedSet.clear();
                            mSelectedSet.add(new Integer(index - 1));

                        }
                    });
        }
        return jUpButton;
    }

    /**
     * This method initializes jDownButton
     * 
     * @return javax.swing.JButton
     */
    private javax.swing.JButton getJDownButton() {
        if (jDownButton == null) {
            jDownButton = new javax.swing.JButton();
            jDownButton.setText(DOWN_BUTTON_TEXT);
            jDownButton.setToolTipText(DOWN_BUTTON_TOOL_TIP);

            jDownButton
                    .addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(
                                java.awt.event.ActionEvent e) {

                            // if we didn't select only one then return
                            if (mSelectedSet.size() != 1)
                                return;

                            // This is the same single-index lookup as in the Up handler.
                            Iterator iter = mSelectedSet.iterator();
                            int index = -1;
                            while (iter.hasNext()) {
                                index = ((Integer) iter.next()).intValue();

                            }

                            // if the index is illegal, don't move anything
                            if (index == -1)
                                return;

                            Object o1 = mGenerateListModel.get(index);

                            // if we are at the bottom of the list then return
                            if (index >= mGenerateListModel.size() - 1)
                                return;

                            // Example: with list a, b, c and index 0 selected, the swap gives b,
                            // a, c, and the selection and set move to 1; with index 2 the bottom
                            // check returns, since 2 >= 3 - 1.
                            Object o2 = mGenerateListModel.get(index + 1);

                            mGenerateListModel.set(index, o2);
                            mGenerateListModel.set(index + 1, o1);

                            jGenerateList.setSelectedIndex(index + 1);

                            mSelectedSet.clear();
                            // The set is rebuilt by hand, as in the Up handler, so it and the list
                            // selection agree.
                            mSelectedSet.add(new Integer(index + 1));
                        }
                    });
        }
        return jDownButton;
    }

    /**
     * Directories always pass so the user can browse into them. A file passes when its full path
     * ends with either of two suffix strings read from the message bundle, and endsWith compares
     * them case-sensitively.
     */
    private class MyFileFilter extends FileFilter {
        public boolean accept(File file) {

            if (file.isDirectory())
                return true;

            if (file.toString().endsWith(
                    Messages.getString("SelectAndGenJarsOrZipsPanel.10"))
                    || file.toString()
                            .endsWith(
                                    Messages
                                            .getString("SelectAndGenJarsOrZipsPanel.11")))
                return true;

            return false;
        }

        /**
         * The chooser shows this text from the message bundle as the filter's label.
         */
        public String getDescription() {
            return Messages
                    .getString("SelectAndGenJarsOrZipsPanel.12");
        }
    }

    /**
     * Shows an open dialog and returns the chosen file, or null unless the user approves. The
     * chooser is created once and reused; because it allows both files and directories, a
     * directory can come back, which the Add handler skips.
     */
    private File getJarOrZip() {

        File file = null;

        if (jFileChooser == null) {
            jFileChooser = new JFileChooser();
            jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            jFileChooser.setFileFilter(new MyFileFilter());
        }

        // start in the last used directory
        String rootDir = getPersisterProperties().getRootDir();
        jFileChooser.setCurrentDirectory(new File(rootDir));

        int returnVal = jFileChooser.showOpenDialog(SelectAndGenJarsOrZipsPanel.this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {

            file = jFileChooser.getSelectedFile();
            // The chosen file's parent folder is stored as the root directory, so the next dialog
            // opens there.
            getPersisterProperties().setRootDir(
                    file.getParent().toString());
        }

        return file;

    }

    /**
     * Generate follows only whether the list has entries, and Remove only whether a row is
     * selected, whatever b is. The list, the wizard's Next/Finish and Back buttons follow b, and
     * the frame shows a wait cursor while b is false.
     */
    public void guiEnable(boolean b) {

        // if we don't have any jar's then disable our generate button
        
        if (mGenerateListModel.size() == 0) {
            jGenerateButton.setEnabled(false);
        }else{
            jGenerateButton.setEnabled(true);
        }
        
        if (jGenerateList.getSelectedIndex() == -1) {
            jRemoveButton.setEnabled(false);
        } else {
            jRemoveButton.setEnabled(true);
        }

        jGenerateList.setEnabled(b);

        if (b) {
            getMyParent().getWizard().getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else {
            getMyParent().getWizard().getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

        getMyParent().getWizard().setNextFinishButtonEnabled(b);
        getMyParent().getWizard().setBackButtonEnabled(b);
    }

    /**
     * Discards the current entries and rebuilds the list from the include string of the persister
     * properties, one entry per token.
     */
    public void updatePanel() {

        mGenerateListModel.clear();

        // This is ':' on Unix-like systems and ';' on Windows. StringTokenizer drops empty tokens,
        // so doubled or trailing separators add no blank entries and an empty include leaves the
        // list empty.
        String delimiter = File.pathSeparator;

        StringTokenizer stringTok = new StringTokenizer(getPersisterProperties()
                .getInclude(), delimiter);

        // fill the list from the include path of the persister properties
        while (stringTok.hasMoreTokens()) {
            String file = stringTok.nextToken();
            mGenerateListModel.addElement(file);
        }

        // if we don't have any jar's then disable our generate button
        if (mGenerateListModel.size() == 0) {
            // The button is only disabled here; when entries were loaded, it keeps its current
            // state.
            jGenerateButton.setEnabled(false);
        }
        
        if (jGenerateList.getSelectedIndex() == -1) {
            jRemoveButton.setEnabled(false);
        } else {
            jRemoveButton.setEnabled(true);
        }
    }
}
