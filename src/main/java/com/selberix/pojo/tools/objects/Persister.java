package com.selberix.pojo.tools.objects;

import com.selberix.cache.CacheClassBuilder;
import com.selberix.cache.SysDatabase;
import com.selberix.objects.CacheDatabase;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Builds database classes for the configured Java classes. An optional collection pass through
 * ClassMergeTool runs first, then a generation pass, then one compile of all non-transient
 * classes.
 */
public class Persister {
	PrintStream mOut=System.out;
	private Configurator config;
	private Collection classesToPersist;
	Connection connection;

	private JavaCacheClassMapper mMapper =null;
	private ClassMergeTool mMerger;

	private String mGeneratedClasses; // list of all generated classes
	private MappingToolInterface mMappingTool;

	private boolean doMerge;


	public Persister(Configurator config, Connection connection) throws ClassNotFoundException { 
		this.config = config;
		classesToPersist = this.config.getJavaClassesToPersist();
		this.connection=connection;
		mMappingTool=new DefaultMappingTool();
		// Merge mode starts enabled; setDoMerge changes it.
		doMerge=Configurator.DO_MERGE.equals("true");
	}

	/**
	 * Allows additional metadata providers
	 * @param provider
	 */
	public void addMetadataProvider(Java2DBMapping provider) {
		mMappingTool.addMetadataProvider(provider);
	}

	/**
	 * Sets persister in merge mode rather then overwriting the data
	 * @param doIt
	 */
	public void setDoMerge(boolean doIt){
		doMerge=doIt;
	}

	/**
	 * null restores System.out.
	 */
	public void setOutput(PrintStream out){
		if (out==null)
			mOut=System.out;
		else
			mOut=out;
	}

	/*
	 * Makes the mapping tool skip classes with nested generics.
	 */
	public void ignoreNestedGenerics() {
		mMappingTool.setIgnoreNestedGenerics(true);
	}

	/*
	 * Establishes default set of rules to acts as Java persistence framework providers
	 * withoyt any configuration files
	 */
	public void useAnnotations() throws CacheException {
		Java2DBMapping provider = createAnnotationsProvider();
		addMetadataProvider(provider);
	}
	
	public void useHibernateXMLDescriptors() throws CacheException {
		Java2DBMapping provider = createHibernateProvider();
		addMetadataProvider(provider);
	}

	public void persist() throws Exception
			{
		// 	----------------------------------
		Database database = CacheDatabase.getDatabase(connection);
		database.setConsoleOutput( mOut);
		((SysDatabase)database).setClassLoader(config.getLoader());

		// ---------------	Set up parameters --------------------
		mMappingTool.setDefaultAccessLevel(config.getDefaultAccessLevel());
		mMappingTool.setDefaultAccessType(config.getDefaultAccessType());
		mMappingTool.setUseGettersOnly(config.generateForGettersOnly());
		mMappingTool.setDefaultJavaProjectionPackage(config.getDefaultJavaProjectionPackage());
		mMappingTool.addExclusions(config.getExclusions());
		// ---------------  Collect all data about project --------------
		// ----- Data structures ---------------------
		Map collectedTypes=new HashMap();						// map of java name to cache name
		Collection currentClasses = new ArrayList(); // current set of classes, filled by iteration from .dependencies' or initial collection 
		Set generatedClasses=new HashSet(); // set of java classes processed so far

		Set newClasses;
		if (doMerge){
			mMerger = new ClassMergeTool(database, mMappingTool);
			// -------- for data collect and merge first -----------------
			mMapper=new JavaCacheClassMapper();
			mMapper.setORMTool(mMerger);
			currentClasses.addAll(classesToPersist);
			// Collect all data first
			mOut.println("Starting data collection phase:");
			// Breadth-first: each round maps the current classes and collects their dependencies.
			// The loop stops when a round finds no class not already processed.
			while (!currentClasses.isEmpty()){
				newClasses=generateClasses(currentClasses, false);		// iterate
				collectedTypes.putAll(mMapper.getTypeMap());
				generatedClasses.addAll(currentClasses);
				// Dropping processed classes ends the loop even when classes refer to each other
				// in a cycle.
				newClasses.removeAll(generatedClasses); 	// remove already generatedCache 
				currentClasses=newClasses;
			}
			// now whe have all the data and we ready to conduct a generation
			mMappingTool.addMetadataProvider(mMerger.getCollectedDataProvider());
			collectedTypes=new HashMap();														// map of class names to corresponding cache classes names
			generatedClasses=new HashSet();							// set of processed java classes
			currentClasses.clear();
		}
		mOut.println("Starting generation phase:");

		// Generation always uses CacheClassGenerator; setupClass and the deleteOldClasses calls
		// depend on this cast.
		mMapper=new CacheClassGenerator(CacheClassBuilder.createDirectClassBuilder(database));

		if (doMerge)	// remove old classes only if we are not doing the merge, otherwise new classes override old ones
			((CacheClassGenerator)mMapper).deleteOldClasses(false);
		else
			((CacheClassGenerator)mMapper).deleteOldClasses(true);
		
		mMapper.setORMTool(mMappingTool);
		currentClasses.addAll(classesToPersist);
		while (!currentClasses.isEmpty()){
			newClasses=generateClasses(currentClasses, true);		// iterate
			collectedTypes.putAll(mMapper.getTypeMap());
			generatedClasses.addAll(currentClasses);
			newClasses.removeAll(generatedClasses); 	// remove already generatedCache 
			currentClasses=newClasses;
		}
		for (Iterator iter = collectedTypes.entrySet().iterator(); iter.hasNext();) {
			mOut.println(iter.next());
		}
		
		StringBuffer classesList = new StringBuffer();

		for (Iterator iter = generatedClasses.iterator(); iter.hasNext();) {
			Class cl = (Class) iter.next();
			if (mMappingTool.isClassTransient(cl))
				continue;
			if ( classesList.length()>0)
				classesList.append(',');
			// Entries are looked up by Java class name and joined with commas for a single compile
			// call.
			classesList.append(collectedTypes.get(cl.getName()));
		}

		String sList = classesList.toString();
		// Compiles only when at least one non-transient class was generated.
		if (sList!=null && sList.length()>0)
			database.utilities().compileCacheClass(sList, "+d");
		
		// Accumulates across persist calls, joined with ", ", for generateStandardJavaProjections.
		if (mGeneratedClasses ==null)
			mGeneratedClasses = sList;
		else
			mGeneratedClasses = mGeneratedClasses+", "+sList;
		
	}


	
	/**
	 * Projects the classes recorded by earlier persist calls, so persist has to run first.
	 */
	public void generateStandardJavaProjections(String generationType) throws IOException, CacheException{
		Database database = CacheDatabase.getDatabase(connection);

		String directoryName = config.getJavaSourceDir();
		database.utilities().generateClass( 
				mGeneratedClasses, directoryName, "+d,/generationtype="+generationType);
	}

