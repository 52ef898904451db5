/*
 * An abstract wizard panel that holds a list of entries to generate from, lets the user remove
 * entries, and runs generation on a background thread. The list entries are joined with the
 * platform path separator into classpath and include strings, which are written to the persister
 * properties before each run. Subclasses supply the content pane, updatePanel and guiEnable;
 * guiEnable(false) is called when a run starts and guiEnable(true) is posted to the event thread
 * when it ends. getJGenerateList creates the list model, selection model and mSelectedSet that the
 * remove button and generate thread rely on, so it must run before those are used.
 */
package com.selberix.pojo.tools.objects.gui;

import com.selberix.objects.CacheException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class SelectAndGenerateAbstractPanel extends RunPersisterWizardPanel {
	
	protected javax.swing.DefaultListModel mGenerateListModel = null;
	protected java.util.HashSet mSelectedSet;
	private static final String RUN_EXCEPTION = "GeneratorGUI.61";
	protected Console jConsole;
	
	protected JButton jGenerateButton = null;
	private static final String GENERATE_BUTTON_TOOL_TIP_TEXT = "GeneratorGUI.2";
	private static final String GENERATE_BUTTON_TEXT = "GeneratorGUI.1";
	protected DefaultListSelectionModel mGenerateSelectionListModel = null;
	protected JList jGenerateList = null;
	private static final String GENERATE_LIST_TOOL_TIP = "GeneratorGUI.3";
	protected JPanel jContentPane = null;
	private JScrollPane jGenerateListScrollPane = null;
	private JPanel jGeneratePanel = null;

	protected JButton jRemoveButton = null;

	protected abstract JPanel getJContentPane();

	/**
	 * Joins each entry's toString with File.pathSeparator: entries "a.jar" and "b.jar" give
	 * "a.jar:b.jar" where the separator is ':', and an empty list gives "". mGenerateListModel is
	 * null until getJGenerateList has run.
	 */
	protected String getSelectedList() {
		String classpath = "";
		for (int i = 0; i < mGenerateListModel.getSize(); i++) {
			if (i > 0) {
				classpath += java.io.File.pathSeparator;
			}
			classpath += mGenerateListModel.getElementAt(i).toString();
		}
		return classpath;
	}
	
	/**
	 * Produces the same joined string as getSelectedList; the separator is empty before the first
	 * entry and becomes the path separator for every later one.
	 */
	protected String getInclude() {
		String separator = "";
		String include = "";
		for (int i = 0; i < mGenerateListModel.getSize(); i++) {
			include += (separator + mGenerateListModel.getElementAt(i).toString());
			separator = java.io.File.pathSeparator;
		}
		return include;
	}

	/**
	 * Shows the localized run-error prefix followed by the exception message, wrapped by
	 * Helper.wordwrap; this is called from the generation thread.
	 */
	protected void processRunException(Exception le) {
		JOptionPane.showMessageDialog(this, Helper
			.wordwrap(Messages.getString(RUN_EXCEPTION) + le.getMessage()));
	}

	protected void processException(Exception e) {
		JOptionPane.showMessageDialog(this, Helper
			.wordwrap(Messages.getString(RUN_EXCEPTION) + e.getMessage()));
	}

	protected void processThrowable(Throwable e) {
		JOptionPane.showMessageDialog(this, Helper
			.wordwrap(Messages.getString(RUN_EXCEPTION) + e.getMessage()));
	}

	protected abstract void updatePanel();

	/**
	 * Created once; each click starts a new Thread so the persister run does not block the event
	 * dispatch thread.
	 */
	protected JButton getJGenerateButton() {
		if (jGenerateButton == null) {
			jGenerateButton = new JButton();
			jGenerateButton.setText(Messages.getString(GENERATE_BUTTON_TEXT));
			jGenerateButton.setMnemonic('G');
			jGenerateButton.setToolTipText(Messages.getString(GENERATE_BUTTON_TOOL_TIP_TEXT));
			jGenerateButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					new Thread() {
						public void run() {
							// The GUI stays disabled for the whole run and is re-enabled through
							// invokeLater in the finally block.
							guiEnable(false);
							try {
								//	if selectionType is classes then classPath is set already, just make sure include is set too.
								if (!getPersisterProperties().getSelectionType().equals("classes")) {
									getPersisterProperties().setClassPath(getSelectedList());
								} 
								getPersisterProperties().setInclude(getInclude());
								// This exception is not one of the specific types below, so it is
								// reported through processException; its message ends with the
								// parent's class.
								if (getMyParent().getConnection() == null) {
		                             throw new Exception(Messages.getString("SelectAndGenerateAbstractPanel.CONNECTION_NULL_MESSAGE") + getMyParent().getClass()); //$NON-NLS-1$
		                        }
								// Runs with the parent's connection, null as the second argument,
								// the generation type as a decimal string and the console's
								// stream, which also receives stack traces of failures.
								getRunPersister()
									.run(
										getMyParent().getConnection(),
										null,
										new Integer(getPersisterProperties().getGenerationType()).toString(),
										jConsole.getOut());
							} catch (CacheException ce) {
								// The four specific types report through processRunException,
								// other Exceptions through processException, and any remaining
								// Throwable, such as an Error, through processThrowable.
								processRunException(ce);
								ce.printStackTrace(jConsole.getOut());
							} catch (ClassNotFoundException cnf) {
								processRunException(cnf);
								cnf.printStackTrace(jConsole.getOut());
							} catch (java.sql.SQLException sqle) {
								processRunException(sqle);
								sqle.printStackTrace(jConsole.getOut());
							} catch (java.io.IOException ioe) {
								processRunException(ioe);
								ioe.printStackTrace(jConsole.getOut());
							} catch (Exception e) {
								processException(e);
								e.printStackTrace(jConsole.getOut());
							} catch (Throwable t) {
								processThrowable(t);
								t.printStackTrace(jConsole.getOut());
							} finally {
								// Posting guiEnable(true) here means the GUI is re-enabled whether
								// the run finished normally or ended in any caught failure.
								javax.swing.SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										guiEnable(true);
									}
								});
							}
							javax.swing.SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									guiEnable(true);
								}
							});
						}
					}.start();
				}
			});
		}
		return jGenerateButton;
	}

	protected abstract void guiEnable(boolean b);
	/**
	 * The generate thread writes to jConsole.getOut(), so this must have been called before a run
	 * starts.
	 */
	protected Console getJOutputScrollPane() {
		if (jConsole == null) {
			jConsole = new Console();
		}
		return jConsole;
	}

	/**
	 * The list model, the multiple-interval selection model and mSelectedSet are all created here,
	 * on the first call only.
	 */
	protected JList getJGenerateList() {
		if (jGenerateList == null) {
			mGenerateListModel = new DefaultListModel();
			mGenerateSelectionListModel = new DefaultListSelectionModel();
			mGenerateSelectionListModel.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			jGenerateList = new JList(mGenerateListModel);
			//	double click will delete entry on list
			jGenerateList.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						// locationToIndex gives -1 when the list is empty; otherwise the entry
						// nearest the click is removed.
						int index = jGenerateList.locationToIndex(e.getPoint());
						if (index != -1) {
							mGenerateListModel.remove(index);
						}
					}
				}
			});
			jGenerateList.setSelectionModel(mGenerateSelectionListModel);
			jGenerateList.setToolTipText(Messages.getString(GENERATE_LIST_TOOL_TIP));
			mSelectedSet = new HashSet();
			jGenerateList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
				public void valueChanged(javax.swing.event.ListSelectionEvent e) {
					// Every selection event touches jRemoveButton, so getJRemoveButton must have
					// created it before the first event arrives.
					if (jGenerateList.getSelectedIndex() == -1) {
						jRemoveButton.setEnabled(false);
					} else {
						jRemoveButton.setEnabled(true);
					}
					// mSelectedSet is updated on every event, from the mouse, the keyboard or an
					// entry's removal. Each index from first to last is added or removed according
					// to its current selected state.
					if (e.getFirstIndex() != -1) {
						// Example: an event from 2 to 4 with only index 3 selected adds 3 and
						// removes 2 and 4; Integer keys let the set match by value.
						int index = e.getFirstIndex();
						while (index <= e.getLastIndex()) {
							if(((javax.swing.JList) e.getSource()).isSelectedIndex(index)) {
								mSelectedSet.add(new Integer(index));
							} else {
								mSelectedSet.remove(new Integer(index));
							}
							index++;
						}
					} else {
						return;
					}
				}
			});
		}
		return jGenerateList;
	}

	/**
	 * This method initializes jGenerateListScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	protected JScrollPane getJGenerateListScrollPane() {
		if (jGenerateListScrollPane == null) {
			jGenerateListScrollPane = new JScrollPane();
			jGenerateListScrollPane.setViewportView(getJGenerateList());
		}
		return jGenerateListScrollPane;
	}

	/**
	 * This method initializes jGeneratePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	protected JPanel getJGeneratePanel() {
		if (jGeneratePanel == null) {
			GridBagConstraints bagConstraints = new GridBagConstraints();
			jGeneratePanel = new JPanel();
			jGeneratePanel.setLayout(new GridBagLayout());
			// A single centered cell holds the Generate button within a 100 by 40 preferred size.
			jGeneratePanel.setPreferredSize(new java.awt.Dimension(100, 40));
			bagConstraints.anchor = GridBagConstraints.CENTER;
			jGeneratePanel.add(getJGenerateButton(), bagConstraints);
		}
		return jGeneratePanel;
	}

	/**
	 * Text and tooltip apply only on the first call; later calls return the existing button
	 * unchanged.
	 */
	protected JButton getJRemoveButton(String text, String toolTipText) {
		if (jRemoveButton == null) {
			jRemoveButton = new JButton();
			jRemoveButton.setText(text);
			jRemoveButton.setToolTipText(toolTipText);
			jRemoveButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Elements are collected before any are removed, because removing by index
					// would shift the indexes still to be read; removeElement then drops the first
					// equal element.
					Iterator i = mSelectedSet.iterator();
					ArrayList l = new ArrayList();
					while (i.hasNext()) {
						int index = ((Integer) i.next()).intValue();
						l.add(mGenerateListModel.getElementAt(index));
					}
					Iterator i1 = l.iterator();
					while (i1.hasNext()) {
						mGenerateListModel.removeElement(i1.next());
					}
					// Selection and tracked indexes are cleared together so they stay in step; an
					// empty list also disables Generate.
					mGenerateSelectionListModel.clearSelection();
					mSelectedSet.clear();
					if (mGenerateListModel.size() == 0) {
						jGenerateButton.setEnabled(false);
					}
				}
			});
		}
		return jRemoveButton;
	}
}
