/*
 * Reads schema builder settings from a Properties object into typed fields, filling in a default
 * for any missing key. It can also write the settings back out as a properties file. Both
 * constructors run setRunTimeSwitches to do the parsing. After that, the getters read the fields,
 * and the update methods and setters change them in place. User and password also live in an
 * internal Properties that falls back to the caller's object, and getProperties exposes that
 * object.
 */
package com.selberix.pojo.tools.objects.gui;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 
 * Holds the run time settings of the schema builder.
 */

public class PersisterProperties {

	/**
	 * Commandline arguments
	 * variables.
	 * */

    private String mHost;   //host
    private String mPort;   //port
    private String mNameSpace;  //namespace

    private String mRootDir;  //root directory
    private String mClassPath; //Java CLASSPATH!
    private String mInclude; //what to include in the class generation
    private String mLogFile; //where to create and write the log file

    public static final String FILE_SWITCH = "-f";
    public static final String FILE_SWITCH_DEF = "-fd";
    /**
     * The parsed provider value is lowercased, matching the case of these names.
     */
    public static final String DEFAULT_ORM_PROVIDER = "default";
    public static final String USE_ANNOTATIONS_ORM_PROVIDER = "annotations";
    public static final String USE_HIBERNATE_ORM_PROVIDER = "hibernate";


    private String mUser;
    /**
     * Built in setRunTimeSwitches with the caller's Properties as its defaults. Lookups therefore
     * see every caller key, while new values are stored here only.
     */
    private Properties mProperties;

    //advanced steps wizard

    private String mExclude;    //exclude handling
    private String mDefaultJavaProjectionPackage; //package name
    private String mDefaultAccessLevel; //access level
    private String mDefaultAccessType;  //access type
    private String mSelectionType; //selection type (jars or classes or dirs)
    /**
     * Access type names; GETTERS_AND_SETTERS equals the default access type used when none is
     * given.
     */
    public static final String FIELDS = "fields";
    public static final String GETTERS= "getters";
    public static final String SETTERS = "setters";
    public static final String GETTERS_AND_SETTERS = "getters and setters";
    private String mPassword;
    /**
     * Parsed from the generation type string; it is 0 when that string is not a whole number.
     */
    private int mGenerationType; //Generation Type
    private String mOrmProvider; //metadata



    /**
     * Every namespaced key is this prefix plus a name; for example, HOST is
     * com.selberix.schemabuilder.host.
     */
    public static final String SCHEMABUILDER_PREFIX = "com.selberix.schemabuilder.";

    //host
    public static final String HOST = SCHEMABUILDER_PREFIX+"host";
    public static final String DEFAULT_HOST = "localhost";

    //port
    public static final String PORT = SCHEMABUILDER_PREFIX+"port";
    /**
     * Kept as a string, like every value read from the properties.
     */
    public static final String DEFAULT_PORT = "1972";

    //namespace
    public static final String NAMESPACE = SCHEMABUILDER_PREFIX+"namespace";
    public static final String DEFAULT_NAMESPACE = "USER";
    
    //flags
    private static final String FLAGS = SCHEMABUILDER_PREFIX +"flags";

    //rootdir
    public static final String ROOTDIR = SCHEMABUILDER_PREFIX+"rootdir";
    private static final String DEFAULT_ROOTDIR = "";

    //classpath
    public static final String CLASSPATH = SCHEMABUILDER_PREFIX+"classpath";
    private static final String DEFAULT_CLASSPATH = "";

    //logfile
    public static final String LOGFILE = SCHEMABUILDER_PREFIX+"logfile";
    private static final String DEFAULT_LOGFILE = "";

    //include
    public static final String INCLUDE = SCHEMABUILDER_PREFIX+"classes";

    //exclude
    public static final String EXCLUDE = SCHEMABUILDER_PREFIX+"exclude";

    //default access level
    public static final String DEFAULT_ACCESS_LEVEL = SCHEMABUILDER_PREFIX+"defaultaccesslevel";
    
    //default access type
    public static final String DEFAULT_ACCESS_TYPE = SCHEMABUILDER_PREFIX+"defaultaccesstype";
    public static final String DEFAULT_DEFAULT_ACCESS_TYPE= GETTERS_AND_SETTERS;
   
    //default java projection package
    public static final String DEFAULT_JAVA_PROJECTION_PACKAGE =SCHEMABUILDER_PREFIX+ "defaultjavaprojectionpackage";

    //ORM Provider
    public static final String ORM_PROVIDER =SCHEMABUILDER_PREFIX+ "metadata";
    /**
     * Same value as DEFAULT_ORM_PROVIDER, used when the metadata key is absent.
     */
    public static final String DEFAULT_DEFAULT_ORM_PROVIDER = PersisterProperties.DEFAULT_ORM_PROVIDER;