	/**
	 * Only drops references; the Connection itself is not closed here.
	 */
	public void close(){
		connection=null;
		mMapper=null;
		mMerger=null;
		mGeneratedClasses=null;
	}
	
	/**
	 * Used to create a POJO metadata provider based on annotations.
	 * If no such code exist in a classpath, an exception is thrown.
	 * @return metadata provider based on annotations
	 * @throws CacheException  if provider cannot be created
	 */
	protected static Java2DBMapping createAnnotationsProvider() throws CacheException { 
		return lookupProvider("com.selberix.pojo.tools.objects.AnnotationProvider");
	}
	

	/**
	 * Used to create a POJO metadata provider based on Hibernate XML maping files.
	 * If no such code exist in a classpath, an exception is thrown.
	 * @return metadata provider based on mapping files
	 * @throws CacheException  if provider cannot be created
	 */
	protected static Java2DBMapping createHibernateProvider() throws CacheException { 
		return lookupProvider("com.selberix.pojo.tools.objects.HibernateProvider");
	}

	
	/**
	 * The class needs a public no-argument constructor. A loaded class that does not implement
	 * Java2DBMapping fails with ClassCastException, which is not wrapped.
	 */
	public static Java2DBMapping lookupProvider(String providerClassName) throws CacheException {
		Java2DBMapping provider;
		try {
			provider = (Java2DBMapping) Class.forName(providerClassName).newInstance();
		} catch (ClassNotFoundException e) {
			throw new CacheException(e, "Class "+providerClassName+" can not be loaded");
		} catch (IllegalAccessException e) {
			throw new CacheException(e, "Access violation. Class "+providerClassName+" can not be instanitated.");
		} catch (InstantiationException e) {
			throw new CacheException(e, "Class "+providerClassName+" can not be instantiated: "+e.getMessage());
		}
		return provider;
	}


	/**
	 * Maps each class of a given collection and collects their dependencies.
	 * Optionally, generates a Cache class for each java class and setup its java projection 
	 * If generators were executed, mMapper is a CacheClassGenerator that was run.
	 * @param classes new classes to start with
	 * @param doGeneration whether Cache classes are generated
	 * @return new dependencies collection that is larger by one level then initial one.
	 */
	private Set generateClasses(Collection classes, boolean doGeneration) throws Exception {
		
		Set newClasses=new HashSet();

		for (Iterator iter = classes.iterator(); iter.hasNext();) {
			Class cl = (Class) iter.next();
			mOut.println("Generating "+cl.getName());
			mMapper.mapClass(cl);
			// Transient classes are still mapped and their dependencies followed, but they are not
			// set up or saved.
			if (doGeneration && !mMappingTool.isClassTransient(cl)){
				setupClass(cl);
			}
			newClasses.addAll(mMapper.getDependencies(false));
		}

		return newClasses;
	}

	private void setupClass(Class cl) throws Exception {
		CacheClassGenerator generator = ((CacheClassGenerator )mMapper );
		// Interfaces get PersistentWrapper as their superclass name; other classes pass null.
		String superClassName = (cl.isInterface())?"com.selberix.classes.PersistentWrapper":null; 
		generator.setupJavaBlock(superClassName, cl) ;
		generator.save();
	}
	
	// =========== test code ============
	public static void main(String[] args) throws Exception {
		String URL="jdbc:Cache://127.0.0.1:1972/USER";
		String user="_SYSTEM";
		String pass="SYS";
		Class.forName("com.selberix.jdbc.CacheDriver");
		Connection connection = DriverManager.getConnection(URL, user, pass);

		// --------- Initialize database with provider ----------------

		Java2DBMapping provider = createAnnotationsProvider();

		DefaultConfigurator config;

		// With two or more arguments, the second one also goes to the configurator; args[0] is
		// always required.
		if (args.length>1){
			config = new DefaultConfiguratorForPath(
					args[0], args[1], provider);
		}else
			config = new DefaultConfiguratorForPath(
					args[0], provider);

		Persister myPersister = new Persister(config, connection);

		boolean doMerge=false;
		myPersister.setDoMerge(doMerge );

		config.setDefaultAccessType(Java2DBMapping.ACCESS_TYPE_GETTERS);

		if (System.getProperty("P.HIBERNATE")!=null)
			myPersister.useHibernateXMLDescriptors();
		else
			myPersister.useAnnotations();
		
		myPersister.ignoreNestedGenerics();

		myPersister.persist();

	}

}
