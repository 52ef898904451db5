/*
 * Loads each nested class by name through one class loader and passes it to subclass hooks that
 * share a single ObjectManager. execute builds the connection URL, opens the manager in "full"
 * mode, chooses a loader and walks mClasses in list order. The manager, and any loader created
 * here, are closed whether the run succeeds or fails. Every failure reaches Ant as a
 * BuildException.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.pojo.ApplicationContext;
import com.selberix.pojo.ObjectManager;
import com.selberix.pojo.tools.objects.ant.Connection;
import com.selberix.pojo.tools.objects.ant.NamedEntity;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

/**
 * Ant task base that opens one ObjectManager and passes each nested class element to
 * performOneAction in declaration order, then calls postAction once.
 */
abstract public class ClassIterationTask extends Task {
    ///////////////////////////////////////////////////////////////////////////////////////////
    //       Public Methods
    //////////////////////////////////////////////////////////////////////////////////////////
    public void execute() throws BuildException {
        String url = "jdbc:Cache://" + mConnection.getHost() + ":" + mConnection.getPort() + "/" + mConnection.getNamespace();

        ObjectManager manager = null;
        URLClassLoader pathLoader = null;
        try {
            manager = ApplicationContext.createObjectManager(url,
                                                                           mConnection.getUser(),
                                                                           mConnection.getPassword(),
                                                                           "full");
            ClassLoader loader = null;
            // With a class path, each entry becomes a file URL in a new loader; without one, the
            // thread's context loader is used.
            if (mPath != null) {
                String[] paths = mPath.list();
                URL[] urls = new URL[paths.length];
                for (int i = 0; i < paths.length; i++) {
                    urls[i] = new File(paths[i]).toURL();
                }
                loader = pathLoader = new URLClassLoader(urls);
            } else {
                loader = Thread.currentThread().getContextClassLoader();
            }

            for( Iterator it = mClasses.iterator(); it.hasNext();){
                NamedEntity entity = (NamedEntity)it.next();
                // Passing false loads the class without running its static initializers.
                Class cls = Class.forName(entity.getName(), false, loader);
                performOneAction(manager, cls, entity);
            }
            postAction(manager);
        } catch (Exception e) {
            // Any failure, including a missing class, stops the remaining classes and skips
            // postAction.
            throw new BuildException(e);
        } finally {
            // The manager's connection and the class path's loader are released on success and
            // on failure.
            try {
                if (manager != null) manager.close();
                // Only a loader created by this method is closed; the context loader is left
                // alone. An exception while closing replaces any BuildException already thrown.
                if (pathLoader != null) pathLoader.close();
            } catch (Exception e) {
                throw new BuildException(e);
            }
        }
    }
    
    /**
     * Acts on one class, given with its nested element; by default hands the class to
     * perfromOneAction.
     */
    protected void performOneAction(ObjectManager pManager, Class pClass, Object pEntity) throws Exception {
        perfromOneAction(pManager, pClass);
    }

    /**
     * Does nothing, so a subclass overrides this or performOneAction.
     */
    protected void perfromOneAction(ObjectManager pManager, Class pClass)throws Exception {
    }

    /**
     * Runs after the last class.
     */
    protected void postAction(ObjectManager pManager) throws Exception {
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //       Connection Accessors
    //////////////////////////////////////////////////////////////////////////////////////////
    public void addConnection(Connection pConnection) {
        mConnection = pConnection;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //       Class Accessors
    //////////////////////////////////////////////////////////////////////////////////////////
    public NamedEntity createClass() {
        // Ant calls this once per nested class element, and the list keeps them in that order for
        // execute.
        NamedEntity clazz = new NamedEntity();
        mClasses.add(clazz);
        return clazz;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //       Path Accessors
    //////////////////////////////////////////////////////////////////////////////////////////
    public Path getClasspath() {
        return mPath;
    }

    public void setClasspath(Path pPath) {
        mPath = pPath;
    }

    public void addClasspath(Path pPath) {
        // The first path given becomes mPath itself, and later paths are added into that same
        // object.
        if (mPath == null)
            mPath = pPath;
        else
            mPath.add(pPath);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //       Protected Data
    //////////////////////////////////////////////////////////////////////////////////////////
    protected ArrayList mClasses = new ArrayList();
    /**
     * Null means execute falls back to the context class loader.
     */
    private Path mPath;
    private Connection mConnection;
}
