package com.selberix.pojo.tools;

import com.selberix.pojo.tools.objects.SchemaBuilder;
import com.selberix.pojo.tools.objects.gui.Helper;
import com.selberix.pojo.tools.objects.gui.LoginPanelDescriptor;
import com.selberix.pojo.tools.objects.gui.Messages;
import com.selberix.pojo.tools.objects.gui.wizard.Wizard;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * This is the startup point for the wizard that generates Cache classes.
 */
public class SchemaBuilderWizard {
    private Properties mConfigProperties = new Properties();
    private SchemaBuilder mSchemaBuilder;
    private Connection mConnection;
    private boolean mIsConnected;
    
    /**
     * Read from the message bundle, not a fixed file name.
     */
    public static final String CONFIG_FILE_NAME = Messages
            .getString("SchemaBuilderWizard.RUN_PERSISTER_WIZARD_PROPERTIES");
    
    public static final String CONNECTION_EXCEPTION = "GeneratorGUI.60"; //$NON-NLS-1$
    private static final String RUN_EXCEPTION = "GeneratorGUI.61"; //$NON-NLS-1$
    
    /**
     * Assigned before the constructor body runs, so the wizard is ready when the config file is
     * loaded.
     */
    Wizard mWizard = Wizard.getWizard();
    
    private static final String WIZARD_TITLE = Messages.getString("SchemaBuilderWizard.GENERATE_CACHE_CLASSES");
    
    /**
     * @param args not used
     */
    public static void main(final String[] args) {
        // Builds and shows the GUI on the event dispatch thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                createAndShowWizard();
            }
        });
    }
    
    
    public static void createAndShowWizard() {
        new SchemaBuilderWizard();
    }
    
    
    /**
     * Config must load first so the wizard has its persister properties and this wizard set before
     * panels are registered and the frame shown.
     */
    SchemaBuilderWizard() {
        setFromConfigPropertiesFile();
        initialize();
    }
    
    
    /**
     * Register all of the wizard panels.
     */
    public void registerAll() {
        mWizard.registerAll(this);
    }
    
    
    /**
     * Register all of the wizard panels, set the panel
     * that is visible and show the wizard.
     */
    public void initialize() {
        mWizard.getFrame().setTitle(WIZARD_TITLE);
        registerAll();
        mWizard.setCurrentPanel(LoginPanelDescriptor.IDENTIFIER);
        mWizard.showFrame();
    }
    
    
    /**
     * Load the config properties file into the given properties, if it exists.
     * 
     * @param configFileName
     */
    public static void setFromConfigPropertiesFile(final Properties properties, final String configFileName) {
        // A file that cannot be opened leaves the properties unchanged; read errors are ignored,
        // so a partial load is kept.
        boolean ok = true;
        FileInputStream fis = null;
        try {
            File configFile = new File(configFileName);
            fis = new FileInputStream(configFile);
        } catch (IOException e) {
            // move on - starting a new config file
            ok = false;
        }
        if (ok) {
            try {
                properties.load(fis);
            } catch (IOException e) {
            } finally {
                try {
                    // Closed in finally even when load fails; close errors are ignored.
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    
    /**
     * Load the config properties and set up the schema builder and the wizard.
     */
    private void setFromConfigPropertiesFile() {
        setFromConfigPropertiesFile(mConfigProperties, mWizard.getConfigFileName());
        // Built without a password here; connect builds it again with the password.
        mSchemaBuilder = SchemaBuilder.getRunPersister(mConfigProperties);
        mWizard.setPersisterProperties(mSchemaBuilder.getPersisterProperties());
        mWizard.setRunPersisterWizard(this);
    }
    
    
    /**
     * Set the log file name and write out the config file properties file.
     */
    public void writePropertiesToConfigFile(final String logFileName) {
        mSchemaBuilder.getPersisterProperties().setLogFile(logFileName);
        writePropertiesToConfigFile();
    }
    
    
    /**
     * Write out the config file properties file.
     */
    public void writePropertiesToConfigFile() {
        mSchemaBuilder.getPersisterProperties().writePropertiesToConfigFile(mConfigProperties, mWizard.getConfigFileName());
    }
    
    
    /**
     * Make a connection to the server.
     */
    public void connect() {
        try {
            // Replaces the builder; on an exception the previous builder is kept and the connected
            // flag is cleared.
            mSchemaBuilder = SchemaBuilder.getRunPersister(mConfigProperties, mSchemaBuilder
                    .getPersisterProperties().getPassword());
            mIsConnected = true;
            mConnection = mSchemaBuilder.getDB();
        } catch (ClassNotFoundException e) {
            processConnectionException(e);
        } catch (SQLException e) {
            processConnectionException(e);
        }
    }
    
    
    /**
     * Called when an exception is pertinent to a database connection
     * problem.
     * @param e
     */
    public void processConnectionException(final Exception e) {
        // All three handlers clear the connected flag but keep the last connection.
        mIsConnected = false;
        JOptionPane.showMessageDialog(mWizard.getOwner(), Helper
                .wordwrap(Messages.getString(CONNECTION_EXCEPTION) + e.getMessage()));
    }
    
    
    /**
     * Called when an exception is a general run time exception.
     * @param e
     */
    public void processRunException(final Exception e) {
        mIsConnected = false;
        JOptionPane.showMessageDialog(mWizard.getOwner(), Helper.wordwrap(Messages
                .getString(RUN_EXCEPTION)
                + e.getMessage()));
    }
    
    
    /**
     * Called when a general exception should be reported.
     * @param e
     */
    public void processException(final Exception e) {
        // Uses the same message as processRunException.
        mIsConnected = false;
        JOptionPane.showMessageDialog(mWizard.getOwner(), Helper.wordwrap(Messages
                .getString(RUN_EXCEPTION)
                + e.getMessage()));
    }
    
    
    public SchemaBuilder getRunPersister() {
        return mSchemaBuilder;
    }
    
    public boolean isConnected() {
        return mIsConnected;
    }
    
    public Connection getConnection() {
        return mConnection;
    }
    
    public Wizard getWizard() {
        return mWizard;
    }
    
    public void repack() {
        mWizard.repack();
    }
    
    public Properties getConfigProperties() {
        return mConfigProperties;
    }
}
