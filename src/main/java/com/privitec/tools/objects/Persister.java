/*
 * Generates persistent class definitions in the database from the Java classes that a Configurator
 * selects. Callers register metadata providers and set options, then call persist(). persist()
 * copies the configurator's settings into the shared mapping tool and opens the Database from the
 * connection if none was given. It then maps classes in rounds, where each round's dependencies,
 * minus the classes already seen, form the next round. The resulting class names are compiled and
 * added to mGeneratedClasses, and indices can be rebuilt from that list.
 * generateStandardJavaProjections() reads the list, so it must follow persist(); close() drops the
 * database, the mapper and the mapping tool.
 */
package com.privitec.tools.objects;

import com.selberix.cache.CacheClassBuilder;
import com.selberix.cache.SysDatabase;
import com.selberix.objects.CacheDatabase;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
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
 * This class provides a way to generate persistent classes definitions
 * at runtime.
 * <p>
 * A {@link com.privitec.tools.objects.Configurator Configurator}
 * defines how the classes are generated (which classes to persist,
 * how to find them etc.).
 * Here is a general way to use this class:
 * <pre>
 * Configurator config = DefaultConfiguratorForPath.getInstance(LINE,null);
 * Persister    gen    = new Persister(config,DB);
 * gen.persist();
 * </pre>
 */
public class Persister {
    /**
     * Initial value of doMerge; with merging on, the generation phase keeps existing classes
     * (deleteOldClasses(false)), while main() turns it off.
     */
    public static final boolean DEFAULT_DO_MERGE = true;

    /**
     * Gates the data-collection pass in persist(); while false, persist() goes straight to the
     * generation phase.
     */
    private static boolean USE_MERGE_TOOL = false;

    /**
     * Receives progress lines and the printed type map, and is also handed to the database as its
     * console output in persist().
     */
    PrintStream mOut = System.out;

    private Configurator config;
    private Connection connection;
    private Database database;
    private Collection classesToPersist;

    private boolean doMerge;

    /**
     * Holds whichever mapper the current phase uses; generateClasses() and setupClass() read it,
     * and setupClass() casts it to CacheClassGenerator, so it is only called in the generation
     * phase where doSetup is true.
     */
    private JavaCacheClassMapper mMapper = null;
    private ClassMergeTool mMerger;
    /**
     * Comma-separated database class names, accumulated over successive persist() calls; used for
     * index rebuilding and projections, and reset to null by close().
     */
    private String mGeneratedClasses;
    /**
     * Java class names of the non-transient classes mapped so far; created on the first persist()
     * and kept by close().
     */
    private Set mGeneratedClassesSet;
    private MappingToolInterface mMappingTool;

    /**
     * The database is opened from this connection lazily, in persist() or
     * generateStandardJavaProjections().
     */
    public Persister(Configurator config, Connection connection) {
        this.config = config;
        this.connection = connection;
        this.database  = null;
        this.mMappingTool = new DefaultMappingTool();
        this.doMerge = DEFAULT_DO_MERGE;
        this.classesToPersist = null;

    }



    /**
     * Uses an already open Database, so the connection stays null and no lazy opening happens.
     */
    public Persister(Configurator config, Database db) {
        this.config = config;
        this.connection = null;
        this.database  = db;
        this.mMappingTool = new DefaultMappingTool();
        this.doMerge = DEFAULT_DO_MERGE;
        this.classesToPersist = null;

    }

    public void addMetadataProvider(Java2DBMapping provider) {
        mMappingTool.addMetadataProvider(provider);
    }

    public void setDoMerge(boolean doMerge) {
        this.doMerge = doMerge;
    }

    public void setOutput(PrintStream out) {
        if(out == null) {
            mOut = System.out;
        }
        else {
            mOut = out;
        }
    }

    public void ignoreNestedGenerics() {
        mMappingTool.setIgnoreNestedGenerics(true);
    }

