package com.selberix.pojo.tools.objects;

/**
 * SchemaBuilderConfigurator extends com.selberix.pojo.tools.objects.DefaultConfiguratorForPath,
 * refer to Javadocs of that class for more detailed information.  This class specifies
 * a default setting or behavior for mapping POJO's to Caché tables, the default
 * behavior can be changed in many ways, for example by calling any one of the
 * following:<br>
 * <br>setDefaultAccessLevel
 * <br>setDefaultAccessType
 *
 */
public class SchemaBuilderConfigurator extends DefaultConfiguratorForPath {


	/**
	 * Passes a null include classpath.
	 */
	public SchemaBuilderConfigurator( String classpath, Java2DBMapping provider ) {
		this( classpath, null, provider );
	}

	/**
	 * Uses classpath as the include classpath too, with no provider.
	 */
	public SchemaBuilderConfigurator( String classpath ) {
		this( classpath, classpath, null );
	}

	public SchemaBuilderConfigurator( String classpath, String includeClasspath ) {
		this( classpath, includeClasspath, null );
	} 

	private String mProjectionDir;

	public SchemaBuilderConfigurator( String classpath, String includeClasspath, 
			Java2DBMapping provider ) {

		super( classpath, includeClasspath, provider );

	}

	@Override
	public String getJavaSourceDir() {
		// Returns null until setJavaSourceDir is called; only the value set here is returned.
		return mProjectionDir;
	} 

	public void setJavaSourceDir( String dir ) {
		mProjectionDir = dir;
	}


}
