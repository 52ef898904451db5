/*
 * Ant task that gathers nested connection, introspection and round-trip projection settings and
 * turns them into a Properties object keyed by PersisterProperties constants. It hands that object
 * to SchemaBuilder. Ant fills the fields through the add and set methods before calling execute.
 * execute builds the properties, converts the inherited classpath to URLs, collects the names of
 * the nested class entities and runs the persister. Errors from the run are printed rather than
 * rethrown, so the build does not fail on them.
 */
package com.privitec.tools.objects;

import com.privitec.ObjectManager;
import com.privitec.tools.SchemaBuilder;
import com.privitec.tools.objects.ant.Connection;
import com.privitec.tools.objects.ant.IntrospectionOptions;
import com.privitec.tools.objects.ant.NamedEntity;
import com.privitec.tools.objects.ant.RoundTripProjectionOptions;
import com.privitec.tools.objects.common.PersisterProperties;

import java.io.File;
import java.net.URL;
import java.util.Properties;

import org.apache.tools.ant.BuildException;

public class SchemaBuilderTask extends ClassIterationTask {

    /**
     * These are nested elements. execute requires connection and introspectionOptions, while
     * roundTripProjectionOptions is created with defaults if absent.
     */
    private Connection connection;
    private IntrospectionOptions introspectionOptions;
    private RoundTripProjectionOptions roundTripProjectionOptions;

    public void addConnection(Connection con) {
        connection = con;
    }

    public void addIntrospectionOptions(IntrospectionOptions opts) {
        introspectionOptions = opts;
    }

    public void addRoundTripProjectionOptions(RoundTripProjectionOptions opts) {
        roundTripProjectionOptions = opts;
    }

    /**
     * Set from the merge attribute; it is false by default and is forwarded to SchemaBuilder as
     * the string true or false.
     */
    private boolean merge = false;

    public void setMerge(boolean merge) {
        this.merge = merge;
    }

    protected void performOneAction(ObjectManager mgr, Class cls, Object clsII) throws Exception {
    }

    public void execute() throws BuildException {
        System.out.println("Beginning class generation in ant task...");
        Properties properties = new Properties();
        // A missing required element only prints a message and returns, so Ant treats the task as
        // successful.
        if(connection == null) {
            System.out.println("fatal error no connection element");
            return;
        }
        if(introspectionOptions == null) {
            System.out.println("fatal error no introspectionOptions element");
            return;
        }

        if (roundTripProjectionOptions == null) {
            roundTripProjectionOptions = new RoundTripProjectionOptions();
        }

        //set default namespace
        properties.setProperty(PersisterProperties.NAMESPACE, connection.getNamespace());

        URL[]  classPath = null;
        // Any classpath entry that cannot be turned into a URL aborts the build with a
        // BuildException.
        try {
            if (getClasspath() != null) {
                String[] paths = getClasspath().list();
                classPath = new URL[paths.length];
                for (int k=0; k<paths.length; k++) {
                    classPath[k] = new File(paths[k]).toURL();
                }
            }
        } catch (Exception e) {
            throw new BuildException(e);
        }

        // Joins the entries with the platform separator. For example, entries a.jar and lib give
        // a.jar:lib on Unix and a.jar;lib on Windows.
        String java_class_path = "";
        String[] list = (getClasspath() != null) ? getClasspath().list() : new String[0];
        String separator = "";
        for(int i = 0; i < list.length; ++i) {
            java_class_path += separator + list[i];
            separator = File.pathSeparator;
        }
        properties.setProperty(PersisterProperties.CLASSPATH, java_class_path);
        //set host
        properties.setProperty(PersisterProperties.HOST, connection.getHost());
        //set default access level
        properties.setProperty(PersisterProperties.DEFAULT_ACCESS_LEVEL, introspectionOptions.getDefaultAccessLevel());
        //set user
        properties.setProperty(PersisterProperties.USER, connection.getUser());
        //set port
        properties.setProperty(PersisterProperties.PORT, connection.getPort());
        //set metadata
        properties.setProperty(PersisterProperties.ORM_PROVIDER, introspectionOptions.getMetadata());
        properties.setProperty(PersisterProperties.LOGFILE, connection.getLogfile());
        //set exclude
        properties.setProperty(PersisterProperties.EXCLUDE, introspectionOptions.getExclude());
        //set default access type
        properties.setProperty(PersisterProperties.DEFAULT_ACCESS_TYPE, introspectionOptions.getDefaultAccessType());
        properties.setProperty(PersisterProperties.DEFAULT_JAVA_PROJECTION_PACKAGE, roundTripProjectionOptions.getDefaultJavaProjectionPackage());
        //set default generation type
        properties.setProperty(PersisterProperties.GENERATION_TYPE, roundTripProjectionOptions.getGenerationType());
            // Each entry of mClasses must be a NamedEntity, or the cast fails. Its name becomes
            // one element of the class list passed to run, in the same order.
            String[] classNames = new String[mClasses.size()];
            for (int i =0; i < mClasses.size(); i++) {
                NamedEntity namedEntity = (NamedEntity)mClasses.get(i);
                classNames[i] = namedEntity.getName();
            }
        

        
        //set default includes
        properties.setProperty(PersisterProperties.INCLUDE, "");
        //set password
        properties.setProperty(PersisterProperties.PASSWORD, connection.getPassword());
        //to distinguish if we want to run the SchemaBuilder in merge mode.
        properties.setProperty(PersisterProperties.IS_MERGE, new Boolean(merge).toString());
        //set projection directory
        properties.setProperty(PersisterProperties.PROJECTION_DIRECTORY, roundTripProjectionOptions.getProjectionDir());
        // The persister is configured from the properties alone; the URL classpath and class names
        // reach it only through run.
        SchemaBuilder persister = SchemaBuilder.getRunPersister(properties);
        
        try {
            // Runs against the persister's own database, with output going to standard output.
            persister.run(persister.getDB(), null, roundTripProjectionOptions.getGenerationType(),
                  System.out, classPath, classNames);
        } catch (Exception e) {
           e.printStackTrace(); 
        }
        
        
    }

}