    /**
     * Loads the provider by class name, registers it, and for a DefaultConfiguratorForPath also
     * makes it the transient filter if none is set yet; it takes effect only if called before
     * persist().
     */
    public void useAnnotations() throws CacheException {
        Java2DBMapping provider = createAnnotationsProvider();
        addMetadataProvider(provider);

        if(config instanceof DefaultConfiguratorForPath) {
            ((DefaultConfiguratorForPath)config).setTransientFilterIfUnset(provider);
        }
    }

    public void useHibernateXMLDescriptors() throws CacheException {
        Java2DBMapping provider = createHibernateProvider();
        addMetadataProvider(provider);

        if(config instanceof DefaultConfiguratorForPath) {
            ((DefaultConfiguratorForPath)config).setTransientFilterIfUnset(provider);
        }
    }

    public void setDefaultReplacement(char character, String replacement) {
        mMappingTool.setDefaultReplacement(character, replacement);
    }
    
    public void persist() throws  Exception {

        // Replacement strings for '_' and '$' come from the configurator on every call, overriding
        // earlier setDefaultReplacement() calls for these two characters.
        mMappingTool.setDefaultReplacement('_', config.getUnderscoreReplacement());
        mMappingTool.setDefaultReplacement('$', config.getDollarReplacement());
        mMappingTool.setSelfHelperMapping();

        classesToPersist = config.getJavaClassesToPersist();

        if(database == null) {
            database = CacheDatabase.getDatabase(connection);
        }
        // The next line casts the database to SysDatabase to pass the configurator's class loader,
        // so a Database of another type fails here with a ClassCastException.
        database.setConsoleOutput(mOut);
        ((SysDatabase)database).setClassLoader(config.getLoader());

        mMappingTool.setDefaultAccessLevel(config.getDefaultAccessLevel());
        mMappingTool.setDefaultAccessType(config.getDefaultAccessType());
        mMappingTool.setUseGettersOnly(config.generateForGettersOnly());
        mMappingTool.setDefaultJavaProjectionPackage(config.getDefaultJavaProjectionPackage());

        mMappingTool.addExclusions(config.getExclusions());

        // cacheClasses maps Java class names to database class names, and dependencies collects
        // every class already mapped so later rounds skip it.
        Map cacheClasses = new HashMap();
        Collection classesProcessed = new ArrayList();
        Set dependencies = new HashSet();

        if(USE_MERGE_TOOL) {
            if(doMerge) {
                mMerger = new ClassMergeTool(database, mMappingTool);
                mMapper = new JavaCacheClassMapper();
                mMapper.setORMTool(mMerger);

                classesProcessed.addAll(classesToPersist);

                mOut.println("Starting data collection phase:");

                while(!classesProcessed.isEmpty()) {
                    Set nextBatch = generateClasses(classesProcessed, false);
                    cacheClasses.putAll(mMapper.getTypeMap());
                    dependencies.addAll(classesProcessed);
                    classesProcessed = nextBatch;
                    classesProcessed.removeAll(dependencies);
                }
                mMappingTool.addMetadataProvider(mMerger.getCollectedDataProvider());

                cacheClasses = new HashMap();
                dependencies = new HashSet();
                classesProcessed.clear();
            }
        }

        mOut.println("Starting generation phase:");

        mMapper = new CacheClassGenerator(CacheClassBuilder.createDirectClassBuilder(database));
        ((CacheClassGenerator)mMapper).setMaxStringLength(config.getMaxStringLength());
        ((CacheClassGenerator)mMapper).setMaxStringLengthInKey(config.getMaxStringLengthInKey());
        // Without merging, the generator is told to delete the old classes before writing the new
        // ones.
        if(doMerge) {
            ((CacheClassGenerator)mMapper).deleteOldClasses(false);
        }
        else {
            ((CacheClassGenerator)mMapper).deleteOldClasses(true);
        }

        mMapper.setORMTool(mMappingTool);

        classesProcessed.addAll(classesToPersist);

        // Example: starting with {A}, where A depends on A and B, the next round is {A,B} minus
        // {A}, which is {B}; if B depends only on A, the next round is {A} minus {A,B}, which is
        // empty, so cycles end.
        while(!classesProcessed.isEmpty()) {
            Set nextBatch = generateClasses(classesProcessed, true);
            cacheClasses.putAll(mMapper.getTypeMap());

            dependencies.addAll(classesProcessed);
            classesProcessed = nextBatch;
            // classesProcessed is now the set returned by generateClasses(), so removeAll changes
            // only that new set.
            classesProcessed.removeAll(dependencies);
        }

        Iterator classNameEntriesIterator = cacheClasses.entrySet().iterator();

        while(classNameEntriesIterator.hasNext()) {
            mOut.println(classNameEntriesIterator.next());
        }


        StringBuffer classList = new StringBuffer();
        if(mGeneratedClassesSet == null) {
            mGeneratedClassesSet = new HashSet(dependencies.size());
        }

        // Transient classes are mapped but left out of compilation and of mGeneratedClassesSet;
        // for example, mapped names pkg.A and pkg.B give "pkg.A,pkg.B".
        for(Iterator it = dependencies.iterator(); it.hasNext();) {
            Class javaClass = (Class)it.next();
            if(mMappingTool.isClassTransient(javaClass)) {
                continue;
            }
            if(classList.length() > 0) {
                classList.append(',');
            }
            String javaClassName = javaClass.getName();
            String cacheClass = (String)cacheClasses.get(javaClassName);
            classList.append(cacheClass);
            mGeneratedClassesSet.add(javaClassName);
        }

        String classNames = classList.toString();

        // toString() never returns null; the string is empty when every class was transient, and
        // then compilation is skipped.
        if(classNames != null && classNames.length() > 0) {
            database.utilities().compileCacheClass(classNames, "+d");
        }

        // Example: a first call producing "A,B" and a second producing "C" leave "A,B, C".
        if(mGeneratedClasses == null) {
            mGeneratedClasses = classNames;
        }
        else {
            mGeneratedClasses += ", " + classNames;
        }

        // Indices are rebuilt for the whole accumulated list, including classes from earlier
        // persist() calls.
        if(config.rebuildIndices()) {
            mOut.println("Rebuilding all indices...");
            database.utilities().rebuildIndices(mGeneratedClasses);
        }
        else {
            mOut.println("Rebuilding indices skipped.");
        }
    }

