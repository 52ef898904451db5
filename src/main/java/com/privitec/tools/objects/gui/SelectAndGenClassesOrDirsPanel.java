/*
 * Lets the user pick directories and .class files from a lazily expanded directory tree and move
 * them into the inherited generate list. updatePanel rebuilds the tree, rooted at the root
 * directory when the selection type is "jars" and at the class path otherwise. It then refills the
 * list from the include property, split on the platform path separator. Each directory node
 * carries a placeholder child until it is expanded, when its real contents are read from disk.
 * Double-click and the Add button share one path rule and skip entries already listed, and in
 * "jars" mode also existing directories. initialize must run before updatePanel, because building
 * the tree creates the model that updatePanel fills.
 */
package com.privitec.tools.objects.gui;

import com.privitec.tools.objects.common.Messages;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class SelectAndGenClassesOrDirsPanel extends SelectAndGenerateAbstractPanel {

	/**
	 * Root node of the select tree; its user object is the root path String, not a TreeNode, so
	 * expanding it never triggers a rescan and it is scanned only by processDirectoryTree.
	 */
	private DefaultMutableTreeNode mTop = null;
	/**
	 * Created together with the tree in getJSelectTree; processDirectoryTree swaps in a new root
	 * through it, so it must exist before updatePanel runs.
	 */
	private DefaultTreeModel mSelectTreeModel;
	/**
	 * Scratch set of paths gathered by one Add click; cleared at the start of each click and
	 * replaced by a new set on every updatePanel.
	 */
	private HashSet mSelectSet;

	public static final String CONFIG_FILE_NAME = "GenerateSchemaGUI.properties";

	private JPanel jTreePanel = null;
	private JTree jSelectTree = null;
	private JButton jAddButton = null;

	/**
	 * Message keys, resolved through Messages.getString where the buttons are built, unlike the
	 * two label constants below, which hold text looked up once when the class loads.
	 */
	private static final String REMOVE_BUTTON_TEXT = "GeneratorGUI.4";

	private static final String REMOVE_BUTTON_TOOL_TIP = "GeneratorGUI.5";

	private JScrollPane jSelectTreeScrollPane = null;

	private static final int INSET_BOTTOM = 15;

	private static final int INSET_TOP = 15;

	private static final String SELECT_FROM_HERE_TO_MOVE_TO_GENERATE_LIST = Messages
			.getString("GeneratorGUI.SELECT_FROM_HERE_TO_MOVE_TO_GENERATE_LIST"); //$NON-NLS-1$

	private static final String LIST_OF_WHAT_TO_GENERATE = Messages
			.getString("GeneratorGUI.LIST_OF_WHAT_TO_GENERATE"); //$NON-NLS-1$

	/**
	 * Returns the field as is: null until the tree panel has been built, unlike the private getter
	 * that creates it on demand.
	 */
	public JScrollPane getSelectTreeScrollPane() {

		return jSelectTreeScrollPane;
	}

	private JPanel jPanelAddRemove = null;

	private static final String ADD_BUTTON_TEXT = "GeneratorGUI.6";

	private static final String ADD_BUTTON_TOOL_TIP = "GeneratorGUI.7";

	/**
	 * Builds no components; initialize creates them and loads the data.
	 */
	public SelectAndGenClassesOrDirsPanel() {
		super();
	}

	/**
	 * This method initializes this
	 */
	public void initialize() {

		// Order matters: adding the content pane builds the tree and its model, which updatePanel
		// then fills.
		this.setLayout(new BorderLayout());
		this.add(getJRocketPanel(), BorderLayout.NORTH);
		this.add(getJContentPane(), BorderLayout.CENTER);
		updatePanel();
	}

	/**
	 * Lays out three columns: the tree in column 0, the Add and Remove buttons with the generate
	 * panel below them in column 1, and the generate list in column 2, with a label above each
	 * outer column. The tree and the list take all extra space; the button column keeps its
	 * natural width.
	 */
	private JPanel getJTreePanel() {
		if (jTreePanel == null) {
			GridBagConstraints c = new GridBagConstraints();
			GridBagConstraints generateListConstraints = new GridBagConstraints();
			GridBagConstraints removeButtonConstraints = new GridBagConstraints();
			GridBagConstraints generateConstraints = new GridBagConstraints();

			jTreePanel = new JPanel();
			jTreePanel.setLayout(new GridBagLayout());
			c.anchor = GridBagConstraints.NORTHEAST;
			c.insets = new Insets(INSET_TOP, 0, INSET_BOTTOM, 0);
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.BOTH;
			c.gridx = 0;
			generateListConstraints.weightx = 1.0;
			generateListConstraints.weighty = 1.0;
			generateListConstraints.gridx = 2;
			generateListConstraints.fill = GridBagConstraints.BOTH;
			generateListConstraints.weightx = 1.0;
			generateListConstraints.weighty = 1.0;
			generateListConstraints.anchor = GridBagConstraints.NORTHWEST;
			generateListConstraints.insets = new Insets(INSET_TOP, 0,
					INSET_BOTTOM, 0);
			removeButtonConstraints.weightx = 0.0;
			removeButtonConstraints.fill = GridBagConstraints.NONE;
			removeButtonConstraints.gridx = 1;
			removeButtonConstraints.gridy = 1;
			generateListConstraints.fill = GridBagConstraints.BOTH;
			generateConstraints.gridy = 2;
			generateConstraints.gridx = 1;
			generateConstraints.anchor = GridBagConstraints.CENTER;

			// Matches the tree's preferred size to the list's so both columns start equally wide.
			getJSelectTreeScrollPane().setPreferredSize(
					getJGenerateListScrollPane().getPreferredSize());

			JLabel selectLabel = new JLabel(
					SELECT_FROM_HERE_TO_MOVE_TO_GENERATE_LIST);
			JLabel generateLabel = new JLabel(LIST_OF_WHAT_TO_GENERATE);
			jTreePanel.add(selectLabel, Helper.getTextFieldGridBagConstraints(
					0, 0));
			jTreePanel.add(generateLabel, Helper
					.getTextFieldGridBagConstraints(2, 0));

			jTreePanel.add(getJSelectTreeScrollPane(), c);
			jTreePanel.add(getJPanelAddRemove(), removeButtonConstraints);
			jTreePanel.add(getJGenerateListScrollPane(),
					generateListConstraints);
			jTreePanel.add(getJGeneratePanel(), generateConstraints);
		}
		return jTreePanel;
	}

	/**
	 * This method initializes jTree
	 * 
	 * @return javax.swing.JTree
	 */
	private JTree getJSelectTree() {
		if (jSelectTree == null) {

			mSelectTreeModel = new DefaultTreeModel(mTop);
			jSelectTree = new JTree(mSelectTreeModel);
			// A double-click adds the last selected node's path to the generate list, following
			// the same rules as the Add button.
			jSelectTree.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						DefaultMutableTreeNode selectedTarget = (DefaultMutableTreeNode) jSelectTree
								.getLastSelectedPathComponent();
						if (selectedTarget == null)
							return;
						// Directory nodes hold a full path but file nodes hold only a bare name. A
						// file's name is therefore joined to its parent's path, e.g. parent
						// "/cp/a" + "B.class" gives "/cp/a/B.class".
						File dir = new File(selectedTarget.toString());
						Object o = selectedTarget.getUserObject();
						if (o instanceof TreeNode && !((TreeNode) o).isDir()) {
							dir = new File(selectedTarget.getParent()
									.toString(), dir.toString());
						}

						// Skips paths already listed; in "jars" mode it also skips paths that are
						// existing directories, so "/root/a" is ignored while "/root/a/B.class" is
						// added.
						if (!mGenerateListModel.contains(dir.toString())
                            && (!getPersisterProperties().getSelectionType().equals("jars") || !(new File(dir.toString())).isDirectory()))
                        {
							mGenerateListModel.addElement(dir.toString());
						}
					}
				}
			});

			jSelectTree.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					// Add is enabled only while at least one tree node is selected.
					if (jSelectTree.getSelectionPaths() == null) {
						jAddButton.setEnabled(false);
					} else {
						jAddButton.setEnabled(true);
					}
				}
			});

			jSelectTree.addTreeExpansionListener(new TreeExpansionListener() {
				public void treeCollapsed(TreeExpansionEvent e) {
				}

				// Expanding a directory node rereads it from disk, replacing the placeholder child
				// or earlier contents with its current entries, and reload tells the tree that the
				// subtree changed.
				public void treeExpanded(TreeExpansionEvent e) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) e
							.getPath().getLastPathComponent();
					Object o = node.getUserObject();
					if (o instanceof TreeNode && ((TreeNode) o).isDir()) {
						String path = node.toString();
						scanDir(node, path);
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

	private JButton getJAddButton() {
		if (jAddButton == null) {
			jAddButton = new JButton();
			jAddButton.setText(Messages.getString(ADD_BUTTON_TEXT));
			jAddButton.setToolTipText(Messages.getString(ADD_BUTTON_TOOL_TIP));
			jAddButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Gathers each selected node's path into the set and copies new ones to the
					// list; the contains check keeps an entry from being added twice even though
					// the whole set is walked again after every path.
					mSelectSet.clear();

					DefaultMutableTreeNode selectedTarget;
					File dir;
					TreePath[] tp = jSelectTree.getSelectionPaths();
					if (tp == null)
						return;
					for (int i = 0; i < tp.length; i++) {
						selectedTarget = (DefaultMutableTreeNode) tp[i]
								.getLastPathComponent();
						dir = new File(selectedTarget.toString());
						Object o = selectedTarget.getUserObject();
						if (o instanceof TreeNode && !((TreeNode) o).isDir()) {
							dir = new File(selectedTarget.getParent()
									.toString(), dir.toString());
						}

						mSelectSet.add(dir.toString());

						for (Iterator iter = mSelectSet.iterator(); iter
								.hasNext();) {
							Object element = iter.next();
							if (!mGenerateListModel.contains(element)
                                && (!getPersisterProperties().getSelectionType().equals("jars") || !(new File((String) element)).isDirectory()))
                            {
								mGenerateListModel.addElement(element);
							}
						}
					}

					// Enables Generate once the list is non-empty; this handler never disables it.
					if (mGenerateListModel.size() != 0) {
						jGenerateButton.setEnabled(true);
					}
				}
			});
		}
		return jAddButton;
	}

	/**
	 * Enables or disables the panel and the wizard navigation, showing a wait cursor and ignoring
	 * frame repaints when b is false. The Add, Generate and Remove buttons follow the tree
	 * selection, the list contents and the list selection rather than b.
	 */
	protected void guiEnable(boolean b) {

		getMyParent().getWizard().getFrame().setIgnoreRepaint(b ? false : true);

		if (jSelectTree.getSelectionPaths() == null) {
			jAddButton.setEnabled(false);
		} else {
			jAddButton.setEnabled(true);
		}

		jGenerateList.setEnabled(b);

		if (mGenerateListModel.size() == 0) {
			jGenerateButton.setEnabled(false);
		} else {
			jGenerateButton.setEnabled(true);
		}

		if (jGenerateList.getSelectedIndex() == -1) {
			jRemoveButton.setEnabled(false);
		} else {
			jRemoveButton.setEnabled(true);
		}

		jSelectTree.setEnabled(b);

		getMyParent().getWizard().setNextFinishButtonEnabled(b);
		getMyParent().getWizard().setBackButtonEnabled(b);

		if (b) {
			getMyParent().getWizard().getFrame().setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} else {
			getMyParent().getWizard().getFrame().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	/**
	 * The root path is read from the properties on each call, so calling updatePanel after the
	 * selection type or path changes yields a fresh tree; mSelectTreeModel must already exist.
	 */
	private void processDirectoryTree() {
		String root = null;
        if (getPersisterProperties().getSelectionType().equals("jars")) {
			root = getPersisterProperties().getRootDir();
		} else {
			root = getPersisterProperties().getClassPath();
		}
		mTop = new DefaultMutableTreeNode(root, true);
		scanDir(mTop, root);
		mSelectTreeModel.setRoot(mTop);
	}

	//======================================================================
	// Inner classes

	private class ClassesSpecification implements FilenameFilter {

		public ClassesSpecification() {
			super();
		}

		/**
		 * Accepts subdirectories and names ending in ".class", case-sensitive, so "A.CLASS" is
		 * rejected; all other files are dropped.
		 */
		public boolean accept(File dir, String name) {
			// if we have a dir, then accept it
			if ((new File(new File(dir, name).toString())).isDirectory()) {
				return true;
			}

			// if we have a file, then we want to return classes only
			if (name.endsWith(".class")) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Replaces root's children with the filtered entries of path: directories become expandable
	 * full-path nodes, and files become bare-name leaves. A missing or unreadable path makes list
	 * return null, which leaves root with no children.
	 */
	private void scanDir(DefaultMutableTreeNode root, String path) {
		root.removeAllChildren();
		// List containing .class, and directory files
		File f = new File(path);
		String[] list = f.list(new ClassesSpecification());
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				String name = list[i];
				String fullPathName = (new File(path, name)).toString();
				if ((new File(fullPathName)).isDirectory()) {
					getTree(root, fullPathName);
				} else {
					getFile(root, name);
				}
			}
		}
	}

	private void getTree(DefaultMutableTreeNode root, String path) {
		DefaultMutableTreeNode tree = null;
		// Directory nodes keep the full path so that expansion and selection can use it directly.
		tree = new DefaultMutableTreeNode(new TreeNode(path, true, false),
				true);
		root.add(tree);
		//The dummy node is added so that the tree widget will show a handle to allow
        // Node expansion
		tree.add(new DefaultMutableTreeNode(new TreeNode("dummynode", true,
				true), true));
	}

	/**
	 * File leaves store only the name; callers rebuild the full path from the parent node.
	 */
	private void getFile(DefaultMutableTreeNode root, String fileName) {
		root.add(new DefaultMutableTreeNode(new TreeNode(fileName, false,
				false)));
	}

	//*******************************************************************
	// Get the JScrollPane for jTree
	//
	private JScrollPane getJSelectTreeScrollPane() {
		if (jSelectTreeScrollPane == null) {
			jSelectTreeScrollPane = new JScrollPane();
			jSelectTreeScrollPane.setViewportView(getJSelectTree());
		}
		return jSelectTreeScrollPane;
	}

	/**
	 * This method initializes jPanelAddRemove
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelAddRemove() {
		if (jPanelAddRemove == null) {
			GridBagConstraints c = new GridBagConstraints();
			GridBagConstraints c1 = new GridBagConstraints();
			jPanelAddRemove = new JPanel();
			jPanelAddRemove.setLayout(new GridBagLayout());
			c.gridx = 0;
			c.gridy = 1;
			c.insets = new Insets(5, 5, 5, 2);
			c1.gridx = 0;
			c1.gridy = 2;
			c1.insets = new Insets(5, 3, 5, 5);
			// Gives Add the Remove button's preferred size so both buttons have the same width.
			getJAddButton().setPreferredSize(
					getJRemoveButton(Messages.getString(REMOVE_BUTTON_TEXT),
							Messages.getString(REMOVE_BUTTON_TOOL_TIP)).getPreferredSize());
			jPanelAddRemove.add(getJAddButton(), c);
			jPanelAddRemove.add(getJRemoveButton(Messages.getString(REMOVE_BUTTON_TEXT),
					Messages.getString(REMOVE_BUTTON_TOOL_TIP)), c1);
		}
		return jPanelAddRemove;
	}

	/**
	 * User object for each scanned node: name is a full path for directories and a bare file name
	 * for files. toString returns it, and that string is both what the tree shows and what the
	 * path logic reads.
	 */
	private class TreeNode {

		private String name;

		private boolean isDir;

		private boolean isDummy;

		public TreeNode(String name, boolean isDir, boolean dummy) {
			this.name = name;
			this.isDir = isDir;
			this.isDummy = dummy;
		}

		public boolean isDir() {
			return isDir;
		}

		public boolean isDummy() {
			return this.isDummy;
		}

		public String toString() {
			return name;
		}
	}
	
    /**
     * Stacks the tree panel above the output pane in a vertical split; a resize weight of 0.5
     * shares extra height evenly between them.
     */
    protected JPanel getJContentPane() {
        if (jContentPane == null) {
            GridBagConstraints c = new GridBagConstraints();
            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            jContentPane.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
            c.gridx = 0;
            c.gridy = 3;
            c.fill = GridBagConstraints.BOTH;
            c.gridwidth = 1;
            c.weightx = 1.0D;
            c.weighty = 1.0D;
            JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getJTreePanel(), getJOutputScrollPane());
            splitPane.setResizeWeight(0.5D);
            splitPane.setOneTouchExpandable(true);
            jContentPane.add(splitPane, c);
        }
        return jContentPane;
    }
    
    /**
     * Resets the select set, rebuilds the tree and reloads the list from the include property.
     * StringTokenizer drops empty tokens, so with ":" as separator "a::b" yields "a" and "b", and
     * an empty include leaves the list empty and Generate disabled.
     */
    protected void updatePanel() {
		mSelectSet = new HashSet();
		processDirectoryTree();
		String tokSep = java.io.File.pathSeparator;
		mGenerateListModel.clear();
		StringTokenizer tok = new StringTokenizer(getPersisterProperties().getInclude(), tokSep);
		while (tok.hasMoreTokens()) {
			String e = tok.nextToken();
			mGenerateListModel.addElement(e);
		}
		if (mGenerateListModel.size() == 0) {
			jGenerateButton.setEnabled(false);
		}
		if (jGenerateList.getSelectedIndex() == -1) {
			jRemoveButton.setEnabled(false);
		} else {
			jRemoveButton.setEnabled(true);
		}
		// Add is only disabled here, never enabled.
		if (jSelectTree.getSelectionPaths() == null) {
			jAddButton.setEnabled(false);
		}
	}
}