    //Generation Type
    public static final String GENERATION_TYPE = SCHEMABUILDER_PREFIX+"generationtype";
    /**
     * Not numeric, so an absent generation type key parses to the fallback 0.
     */
    public static final String DEFAULT_GENERATION_TYPE = "default";

    //merge boolean value to say if the tool should merge and regenerate classes from an existing database instead of creating a completely new one.
    public static String IS_MERGE = SCHEMABUILDER_PREFIX+"merge";
    private static final String DEFAULT_IS_MERGE  = "false"; //by default no merge is done

    // user  NOTE: this is the username found in schemabuilder, the default user will be "_SYSTEM"
    public static final String SCHEMA_USER = SCHEMABUILDER_PREFIX+"user";
    /**
     * USER and PASSWORD are plain keys without the prefix. setRunTimeSwitches copies the prefixed
     * SCHEMA_USER and SCHEMA_PASSWORD values onto them when those are present.
     */
    public static final String USER = "user";
    public static final String DEFAULT_USER = "_SYSTEM";

    //password
    public static final String PASSWORD = "password";
    public static final String SCHEMA_PASSWORD = SCHEMABUILDER_PREFIX+"password";
    public static final String DEFAULT_PASSWORD = "";

    //selection type (jars or classes or dirs)
    public static final String SELECTION_TYPE = SCHEMABUILDER_PREFIX+"source";
    public static final String SELECT_ZIPS_OR_JARS = "jars";
    public static final String SELECT_DIRS_OR_CLASSES = "classes";
    /**
     * Jars is the selection used when the source key is absent.
     */
    public static final String DEFAULT_SELECTION_TYPE = SELECT_ZIPS_OR_JARS;
    
    public static final String PROJECTION_DIRECTORY = SCHEMABUILDER_PREFIX+"projectiondir";
    /**
     * Resolved to an absolute path against the working directory during parsing.
     */
    public static final String DEFAULT_PROJECTION_DIRECTORY = ".";
    private String mProjectionDirectory;

    /**
     * Held only for callers; it starts false and changes only through its setter.
     */
    private boolean isAdvancedOptionsWizard;
    
    private boolean mDoMerge;
    /**
     * Not set during parsing, so it is false until setChangedSelectionType is called.
     */
    private boolean mChangedSelectionType;

    public boolean isChangedSelectionType() {
        return mChangedSelectionType;
    }

    public void setChangedSelectionType(boolean mChangedSelectionType) {
        this.mChangedSelectionType = mChangedSelectionType;
    }

    /**
     * All parsing happens in setRunTimeSwitches; args is kept as the live fallback of mProperties
     * and is not copied.
     */
    public PersisterProperties(Properties args) {
        setRunTimeSwitches(args);
    }
    /**
     * Writes the password into the caller's Properties under the plain password key before
     * parsing, so a prefixed password key present in args still takes precedence. A null password
     * throws NullPointerException, because Properties rejects null values.
     */
    public PersisterProperties(Properties args, String password) {
	  args.setProperty(PASSWORD, password);
      setRunTimeSwitches(args);
    }
	/**
	 *
	 * @param args
	 *            Properties
	 */
	public void setRunTimeSwitches(Properties args) {

		/** Parse run time switches */
		mHost = args.getProperty(HOST, DEFAULT_HOST);
		mPort = args.getProperty(PORT, DEFAULT_PORT);
		mNameSpace = args.getProperty(NAMESPACE, DEFAULT_NAMESPACE);
		mRootDir = args.getProperty(ROOTDIR, DEFAULT_ROOTDIR);
		// Class path and log file default to empty strings, so their getters return null after
		// parsing only if a setter later stores null.
		mClassPath = args.getProperty(CLASSPATH, DEFAULT_CLASSPATH);
		mLogFile = args.getProperty(LOGFILE, DEFAULT_LOGFILE);
		mInclude = args.getProperty(INCLUDE, "");
		mExclude = args.getProperty(EXCLUDE, "");
		// Access level, access type, provider and selection type are lowercased, so Protected and
		// protected are stored the same.
		mDefaultAccessLevel = args.getProperty(DEFAULT_ACCESS_LEVEL,"protected").toLowerCase();
		mDefaultAccessType = args.getProperty(DEFAULT_ACCESS_TYPE, DEFAULT_DEFAULT_ACCESS_TYPE).toLowerCase();
		mDefaultJavaProjectionPackage = args.getProperty(DEFAULT_JAVA_PROJECTION_PACKAGE,"");
        mOrmProvider = args.getProperty(ORM_PROVIDER, DEFAULT_DEFAULT_ORM_PROVIDER).toLowerCase();
        
        try
        {
        	// With no key, the default string default is parsed, fails, and the catch sets 0; a
        	// value such as 2 is stored as 2.
        	mGenerationType = Integer.parseInt(args.getProperty(GENERATION_TYPE,DEFAULT_GENERATION_TYPE));
        }
        catch(Exception e)
        {
        	mGenerationType = 0;
        }
        mSelectionType = args.getProperty(SELECTION_TYPE, DEFAULT_SELECTION_TYPE).toLowerCase();
        // A relative value such as out becomes an absolute path under the current working
        // directory.
        mProjectionDirectory = new File(args.getProperty(PROJECTION_DIRECTORY, DEFAULT_PROJECTION_DIRECTORY)).getAbsolutePath();
        
        //conflicting keys:
        if(args.getProperty(SCHEMA_USER) != null)
		{
            // This writes into the caller's args, so the prefixed user also becomes visible under
            // the plain key to anyone holding that object.
            args.setProperty(USER, args.getProperty(SCHEMA_USER));
		}
        
        if(args.getProperty(SCHEMA_PASSWORD) != null)
		{
            args.setProperty(PASSWORD, args.getProperty(SCHEMA_PASSWORD));
		}
        
        // args becomes the live fallback table, so keys later added to args are still seen by
        // lookups on mProperties.
        mProperties = new Properties(args);
        // A user found in args is reused; otherwise the default is stored in mProperties. For
        // example, with no user key the result is _SYSTEM.
        mUser = setDefaultValue(USER,DEFAULT_USER);
        mPassword = setDefaultValue(PASSWORD,DEFAULT_PASSWORD);
        // Any merge value other than true, ignoring case, gives false.
        setDoMerge(new Boolean(args.getProperty(IS_MERGE,DEFAULT_IS_MERGE)).booleanValue());
	}