    public String getGeneratedClassesList() {
        return mGeneratedClasses;
    }

    public Set getGeneratedClassesSet() {
        return mGeneratedClassesSet;
    }



    /**
     * Writes Java projection sources for mGeneratedClasses into the configurator's source
     * directory, appending projectType to the generation qualifiers; it relies on an earlier
     * persist() having filled the list.
     */
    public void generateStandardJavaProjections(String projectType) throws IOException, CacheException {

        if(database == null) {
            database = CacheDatabase.getDatabase(connection);
        }

        String projectionDir = config.getJavaSourceDir();

        database.utilities().generateClass(mGeneratedClasses,
                                projectionDir,
                                "+d,/generationtype=" + projectType);

    }

    /**
     * Both the mapping tool and the mapper are closed before being dropped, so persist() and the
     * provider methods cannot be used afterwards.
     */
    public void close() {
        connection = null;
        database   = null;
        if(mMappingTool != null) {
            mMappingTool.close();
        }
        mMappingTool = null;
        if (mMapper!=null)
            mMapper.close();
        mMapper = null;
        mMerger = null;

        mGeneratedClasses = null;

    }


    /**
     * Loading by name means the provider class is only needed on the classpath when this option is
     * used.
     */
    protected static Java2DBMapping createAnnotationsProvider() throws CacheException {
        return lookupProvider("com.privitec.tools.objects.AnnotationProvider");
    }

    protected static Java2DBMapping createHibernateProvider() throws CacheException {
        return lookupProvider("com.privitec.tools.objects.HibernateProvider");
    }

