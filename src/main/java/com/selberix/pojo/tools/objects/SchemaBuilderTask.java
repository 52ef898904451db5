/*
 * Runs the schema builder from an Ant build. Ant hands the nested connection, classesToGenerate,
 * introspectionOptions and roundTripProjectionOptions elements and the merge attribute to the add
 * and set methods before it calls execute. execute checks that the first three exist and supplies
 * default round-trip options when none were given. It then copies every value into a Properties
 * object under the builder's keys and runs a new SchemaBuilder with it. A missing element or any
 * exception from the run fails the build.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.pojo.tools.objects.ant.ClassesToGenerate;
import com.selberix.pojo.tools.objects.ant.Connection;
import com.selberix.pojo.tools.objects.ant.IntrospectionOptions;
import com.selberix.pojo.tools.objects.ant.RoundTripProjectionOptions;
import com.selberix.pojo.tools.objects.gui.PersisterProperties;

import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class SchemaBuilderTask extends Task {
    /**
     * Null until Ant adds the matching nested element; execute rejects a null here for this field
     * and the next two.
     */
    private Connection connection;
    private ClassesToGenerate classesToGenerate;
    private IntrospectionOptions introspectionOptions;
    private RoundTripProjectionOptions roundTripProjectionOptions;
    /**
     * Set from the merge attribute; without that attribute the builder runs with merge "false".
     */
    private boolean merge = false;

    public SchemaBuilderTask() {
    }

    /**
     * Builds SchemaBuilder properties from the nested elements and runs the builder. A missing
     * required element or a failed run fails the Ant build.
     */
    public void execute() throws BuildException {
        System.out.println("Beginning class generation in ant task...");
        Properties props = new Properties();

        // validate all properties
        if (connection==null) {
            // The checks run in this order and stop at the first failure, so a build missing both
            // connection and classesToGenerate reports only the connection.
            throw new BuildException("fatal error no connection element");
        }
        if (classesToGenerate==null) {
            throw new BuildException("fatal error no classesToGenerate element");
        }
        if (introspectionOptions==null) {
            throw new BuildException("fatal error no introspectionOptions element");
        } 
        // roundtripprojectionoptions is NOT required
        if (roundTripProjectionOptions==null) {
            // The default is kept in the field, so later executions of this task reuse it instead
            // of creating another.
            roundTripProjectionOptions = new RoundTripProjectionOptions();
        }
        // Properties.setProperty rejects null values, so every getter read below must return a
        // non-null string.
        props.setProperty("com.selberix.schemabuilder.namespace", connection.getNamespace());
        props.setProperty("com.selberix.schemabuilder.classpath", classesToGenerate.getClasspath());
        props.setProperty("com.selberix.schemabuilder.host", connection.getHost());
        props.setProperty("com.selberix.schemabuilder.defaultaccesslevel", introspectionOptions.getDefaultAccessLevel());
        props.setProperty("user", connection.getUser());
        props.setProperty("com.selberix.schemabuilder.port", connection.getPort());
        props.setProperty("com.selberix.schemabuilder.metadata", introspectionOptions.getMetadata());
        props.setProperty("com.selberix.schemabuilder.logfile", connection.getLogfile());
        props.setProperty("com.selberix.schemabuilder.exclude", introspectionOptions.getExclude());
        props.setProperty("com.selberix.schemabuilder.defaultaccesstype", introspectionOptions.getDefaultAccessType());
        props.setProperty("com.selberix.schemabuilder.defaultjavaprojectionpackage", roundTripProjectionOptions.getDefaultJavaProjectionPackage());
        props.setProperty("com.selberix.schemabuilder.generationtype", roundTripProjectionOptions.getGenerationType());
        props.setProperty("com.selberix.schemabuilder.classes", classesToGenerate.getClasses());
        // Unlike the other settings, the credentials go under the bare keys user and password.
        props.setProperty("password", connection.getPassword());
        // Stored as "true" or "false".
        props.setProperty(PersisterProperties.IS_MERGE, new Boolean(merge).toString());
        // optional roundtrip property override
        props.setProperty("com.selberix.schemabuilder.projectiondir", roundTripProjectionOptions.getProjectionDir());

        // A builder of its own, so each execution in the same JVM runs with its own properties.
        SchemaBuilder sb = new SchemaBuilder(props);

        // The generation type reaches the builder twice: through the properties and as a direct
        // argument to run.
        try {
          // Failures are printed and rethrown as BuildException, so they fail the build.
          sb.run(sb.getDB(), null, roundTripProjectionOptions.getGenerationType(), System.out);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new BuildException(e);
        }
    }

    /**
     * A second nested element of the same kind replaces the first, so only the last one added is
     * used.
     */
    public void addConnection(Connection connection) {
        this.connection = connection;
    }

    public void addClassesToGenerate(ClassesToGenerate classesToGenerate) {
        this.classesToGenerate = classesToGenerate;
    }

    public void addIntrospectionOptions(IntrospectionOptions introspectionOptions) {
        this.introspectionOptions = introspectionOptions;
    }

    public void addRoundTripProjectionOptions(RoundTripProjectionOptions roundTripProjectionOptions) {
        this.roundTripProjectionOptions = roundTripProjectionOptions;
    }
    
    /**
     * Ant converts the attribute text to a boolean before calling this.
     */
    public void setMerge( boolean isMerge ) {
    	merge = isMerge;
    }
    
}