    /**Sets the property if not set, else it uses the existing value.*/
    private String setDefaultValue(String key, String defaultValue) {
        // getProperty also consults the defaults, so a key present only in the caller's object
        // counts as set and is not overwritten.
        if(mProperties.getProperty(key) == null)
            mProperties.setProperty(key,defaultValue);
        return mProperties.getProperty(key);
    }

    public boolean getDoMerge() {
        return mDoMerge;
    }

    public void setDoMerge(boolean doMerge) {
        mDoMerge = doMerge;
    }
    

    /**
     * This method is called whenever the SchemaBuilder needs to write out the arguments to a config file.
     * @param filename where to write out the class config file.
     */
    public void writePropertiesToConfigFile(Properties properties, String filename) {
        
        // Copies the current field values, including changes made by the update methods, over any
        // same keys already in properties.
        properties.setProperty(HOST, getHost());
        properties.setProperty(PORT, getPort());
        properties.setProperty(NAMESPACE, getNameSpace());
        properties.setProperty(USER, getUser());
        properties.setProperty(ROOTDIR ,getRootDir());
        properties.setProperty(CLASSPATH,getClassPath());
        properties.setProperty(LOGFILE,getLogFile());
        properties.setProperty(INCLUDE,getInclude());
        properties.setProperty(EXCLUDE,getExclude());
        properties.setProperty(DEFAULT_ACCESS_LEVEL,getDefaultAccessLevel());
        properties.setProperty(DEFAULT_ACCESS_TYPE, getDefaultAccessType());
        properties.setProperty(DEFAULT_JAVA_PROJECTION_PACKAGE, getDefaultJavaProjectionPackage());
        properties.setProperty(ORM_PROVIDER, getOrmProvider());

        //passwords are not written to the config file
        properties.remove(PASSWORD);
        properties.remove(SCHEMA_PASSWORD);

        // The generation type is written as its parsed number, so an unparseable input is saved as
        // 0.
        properties.setProperty(GENERATION_TYPE,new Integer(getGenerationType()).toString());

        properties.setProperty(SELECTION_TYPE,getSelectionType());
        properties.setProperty(ROOTDIR,getRootDir());
        properties.setProperty(CLASSPATH,getClassPath());
        properties.setProperty(IS_MERGE,new Boolean(getDoMerge()).toString());
        properties.setProperty(PROJECTION_DIRECTORY,getProjectionDirectory());

        // FileOutputStream creates or truncates filename, and the file name also becomes the
        // header comment. Open or write failures are caught and ignored, so the method returns
        // normally either way.
        try (FileOutputStream out = new FileOutputStream(filename)) {
        	properties.store(
				out,
					filename);
        } catch (final FileNotFoundException fnf) {}
        catch (final IOException ioe) {
        }
    }

	/**
     * Gets database server domain name or IP address.
     *
     * @return String
     */
    public String getHost() {
        return mHost;
    }

