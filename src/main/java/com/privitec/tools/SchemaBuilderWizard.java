/*
 * Starts a Swing wizard for a schema builder: settings are read from a properties file, a
 * SchemaBuilder is created from them, and this object and the builder's persister properties are
 * handed to the wizard, which then opens on its login panel. connect rebuilds the builder with the
 * stored password and keeps the JDBC connection and a connected flag for other code to read. Each
 * exception handler clears that flag and reports the error in a dialog. Settings can be written
 * back to the same file, optionally with a new log file name.
 */
package com.privitec.tools;

import com.privitec.tools.objects.common.Messages;
import com.privitec.tools.objects.gui.Helper;
import com.privitec.tools.objects.gui.wizard.Wizard;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.JOptionPane;

public class SchemaBuilderWizard
{
    private Properties mConfigProperties = new Properties();
    private SchemaBuilder mSchemaBuilder;
    private Connection mConnection;
    private boolean mIsConnected;

    public static void main(String[] args)
    {
        // Schedule a job for the event-dispatching thread:
        // creating and showing this application's GUI.
        EventQueue.invokeLater(new Runnable() 
        {
            public void run() 
            {
                createAndShowWizard();
            }
        });
    }

    public static void createAndShowWizard() 
    {
        //Create and set up the window.
        new SchemaBuilderWizard();
    }

    /**
     * mWizard is set by its field initializer before this body runs, even though it is declared
     * near the end of the class. Loading comes first because it hands this object and the
     * persister properties to the wizard, which initialize then shows.
     */
    SchemaBuilderWizard()
    { 
        setFromConfigPropertiesFile();
        initialize();
    }

    public void registerAll()
    {
        mWizard.registerAll(this);
    }

    /*
     * Initialize the various GUI components.  Called by the constructor.
     */
    public void initialize() 
    {
        mWizard.getFrame().setTitle(WIZARD_TITLE);

        registerAll();

        // Panels are registered before one is chosen by name, and the frame is shown last.
        mWizard.setCurrentPanel("LOGIN_PANEL");

        mWizard.showFrame();
    }


    /**
     * Adds the file's entries to configProperties and leaves keys the file does not set as they
     * were. A missing file changes nothing, a read error is ignored, and a stream that was opened
     * is closed in every case.
     */
    public static void setFromConfigPropertiesFile(
        Properties configProperties,
        String configFileName)
    {
        boolean propertiesFileFound = true;
        FileInputStream propertiesFileInputStream = null;
        File propertiesFile = null;

        try
        {
            propertiesFile = new File(configFileName);
            propertiesFileInputStream = new FileInputStream(propertiesFile);
        }
        catch (IOException e)
        {
            // FileInputStream reports a missing file as FileNotFoundException, which is an
            // IOException, so it lands here and loading is skipped.
            propertiesFileFound = false;
        }

        if (propertiesFileFound)
        {
            try
            {
                configProperties.load(propertiesFileInputStream);
            }
            catch (IOException e)
            {
            }
            finally
            {
                try
                {
                    propertiesFileInputStream.close();
                }
                catch (IOException e)
                {
                }
            }
        }

    }

    private void setFromConfigPropertiesFile()
    {
        // The builder must exist before its persister properties are passed to the wizard.
        setFromConfigPropertiesFile(
            mConfigProperties, mWizard.getConfigFileName());

        mSchemaBuilder = SchemaBuilder.getRunPersister(mConfigProperties);

        mWizard.setPersisterProperties(mSchemaBuilder.getPersisterProperties());

        mWizard.setRunPersisterWizard(this);
    }

    public void writePropertiesToConfigFile(String logFileName)
    {
        // The log file name is stored first so that the write which follows sees it.
        mSchemaBuilder.getPersisterProperties().setLogFile(logFileName);

        writePropertiesToConfigFile();
    }

    public void writePropertiesToConfigFile()
    {
        mSchemaBuilder.getPersisterProperties()
            .writePropertiesToConfigFile(
                mConfigProperties, mWizard.getConfigFileName());
    }
    
    public void connect()
    {
        try
        {            
            // Rebuilds from the same config properties plus the password held by the current
            // builder, so a builder must already exist.
            mSchemaBuilder = SchemaBuilder.getRunPersister(
                mConfigProperties, mSchemaBuilder.getPersisterProperties().getPassword());

            // If getDB throws, the handler lowers the flag again and mConnection keeps its
            // previous value.
            mIsConnected = true;

            mConnection = mSchemaBuilder.getDB();
        }
        catch (ClassNotFoundException e)
        {
            processConnectionException(e);
        }
        catch (SQLException e)
        {
            processConnectionException(e);
        }
    }

    /**
     * Shows the text for CONNECTION_EXCEPTION followed by the exception message, wrapped near 80
     * characters, over the wizard's owner window.
     */
    public void processConnectionException(Exception e)
    {
        mIsConnected = false;
        JOptionPane.showMessageDialog(
            mWizard.getOwner(),
            Helper.wordwrap(Messages.getString(CONNECTION_EXCEPTION) + e.getMessage()));        
    }
    
    public void processRunException(Exception e)
    {
        mIsConnected = false;

        JOptionPane.showMessageDialog(
            mWizard.getOwner(), 
            Helper.wordwrap(Messages.getString(RUN_EXCEPTION) + e.getMessage()));
    }
    
    /**
     * Behaves like processRunException and uses the same message key.
     */
    public void processException(Exception e)
    {
        mIsConnected = false;

        JOptionPane.showMessageDialog(
            mWizard.getOwner(), 
            Helper.wordwrap(Messages.getString(RUN_EXCEPTION) + e.getMessage()));
    }
    
    public SchemaBuilder getRunPersister()
    {
        return mSchemaBuilder;
    }
    
    public boolean isConnected()
    {
        return mIsConnected;
    }
    
    public Connection getConnection()
    {
        return mConnection;
    }
    
    public Wizard getWizard()
    {
        return mWizard;
    }
    
    public void repack()
    {
        mWizard.repack();
    }
    
    public Properties getConfigProperties()
    {
        return mConfigProperties;
    }

    public static final String CONNECTION_EXCEPTION = "GeneratorGUI.60";

    private static final String RUN_EXCEPTION = "GeneratorGUI.61";

	/**
	 * Instance field initializers run before the constructor body, so this is ready when the
	 * constructor starts.
	 */
	Wizard mWizard = Wizard.getWizard();

    private final static String WIZARD_TITLE = 
        Messages.getString("SchemaBuilderWizard.GENERATE_CACHE_CLASSES");} // SchemaBuilderWizard
