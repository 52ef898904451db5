/*
 * Builds a panel with a button and a text field for choosing a directory. The button opens a
 * directory-only file chooser that starts at the typed path, and an approved choice is written
 * into the field and reported to the parent DirProvider. Every change to the field's text, whether
 * typed or set, is also reported to the parent through a document listener. The parent must also
 * be a Component, because it owns the chooser dialog.
 */
package com.privitec.tools.objects.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DirUtility
{
    private JButton jSelectDir = null;
    private JPanel jDirPanel = null;
    private JTextField jDirTextField = null;
    private JFileChooser jDirChooser = null;
    DirProvider mParent;
    private String mButtonText;
    
    DirUtility (DirProvider parent, String buttonText)
    {
        mParent = parent;
        mButtonText = buttonText;
    }


    /**
     * jDirTextField exists only after getJDirPanel has run, so this method, getDir and the chooser
     * dialog all need that call first.
     */
    public void setDir(String dir)
    {
        jDirTextField.setText(dir);
    }
    
    public String getDir()
    {
        return jDirTextField.getText();
    }
    
    /**
     * This method initializes jDirPanel
     * 
     * @return javax.swing.JPanel
     */
    public JPanel getJDirPanel()
    {
        // Built once: the button sits in column 0 at the top left, and the text field spans the
        // next seven columns, fills horizontally and takes all extra width.
        if (jDirPanel == null)
        {
            GridBagConstraints cxbDir = new GridBagConstraints();
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            jDirPanel = new JPanel();
            jDirPanel.setLayout(new GridBagLayout());
            gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints9.gridx = 0;
            gridBagConstraints9.weighty = 1.0D;
            cxbDir.gridx = 1;
            cxbDir.gridy = 0;
            cxbDir.gridwidth = 7;
            cxbDir.fill = GridBagConstraints.HORIZONTAL;
            cxbDir.anchor = GridBagConstraints.NORTHWEST;
            cxbDir.weightx = 1.0D;
            cxbDir.weighty = 1.0D;
            jDirPanel.add(getJSelectDir(), gridBagConstraints9);
            jDirPanel.add(getJDirTextField(), cxbDir);
        }
        return jDirPanel;
    }

    private JButton getJSelectDir()
    {
        if (jSelectDir == null)
        {
            jSelectDir = new JButton();
            jSelectDir.setText(mButtonText);
            jSelectDir.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    getDirFromFileChooserDialog();
                }
            });
        }
        return jSelectDir;
    }

    /**
     * This method initializes jDirTextField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJDirTextField()
    {
        if (jDirTextField == null)
        {
            // All three events report the field's whole current text, not just the change.
            mDocumentListener = new DocumentListener()
            {
                public void changedUpdate(DocumentEvent e)
                {
                    mParent.action(jDirTextField.getText());
                }

                public void insertUpdate(DocumentEvent e)
                {
                    mParent.action(jDirTextField.getText());
                }

                public void removeUpdate(DocumentEvent e)
                {
                    mParent.action(jDirTextField.getText());
                }
            };

            jDirTextField = new JTextField();
            jDirTextField.getDocument().addDocumentListener(mDocumentListener);
        }
        return jDirTextField;
    }

    /**
     * Set only when the field is first built.
     */
    private DocumentListener mDocumentListener;

    /**
     * Lets the user pick a directory and passes the chosen path to the parent.
     */
    private void getDirFromFileChooserDialog()
    {
        String dirText = jDirTextField.getText();

        // Created once and reused, so its directory-only mode is set a single time.
        if (jDirChooser == null)
        {
            jDirChooser = new JFileChooser();
            jDirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }

        jDirChooser.setCurrentDirectory(new File(dirText));

        if (jDirChooser
            .showOpenDialog((Component)mParent) == JFileChooser.APPROVE_OPTION)
        {
            // setText fires the document listener, which already reports the new text, so the
            // explicit call after it makes the parent receive the path again.
            jDirTextField.setText(jDirChooser.getSelectedFile().getAbsolutePath());
            mParent.action(jDirTextField.getText());
        }
    }
}