    /**
     * Gets database server port (default 1972).
     *
     * @return String
     */
    public String getPort() {
        return mPort;
    }

    /**
     * Gets database namespace.
     *
     * @return String
     */
    public String getNameSpace() {
        return mNameSpace;
    }

    /**
     * Gets user's root directory.
     *
     * @return String
     */
    public String getRootDir() {
        return mRootDir;
    }
    /**
     * Sets user's root directory.
     *
     */
    public void setRootDir(String rootdir) {
        this.mRootDir = rootdir;
    }

    /**
     * Gets Java class path.
     *
     * @return String
     */
    public String getClassPath() {
        return mClassPath;
    }
    /**
     * Sets Java class path
     *
     */
    public void setClassPath (String classpath) {
        this.mClassPath = classpath;
    }

    /**
     * Gets the list of class names to include separated by ",". This overrides exclude,
     * default accesslevel and default accesstype settings
     *
     * @return String
     */
    public String getInclude() {
        return mInclude;
    }
    /**
     * Sets the list of class names to include separated by ",". This overrides exclude,
     * default accesslevel and default accesstype.
     *
     */
    public void setInclude(String include) {
        this.mInclude = include;
    }

    /**
     * Gets user name for database connector.
     *
     * @return String
     */
    public String getUser() {
        return mUser;
    }

    /**
     * Gets the list of class names to exclude separated by ",". This setting
     * overrides default accesslevel and default accesstype.
     *
     * @return String
     */
    public String getExclude() {
        return mExclude;
    }

    /**
     * Gets default access level to determine which properties are to be persisted.
     * The possible values are public, protected, or private.
     *
     * @return String
     */
    public String getDefaultAccessLevel() {
        return mDefaultAccessLevel;
    }

    /**
     * Gets the default access type. If fields, only fields are persisted.
     * If getter and setter the generated class includes getter and setter
     * methods for each field. If Fields, only fields are persisted.
     *
     * @return String
     */
    public String getDefaultAccessType() {
        return mDefaultAccessType;
    }

    /**
     * Gets password for the Cache database connection.
     *
     * @return String
     */
    public String getPassword() {
        return mPassword;
    }

    /**Gets the integer representing the generation type.
     * */
    public int getGenerationType() {
        return mGenerationType;
    }

    /**Gets the ORM provider (metadata source).*/
    public String getOrmProvider() {
        return mOrmProvider;
    }

    public String getDefaultJavaProjectionPackage() {
        return mDefaultJavaProjectionPackage;
    }

    public String getSelectionType() {
        return mSelectionType;
    }

    public void setSelectionType(String selectionType) {
        mSelectionType = selectionType;
    }

    public String getProjectionDirectory() {
        return mProjectionDirectory;
    }
    
    /**
     * Updates the fields and also pushes user and password into mProperties, so getProperties
     * reflects them. Host, port and namespace change only in the fields.
     */
    public void updateLoginInfo(String host, String port, String user, String password, String namespace)
    {
        this.mHost = host;
        this.mPort = port;
        this.mUser = user;
        this.mPassword = password;
        
        mProperties.setProperty(USER,mUser);
        mProperties.setProperty(PASSWORD,mPassword);
        
        this.mNameSpace = namespace;
    }
    
    /**
     * Values are stored as given; unlike parsing, access level, access type and provider are not
     * lowercased.
     */
    public void updateStandardOptions(String exclude, String defaultAccessLevel, String defaultAccessType, String ormProvider, boolean doMerge )
    {
        this.mExclude = exclude;
        this.mDefaultAccessLevel = defaultAccessLevel;
        this.mDefaultAccessType = defaultAccessType;
        this.mOrmProvider = ormProvider;
        this.setDoMerge(doMerge);
    }

    /**
     * Unlike parsing, a non-numeric generation type throws NumberFormatException here, and the
     * directory is stored without being made absolute.
     */
    public void updateProjectionOptions(String defaultJavaProjectionPackage, String generationType, String projectionDirectory )
    {
        this.mDefaultJavaProjectionPackage = defaultJavaProjectionPackage;
        this.mGenerationType = Integer.parseInt(generationType);
        this.mProjectionDirectory = projectionDirectory;
    }

    public String getLogFile() {
        return mLogFile;
    }

    public void setLogFile(String logFile) {
        this.mLogFile = logFile;
    }

    public boolean isAdvancedOptionsWizard() {
        return isAdvancedOptionsWizard;
    }

    public void setAdvancedOptionsWizard(boolean advancedOptionsWizard) {
        isAdvancedOptionsWizard = advancedOptionsWizard;
    }

    /**
     * Returns the internal object itself, whose lookups fall back to the Properties given at
     * parsing.
     */
    public Properties getProperties() {
        return mProperties;
    }
}
