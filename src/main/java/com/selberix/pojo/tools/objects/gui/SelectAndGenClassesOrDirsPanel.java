/*
 * A wizard panel for picking directories and .class files. It shows a file tree whose root is the
 * root dir in "jars" mode and the class path otherwise, and moves chosen entries into the
 * inherited generation list model. The tree is loaded lazily: each directory node gets one
 * placeholder child so it looks expandable, and expanding it calls scanDir to replace its children
 * with a real listing. updatePanel rebuilds the tree and refills the list from the include
 * property. initialize must build the layout before updatePanel runs, because building the tree is
 * what creates the tree model that processDirectoryTree needs.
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
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * This panel displays
 *
 *jSelectTree - a file directory structure to select Java classes for generation
 *jGenerateList - a lis of Java clssaes selected for generation
 *jAddButton - a button that adds Java classes that have been clicked on in the
 * jSelectTree to the JGenerateList
 * jRemove button - removes java classes or directories that have been clicked on in the
 jGenerateList
 *
 */
public class SelectAndGenClassesOrDirsPanel extends SelectAndGenerateAbstractPanel {

    /**
     * Root node of the select tree. It is null until processDirectoryTree first runs, so the model
     * is created with a null root and gets its real root later through setRoot.
     */
    private DefaultMutableTreeNode mTop = null;
    /**
     * Shared by the tree and its expansion listener. It is created in getJSelectTree and must
     * exist before processDirectoryTree calls setRoot on it.
     */
    private DefaultTreeModel mSelectTreeModel;

    /**
     Keeps the unique set of classes to be added to the generate list
     */
    private HashSet mSelectSet;
 
    /**
     * The filename of the configuration file that stores persisted properties of this panel
     */
    public static final String CONFIG_FILE_NAME = "GenerateSchemaGUI.properties";
    
    private JPanel jTreePanel = null;
    private JTree jSelectTree = null;
    private JButton jAddButton = null;

    /**
     * The label of the button for removing items from the generation list
     */
    private static final String REMOVE_BUTTON_TEXT =
            "GeneratorGUI.4";
    /**
     * The tool tip of the button for removing items from the generation list
     */
    private static final String REMOVE_BUTTON_TOOL_TIP =
            "GeneratorGUI.5";

    /**
     * Created lazily by getJSelectTreeScrollPane. The public getter below does not create it, so
     * it returns null until the layout has been built.
     */
    private JScrollPane jSelectTreeScrollPane = null;

    /**
     * @return the jSelectTreeScrollPane
     */
    public JScrollPane getSelectTreeScrollPane() {
        return jSelectTreeScrollPane;
    }
    
    /**
     * Distance between the tree of classes and the bottom of the panel
     */
    private static final int INSET_BOTTOM = 15;
    /**
     * Distance between the tree of classes and the top of the panel
     */
    private static final int INSET_TOP = 15;
    private JPanel jPanelAddRemove = null;
    /**
     * The text label of the button that adds the selected elements in the
     * classes/dir tree to the list of items for generation
     */
    private static final String ADD_BUTTON_TEXT =
            "GeneratorGUI.6";
    /**
     * The tool tip of the button that adds the selected elements in the
     * classes/dir tree to the list of items for generation
     */
    private static final String ADD_BUTTON_TOOL_TIP =
            "GeneratorGUI.7";


    @Override
    public void initialize() {
        // The content pane is added before updatePanel runs because building it creates
        // mSelectTreeModel. If updatePanel ran first, processDirectoryTree would call setRoot on a
        // null model.
        setLayout(new BorderLayout());
        add(getJRocketPanel(), BorderLayout.NORTH);

        add(getJContentPane(), BorderLayout.CENTER);

        updatePanel();
    }

