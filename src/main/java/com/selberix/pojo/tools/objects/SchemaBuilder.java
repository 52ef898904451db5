package com.selberix.pojo.tools.objects;

import com.selberix.objects.CacheException;
import com.selberix.pojo.tools.SchemaBuilderWizard;
import com.selberix.pojo.tools.objects.gui.Messages;
import com.selberix.pojo.tools.objects.gui.PersisterProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * <p>Used to map POJO's to Caché, it uses the default java2db mappings or
 * special mappings defined with Annotations or with a Hibernate Provider
 * </p>
 */

public class SchemaBuilder {

	/**
	 * Creates JDBC connection object.
	 *
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public Connection getDB() throws ClassNotFoundException, SQLException {

		// Loads the driver class so DriverManager can find it; a missing driver raises
		// ClassNotFoundException.
		Class.forName("com.selberix.jdbc.CacheDriver");

		String url = "jdbc:Cache://" + mPersisterProperties.getHost() + ":" + mPersisterProperties.getPort() + "/" +
		mPersisterProperties.getNameSpace();

		String logFile = "";

		if ( !mPersisterProperties.getLogFile().equals( "" ) ) {
			logFile = "/" + mPersisterProperties.getLogFile();
		}

		// Each call opens a new connection and also stores it in mCon, replacing the previous one.
		mCon = DriverManager.getConnection( url + logFile, mPersisterProperties.getProperties() );

		return mCon;

	}

	public PersisterProperties getPersisterProperties() {
		return mPersisterProperties;
	}

	private Connection mCon;

	private static SchemaBuilder mSchemaBuilder = null;

	PersisterProperties mPersisterProperties;

	private String mOrmProvider;

	private static final String GENERATING_JAVA_PROJECTION_WITH_GENERATION_TYPE = Messages.getString("SchemaBuilder.GENERATION");
	private static final String IN_DIR = Messages.getString("SchemaBuilder.IN_DIR");
	private static final String WORD_SEP = " ";

	/**
	 * <b>getRunPersister</b>
	 * <br><tt>public static SchemaBuilder getRunPersister( Properties props )</tt>
	 * <br><p>Returns an instance of the SchemaBuilder</p>
	 * <p>@param props All of the needed properties for making the connection
	 * with the DB</p>
	 * 
	 * @return - An instance of the SchemaBuilder class
	 */
	public static SchemaBuilder getRunPersister( Properties props ) {

		// The first call creates the single shared builder. Later calls return that builder and
		// ignore their props.
		if ( mSchemaBuilder == null ) {
			mSchemaBuilder = new SchemaBuilder( props );
		}

		return mSchemaBuilder;

	}

	/**
	 * <b>SchemaBuilder</b>
	 * <br><tt>public SchemaBuilder(Properties props, String password)</tt>
	 * <br><tt>public SchemaBuilder(Properties props)</tt>
	 * <br><p>Constructs a new SchemaBuilder Object</p>
	 * @param props
	 * 		All of the needed properties for making the connection with the DB
	 * @param password
	 * 		Optionally the password can be sent here
	 */
	public SchemaBuilder( Properties props, String password ) {
		mPersisterProperties = new PersisterProperties( props, password );
	}

	/**
	 * @see com.selberix.pojo.tools.objects.SchemaBuilder#SchemaBuilder(Properties,
	 *      String)
	 */
	public SchemaBuilder( Properties props ) {
		mPersisterProperties = new PersisterProperties( props );
	}

	/**
	 * <b>getRunPersister</b>
	 * <br><tt>public static SchemaBuilder getRunPersister(Properties props,
	 * String password)</tt>
	 * <br><p>Returns an instance of the SchemaBuilder</p>
	 * <p>@param props All of the needed properties for making the connection
	 * with the DB</p>
	 * <p>@param password The password, stored into props before use</p>
	 * 
	 * @return - An instance of the SchemaBuilder class
	 */
	public static SchemaBuilder getRunPersister( Properties props, String password ) {

		// The password is written into the caller's props even when an existing builder is
		// returned.
		props.setProperty( "password", password );

		if ( mSchemaBuilder == null ) {
			mSchemaBuilder = new SchemaBuilder( props );
			// Runtime switches are applied only when this overload creates the builder; the
			// one-argument overload never applies them.
			mSchemaBuilder.getPersisterProperties().setRunTimeSwitches( props );
		}

		return mSchemaBuilder;

	}


	private static final String WORD_SEP_COMMA_DELIMITED = "\t\n\r ,"; //$NON-NLS-1$
	private static final String FILE_DOES_NOT_EXIST_WHERE_FILE_NAME_IS = Messages.getString("SchemaBuilder.FILE_DOES_NOT_EXIST_WHERE_FILE_NAME_IS"); //$NON-NLS-1$