    /**
     * Instantiates the class through its public no-argument constructor; the three reflective
     * failures are wrapped in a CacheException that names the class.
     */
    public static Java2DBMapping lookupProvider(String className) throws CacheException {
        try {
            Class providerClass = Class.forName(className);

            // Instantiate the metadata provider
            return  (Java2DBMapping) providerClass.newInstance();

        }
        catch (ClassNotFoundException ex) {
            throw new CacheException(ex, "Class " +
                    className + " can not be loaded");
        } catch (IllegalAccessException ex) {
            throw new CacheException(ex, "Access violation. Class " +
                    className + " can not be instanitated.");
        } catch (InstantiationException ex) {
            throw new CacheException(ex, "Class " +
                    className + " can not be instantiated: " + 
                    ex.getMessage());
        }
    }

    /**
     * Maps each class with the current mapper and, when doSetup is true, also sets up and saves
     * the non-transient ones; the dependencies reported after each class are merged into one new
     * set, which may include already processed classes that the caller removes.
     */
    private Set generateClasses(Collection classesToPersist, boolean doSetup) throws Exception {
        Set toBeProcessed = new HashSet();
        Class                         next;
        Iterator iterator           = classesToPersist.iterator();
        while(iterator.hasNext()) {
            next = (Class)iterator.next();

            mOut.println("Generating " + next.getName() );

            mMapper.mapClass(next);
            if(doSetup && !mMappingTool.isClassTransient(next)) {
                setupClass(next);
            }

            Set dependencies = mMapper.getDependencies(false);
            toBeProcessed.addAll(dependencies);

        }

        return toBeProcessed;
    }

    private void setupClass(Class javaClass) throws Exception {
        CacheClassGenerator gen = (CacheClassGenerator)mMapper;
        // Interfaces get PersistentWrapper as the parent of their Java block, while other classes
        // pass null.
        String parent = (javaClass.isInterface())?"com.selberix.classes.PersistentWrapper":null;
        gen.setupJavaBlock(parent, javaClass);

        // Each class is saved right after its setup, before the next class in the round is mapped.
        gen.save();

    }

    /**
     * Takes either "-classpath <paths> <filters...>" or "<path> [filter]"; setting the system
     * property P.HIBERNATE selects Hibernate XML descriptors instead of annotations.
     */
    public static void main(String[] args) throws Exception {
        // open the connection
        String URL      = "jdbc:Cache://127.0.0.1:1972/USER";
        String USERNAME = "_SYSTEM";
        String PASSWORD = "SYS";

        Class.forName("com.selberix.jdbc.CacheDriver");

        Connection connection = DriverManager.getConnection (URL, USERNAME, PASSWORD);

        boolean doHibernate = System.getProperty("P.HIBERNATE") != null;

        DefaultConfiguratorForPath config;

        // Example: "-classpath a.jar:lib x y" on a ':' separator platform gives URLs for a.jar and
        // lib and the filters {x, y}.
        if(args[0].equals("-classpath")) {
            String[] rest = new String[args.length -2];
            System.arraycopy(args,2,rest,0,rest.length);
            String[] paths = args[1].split(File.pathSeparator);
            URL[] classpathEntries = new URL[paths.length];

            for(int i=0; i < paths.length; i++) {
                classpathEntries[i] = (new File(paths[i])).toURL();
            }
            config = DefaultConfiguratorForPath.getInstance(classpathEntries, rest);
        }
        else {
            // Here args[0] is a single path and args[1], when present, is the filter.
            config = args.length > 1?DefaultConfiguratorForPath.getInstance(args[0],args[1]):DefaultConfiguratorForPath.getInstance(args[0],null);
        }
        Persister                generator = new Persister(config,connection);
        // Turning merging off makes the generation phase delete old classes; the access type is
        // set on the configurator before persist() reads it.
        generator.setDoMerge(false);
        config.setDefaultAccessType(Java2DBMapping.ACCESS_TYPE_GETTERS);

        if(doHibernate) {
            generator.useHibernateXMLDescriptors();
        }
        else {
            generator.useAnnotations();
        }
        generator.ignoreNestedGenerics();
        generator.persist();
    }

}