    /**
     * This method initializes jTreePanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJTreePanel() {

        // Built once; later calls return the same panel.
        if (jTreePanel == null) {

            GridBagConstraints selectTreeConstraints = new GridBagConstraints();
            GridBagConstraints generateListConstraints = new GridBagConstraints();
            GridBagConstraints addRemoveConstraints = new GridBagConstraints();
            GridBagConstraints generateButtonConstraints = new GridBagConstraints();

            jTreePanel = new JPanel();
            jTreePanel.setLayout(new GridBagLayout());

            // The tree sits in column 0, the add/remove buttons in column 1 and the list in column
            // 2. The tree and the list both have weight 1.0, so they split extra width and height
            // equally, while the buttons have weight 0 and keep their preferred size.
            selectTreeConstraints.anchor = GridBagConstraints.NORTHEAST;
            selectTreeConstraints.insets = new java.awt.Insets(INSET_TOP, 0, INSET_BOTTOM, 0);
            selectTreeConstraints.weightx = 1.0;
            selectTreeConstraints.weighty = 1.0;

            selectTreeConstraints.fill = GridBagConstraints.BOTH;
            selectTreeConstraints.gridx = 0;
            generateListConstraints.weightx = 1.0;
            generateListConstraints.weighty = 1.0;
            generateListConstraints.gridx = 2;

            generateListConstraints.fill = GridBagConstraints.BOTH;
            generateListConstraints.weightx = 1.0;
            generateListConstraints.weighty = 1.0;
            generateListConstraints.anchor = GridBagConstraints.NORTHWEST;
            generateListConstraints.insets = new java.awt.Insets(INSET_TOP, 0, INSET_BOTTOM, 0);

            addRemoveConstraints.weightx = 0;
            addRemoveConstraints.fill = GridBagConstraints.NONE;
            addRemoveConstraints.gridx = 1;
            generateListConstraints.fill = GridBagConstraints.BOTH;

            // The generate panel goes in row 1 under the add/remove buttons, in the same middle
            // column.
            generateButtonConstraints.gridy = 1;
            generateButtonConstraints.gridx = 1;
            generateButtonConstraints.anchor = GridBagConstraints.CENTER;

            //Give the tree the same preferred size as the generate list:
            getJSelectTreeScrollPane().setPreferredSize(
                    getJGenerateListScrollPane().getPreferredSize());

            jTreePanel.add(getJSelectTreeScrollPane(), selectTreeConstraints);
            jTreePanel.add(getJPanelAddRemove(), addRemoveConstraints);
            jTreePanel.add(getJGenerateListScrollPane(), generateListConstraints);
            jTreePanel.add(getJGeneratePanel(), generateButtonConstraints);
        }

        return jTreePanel;
    }

    /**
     * This method initializes jSelectTree
     *
     * @return javax.swing.JTree
     */
    private JTree getJSelectTree() {


        // Created once. On the first call mTop is still null, so the root is filled in later by
        // processDirectoryTree.
        if (jSelectTree == null) {
            mSelectTreeModel = new DefaultTreeModel(mTop);
            jSelectTree = new JTree(mSelectTreeModel);
            jSelectTree.addTreeExpansionListener(new TreeExpansionListener() {

                public void treeCollapsed(TreeExpansionEvent event) {
                }

                // Each expansion of a directory rescans it from disk, so the listing is always
                // current. The rescan also discards any deeper subtrees that were expanded under
                // it before.
                public void treeExpanded(TreeExpansionEvent event) {
                    DefaultMutableTreeNode node =
                            (DefaultMutableTreeNode) event.getPath().getLastPathComponent();

                    if (((TreeNode) node.getUserObject()).isDir()) {
                        // DefaultMutableTreeNode.toString returns the user object's toString,
                        // which is the TreeNode name. For directory nodes that name is the full
                        // path, so it can be passed straight to scanDir.
                        String nodeString = node.toString();
                        scanDir(node, nodeString);
                        mSelectTreeModel.reload(node);
                    }
                }
            });

            DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
            jSelectTree.setCellRenderer(renderer);
            jSelectTree.setShowsRootHandles(true);

        }
        return jSelectTree;
    }

