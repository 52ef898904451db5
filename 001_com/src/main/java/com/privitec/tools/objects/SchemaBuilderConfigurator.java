/*
 * Wraps DefaultConfiguratorForPath with a settable source directory and a stricter class lookup.
 * An empty lookup result becomes a ClassNotFoundException, so callers never receive an empty
 * collection.
 */
package com.privitec.tools.objects;

import java.net.URL;
import java.util.Collection;

public class SchemaBuilderConfigurator extends DefaultConfiguratorForPath {

    /**
     * Neither constructor sets this; it stays null until setJavaSourceDir is called.
     */
    private String mProjectionDir;

    public SchemaBuilderConfigurator(String classPath, String projDir) {
        super(classPath, projDir);
    }

    public SchemaBuilderConfigurator(URL[] urls, String[] packages) {
        super(urls, packages);
    }

    public String getJavaSourceDir() {
        return mProjectionDir;
    }

    public void setJavaSourceDir(String projectionDir) {
        mProjectionDir = projectionDir;
    }

    public Collection getJavaClassesToPersist() throws ClassNotFoundException {
        Collection coll = super.getJavaClassesToPersist();
        if(coll.size()  == 0)
            throw new ClassNotFoundException("No classes to process");
        return coll;
    }

}