	/**
	 * Creates one Caché class for every persistable class.  Options are
	 * <tt>-f file</tt> to read the properties from a file or <tt>-fd</tt> to
	 * read them from the default configuration file; otherwise the system
	 * properties are used.
	 */
	public static void main( String[] args ) {

		String fileName = null;

		boolean useFile = false;

		Properties props = null;

		try {

			for ( int i = 0; i < args.length; i++ ) {

				// -f takes the next argument as the file name, and -fd uses the wizard's default
				// config file. Any other argument aborts before connecting.
				if ( args[ i ].equals( "-f" ) ) {
					fileName = args[ ++i ];
				}
				else if ( args[ i ].equals( "-fd" ) ) {
					fileName = SchemaBuilderWizard.CONFIG_FILE_NAME;
				}
				else {
					throw new IllegalArgumentException( "Unknown option: " + args[ i ] );
				}

			}

			if ( fileName != null ) {

				FileInputStream fis = null;

				boolean gotFile = true;

				// A file that cannot be opened ends the process with status 1.
				try {
					File file = new File( fileName );
					fis = new FileInputStream( file );
				}
				catch ( IOException exc ) {
					gotFile = false;
					System.out.println( FILE_DOES_NOT_EXIST_WHERE_FILE_NAME_IS + fileName );
					System.exit( 1 );
				}

				if ( gotFile ) {

					try {

						useFile = true;

						props = new Properties();
						props.load( fis );

					}
					catch ( IOException exc ) {
						// If the file opens but cannot be loaded, the system properties are used
						// instead.
						useFile = false;
					}
					finally {
						fis.close();
					}

				}

			}

			SchemaBuilder builder = null;

			if ( useFile ) {
				builder = new SchemaBuilder( props );
				builder.getPersisterProperties().setRunTimeSwitches( props );
			}
			else {
				builder = new SchemaBuilder( System.getProperties() );
				builder.getPersisterProperties().setRunTimeSwitches( System.getProperties() );
			}

			int generationType = builder.mPersisterProperties.getGenerationType();

			// The generation type is read from the properties and passed on as a decimal string,
			// for example 2 becomes "2".
			builder.run( builder.getDB(), null, new Integer( generationType ).toString(), System.out );

		}

		catch ( Exception exc ) {

			System.out.println( exc.getMessage() );
			exc.printStackTrace();

		}

	}

	/**
	 * run
	 * <br><tt>public void run(String[] args) throws ClassNotFoundException,
	 * SQLException, CacheException, IOException </tt>
	 * <br><p>Runs the SchemaBuilder without an output stream</p>
	 * 
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 * @throws CacheException
	 * @throws IOException
	 */
	public void run( String[] args ) throws ClassNotFoundException, SQLException, CacheException, IOException, Exception {
		run( getDB(), args, "0", null );
	}

	/**
	 * run
	 * public void run(Connection con, Object[] args, String generateJavaProjections, PrintStream out) throws Exception
	 * <br><p>Runs the SchemaBuilder</p>
	 * <br>
	 * @param con
	 * 		The connection to the Caché DB
	 * @param args
	 * 		Any special arguments
	 * @param generateJavaProjections
	 * 		If Java projections are required
	 * @param out
	 * 		The PrintStream to direct output to
	 * @throws SQLException
	 * 		If an JDBC SQL error occurs.
	 * @throws Exception
	 * 		If a general error occurs
	 */
	public void run( Connection con, Object[] args, String generateJavaProjections, PrintStream out ) throws Exception {

		//see if user wants persister to use annotations
		//or hibernate xml desc
		Java2DBMapping provider = null;
		mOrmProvider = mPersisterProperties.getOrmProvider();
		// Any provider name other than annotations or hibernate leaves provider null, which gives
		// the default mappings.
		if (mOrmProvider.equals("default") ) {
			provider = null;// default
		}

		if (mOrmProvider.equals("annotations") ) {
			provider = Persister.createAnnotationsProvider();
		}
		else if (mOrmProvider.equals("hibernate") ) {
			provider = Persister.createHibernateProvider();
		}

		String include = mPersisterProperties.getClassPath();

		SchemaBuilderConfigurator schemaBuilderConfig = new SchemaBuilderConfigurator( 
			mPersisterProperties.getInclude(), include, provider
		);

		schemaBuilderConfig.setJavaSourceDir( mPersisterProperties.getProjectionDirectory() );
		schemaBuilderConfig.setDefaultJavaProjectionPackage( mPersisterProperties.getDefaultJavaProjectionPackage() );

		// Exclude entries may be separated by tabs, newlines, spaces or commas. Runs of separators
		// give no empty entries, so "a, b" adds a and b.
		StringTokenizer tk = new StringTokenizer( mPersisterProperties.getExclude(), WORD_SEP_COMMA_DELIMITED );

		while ( tk.hasMoreTokens() ) {
			schemaBuilderConfig.addExcludeString( tk.nextToken() );
		}

		int defAccessLevel = schemaBuilderConfig.calcDefaultAccessLevel( mPersisterProperties.getDefaultAccessLevel() );

		int defAccessType = schemaBuilderConfig.calcDefaultAccessType( mPersisterProperties.getDefaultAccessType() );

		schemaBuilderConfig.setDefaultAccessLevel( defAccessLevel );
		schemaBuilderConfig.setDefaultAccessType( defAccessType );

		Persister persister = new Persister( schemaBuilderConfig, con );

		// Selects the same metadata source on the persister that was chosen for the provider
		// above.
		if (mOrmProvider.equals("annotations") ) {
			persister.useAnnotations();
		}
		else if (mOrmProvider.equals("hibernate") ) {
			persister.useHibernateXMLDescriptors();
		}
		persister.setOutput(out);
		
		persister.setDoMerge( getPersisterProperties().getDoMerge() );

		persister.persist();

		int generationType = getPersisterProperties().getGenerationType();

		// A generation type of zero, or a caller passing "0", skips Java projections. When out is
		// null, the progress line is not printed.
		if ( generationType != 0 && !"0".equals( generateJavaProjections ) ) {

			if ( out != null ) {
				out.println(
					GENERATING_JAVA_PROJECTION_WITH_GENERATION_TYPE + generationType +
					WORD_SEP + IN_DIR + WORD_SEP + schemaBuilderConfig.getJavaSourceDir()
				);
			}

			// Runs only after persist has completed.
			persister.generateStandardJavaProjections(new Integer( generationType ).toString());

		}

	}

}