    /**
     * This method initializes jAddButton
     *
     * @return javax.swing.JButton
     */
    private JButton getJAddButton() {
        if (jAddButton == null) {
            jAddButton = new JButton();
            jAddButton.setText(Messages.getString(ADD_BUTTON_TEXT));
            jAddButton.setToolTipText(
                    Messages.getString(ADD_BUTTON_TOOL_TIP));
            jAddButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    /*
                      If file is relative, we need to figure out from where.
                     */
                    mSelectSet.clear();

                    TreePath[] paths = jSelectTree.getSelectionPaths();
                    // getSelectionPaths returns null when nothing is selected, so the click does
                    // nothing.
                    if (paths == null) {
                        return;
                    }
                    for (int i = 0; i < paths.length; i++) {

                        DefaultMutableTreeNode leaf =
                                (DefaultMutableTreeNode) paths[i].getLastPathComponent();

                        // Folder nodes store their path, file leaves only their bare name, so a
                        // file's name is resolved against the parent folder node's path.
                        File f = new File(leaf.toString());
                        if (!((TreeNode) leaf.getUserObject()).isDir()) {
                            f = new File(leaf.getParent().toString(),
                                    f.toString());
                        }

                        // For example, a leaf "Foo.class" under the folder node "/x/classes/com"
                        // becomes "/x/classes/com/Foo.class" before it is added.
                        mSelectSet.add(f.toString());


                        Iterator it = mSelectSet.iterator();
                        while (it.hasNext()) {
                            String toAdd = (String) it.next();
                            // An entry is added only if it is not already in the list. In "jars"
                            // mode, directories that exist on disk are also skipped, so only files
                            // get added.
                            if (!mGenerateListModel.contains(toAdd) &&
                                    !(getPersisterProperties().getSelectionType().equals("jars") &&
                                    new File(toAdd).isDirectory())) {
                                mGenerateListModel.addElement(toAdd);
                            }
                        }
                    }
                }
            });

        }
        return jAddButton;
    }

    @Override
    protected void guiEnable(boolean enable) {
        // This dereferences the button, list and tree fields directly, so it must only run after
        // initialize has created them. While the panel is disabled, the frame stops taking repaint
        // requests and shows a wait cursor.
        getMyParent().getWizard().getFrame().setIgnoreRepaint(!enable);

        jGenerateButton.setEnabled(enable);
        jAddButton.setEnabled(enable);
        jRemoveButton.setEnabled(enable);
        jGenerateList.setEnabled(enable);
        jSelectTree.setEnabled(enable);

        // Back and Next/Finish are disabled together with the panel controls, so the user cannot
        // leave the wizard step while it is busy.
        getMyParent().getWizard().setNextFinishButtonEnabled(enable);
        getMyParent().getWizard().setBackButtonEnabled(enable);
        if (enable) {
            getMyParent().getWizard().getFrame().setCursor(
                    Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else {
            getMyParent().getWizard().getFrame().setCursor(
                    Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

    }

    /**
     * The root is the root dir in "jars" mode and the class path otherwise.
     */
    private void processDirectoryTree() {

        // The whole tree is rebuilt from a new root node on each call, so all earlier expansions
        // are lost.
        String topName;
        if (getPersisterProperties().getSelectionType().equals("jars")) {
            topName = getPersisterProperties().getRootDir();
        } else {
            topName = getPersisterProperties().getClassPath();
        }
        
        // The root is scanned right away, so its first level shows without being expanded.
        mTop = new DefaultMutableTreeNode(new TreeNode(topName, true, false), true);

        scanDir(mTop, topName);

        mSelectTreeModel.setRoot(mTop);
    }

    /**
     * Keeps subdirectories and names ending in ".class". The match is case-sensitive, so a name
     * ending in ".CLASS" is left out.
     */
    private class ClassesSpecification implements FilenameFilter {

        public boolean accept(File dir, String name) {

            if ((new File(new File(dir, name).toString())).isDirectory()) {
                return true;
            } else if (name.endsWith(".class")) {
                return true;
            }
            return false;
        }
    }

    private void scanDir(DefaultMutableTreeNode node, String fullPath) {
        // Existing children are removed first, so a rescan does not add duplicates and the
        // placeholder is dropped.
        node.removeAllChildren();

        // File.list returns null if the path is not a readable directory, and then the node is
        // left with no children. The order of entries is whatever File.list returns, which is not
        // guaranteed to be sorted.
        String[] files = (new File(fullPath)).list(
                new ClassesSpecification());

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String elem = files[i];
                // Directory children store their full path, while file children store only their
                // bare name. The add button relies on this split.
                String elemPath = new File(fullPath, elem).toString();
                if ((new File(elemPath)).isDirectory()) {
                    addDirNode(node, elemPath);
                } else {
                    addFileNode(node, elem);
                }
            }
        }
    }

    private void addDirNode(DefaultMutableTreeNode node, String element) {
        DefaultMutableTreeNode branch;
        branch = new DefaultMutableTreeNode(new TreeNode(element, true, false), true);
        node.add(branch);
        // The placeholder makes a directory look expandable before it has been listed. An empty
        // directory therefore still shows it until it is expanded and rescanned.
        branch.add(new DefaultMutableTreeNode(new TreeNode("dummynode", true, true), true));
    }

    private void addFileNode(DefaultMutableTreeNode node, String element) {
        node.add(new DefaultMutableTreeNode(new TreeNode(element, false, false)));
    }

    /**
     * This method initializes jSelectTreeScrollPane
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJSelectTreeScrollPane() {
        // Built once. It wraps the tree, which getJSelectTree also creates on first use.
        if (jSelectTreeScrollPane == null) {
            jSelectTreeScrollPane = new JScrollPane();
            jSelectTreeScrollPane.setViewportView(getJSelectTree());
        }
        return jSelectTreeScrollPane;
    }

    /**
     * This method initializes jPanelAddRemove
     *
     * @return JPanel
     */
    private JPanel getJPanelAddRemove() {
        if (jPanelAddRemove == null) {
            GridBagConstraints removeConstraints = new GridBagConstraints();
            GridBagConstraints addConstraints = new GridBagConstraints();



            jPanelAddRemove = new JPanel();
            jPanelAddRemove.setLayout(new GridBagLayout());

            // Add sits in row 0 and Remove in row 1 of a single column.
            addConstraints.gridx = 0;
            addConstraints.gridy = 0;
            addConstraints.insets = new java.awt.Insets(5, 5, 5, 2);


            removeConstraints.gridx = 0;
            removeConstraints.gridy = 1;
            removeConstraints.insets = new java.awt.Insets(5, 3, 5, 5);

            // The add button is given the remove button's preferred size so the two buttons line
            // up at the same size.
            getJAddButton().setPreferredSize(
                    getJRemoveButton(Messages.getString(REMOVE_BUTTON_TEXT),
                    Messages.getString(REMOVE_BUTTON_TOOL_TIP)).getPreferredSize());

            jPanelAddRemove.add(getJAddButton(), addConstraints);
            jPanelAddRemove.add(getJRemoveButton(Messages.getString(REMOVE_BUTTON_TEXT),
                    Messages.getString(REMOVE_BUTTON_TOOL_TIP)), removeConstraints);
     

        }

        return jPanelAddRemove;
    }

    /**
     * User object for every tree node. The tree shows the name through toString, isDir decides
     * whether expansion and the add button treat the node as a folder, and isDummy marks the
     * placeholder child.
     */
    private class TreeNode {

        private String name;
        private boolean isDir;
        private boolean isDummy;

        public TreeNode(String name, boolean isDir, boolean isDummy) {
            this.name = name;
            this.isDir = isDir;
            this.isDummy = isDummy;
        }

        public boolean isDir() {
            return isDir;
        }

        public boolean isDummy() {
            return isDummy;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    @Override
    protected JPanel getJContentPane() {
        // Built once. The tree and list panel sits above the output pane in a vertical split. A
        // resize weight of 0.5 shares extra height equally, and one-touch arrows let either side
        // be collapsed.
        if (jContentPane == null) {

            GridBagConstraints constraints = new GridBagConstraints();

            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            jContentPane.setBorder(new EmptyBorder(new java.awt.Insets(5, 10, 5, 10)));

            // Start adding components.
            constraints.gridx = 0;
            constraints.gridy = 3;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.gridwidth = 1;
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;

            //Setup the split pane:
            JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getJTreePanel(),
                    getJOutputScrollPane());
            splitPane.setResizeWeight(0.5);
            splitPane.setOneTouchExpandable(true);
            jContentPane.add(splitPane, constraints);
        }
        return jContentPane;
    }

    @Override
    protected void updatePanel() {
        // Starts a fresh selection set and a rebuilt tree each time the panel is shown.
        mSelectSet = new HashSet();
        processDirectoryTree();

        // The include property is split on the platform path separator, ":" on Unix and ";" on
        // Windows. For example, "a.class:lib" on Unix gives two list entries. StringTokenizer
        // skips empty tokens, so "a::b" also gives two. Repeated entries are added again, because
        // this loop does not check contains.
        String delim = File.pathSeparator;

        mGenerateListModel.clear();
        StringTokenizer tok = new StringTokenizer(getPersisterProperties().getInclude(), delim);
        while (tok.hasMoreTokens()) {
            String next = tok.nextToken();

            mGenerateListModel.addElement(next);
        }
    }
}
