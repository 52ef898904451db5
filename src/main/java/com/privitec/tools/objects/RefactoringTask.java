package com.privitec.tools.objects;

import com.selberix.objects.CacheDatabase;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.selberix.pojo.tools.objects.ant.Connection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This is a base ant task class for all Jalapeno refactoring tasks.
 * It provides all necessary services like connection and
 * exception handling.
 * <p>
 * <strong>Usage:</strong>
 * <pre>
 * &lt;target name=&quot;test&quot;&gt;
 *   &lt;...&gt;
 *     &lt;connection
 *             host=&quot;${cache.host}&quot;
 *             port=&quot;${cache.port}&quot;
 *             namespace=&quot;${cache.namespace}&quot;
 *             user=&quot;${cache.user}&quot;
 *             password=&quot;${cache.password}&quot;
 *     /&gt;
 *   &lt;...&gt;
 * &lt;/target&gt;
 * </pre>
 * <p>
 * <strong>Parameters:</strong>
 * <blockquote>
 * <table cols=3 border>
 * <TR><TD><B>Attribute</B></td>
 *     <TD><B>Description</B></td>
 * </tr>
 * <TR><TD>Connection</td>
 *     <TD>A connection to the server where the refactoring is performed.</td>
 * </tr>
 * <TR><TD>host</td>
 *     <TD>host name of the server being connect to.</td>
 * </tr>
 * <TR><TD>port</td>
 *     <TD>network port over which we're connecting.</td>
 * </tr>
 * <TR><TD>namespace</td>
 *     <TD>target namespace on the server being connect to</td>
 * </tr>
 * <TR><TD>user</td>
 *     <TD>user account on namespace to connect to</td>
 * </tr>
 * <TR><TD>password</td>
 *     <TD>password to authenticate user</td>
 * </tr>
 * </table>
 *
*/
public abstract class RefactoringTask extends Task {
    /**
     * Set through the nested connection element; getDatabase() needs it present.
     */
    protected Connection mConnection;
    protected String mClassName;


    public void addConnection(Connection conn) {
        this.mConnection = conn;
    }

    public String getClassname() {
        return mClassName;
    }

    public void setClassname(String className) {
        this.mClassName= className;
    }

    protected Database getDatabase() throws BuildException {
        String url = "jdbc:Cache://" + mConnection.getHost() + ":" +
                        mConnection.getPort() + "/" +
                        mConnection.getNamespace();
        try {
            return CacheDatabase.getDatabase(url, mConnection.getUser(), mConnection.getPassword());
        }
        catch(CacheException ex) {
            ex.printFullTrace(System.err);
            throw new BuildException("Failed to connect to the database at " + url + " as " + mConnection.getUser() + ": " + ex.getMessage());
        }

    }

    /**
     * Order matters: start a transaction, run the refactoring and compile inside it, roll back on
     * any failure, commit, then rebuild indices. A rebuild failure comes after the commit and does
     * not undo it.
     */
    public void execute() throws BuildException {
        checkAttributes();
        Database db = getDatabase();
        String classesToCompile;
        try {
            db.transactionStart();
            classesToCompile = null;
        }
        catch(CacheException ex) {
            ex.printFullTrace(System.err);
            throw new BuildException("Error starting transaction: " + ex.getMessage(), ex);
        }
        try {
            classesToCompile = execute(db);
            db.utilities().compileCacheClass(classesToCompile,
                                             "+db");
        }
        catch (Throwable ex) {
            try {
                db.transactionRollback();
            }
            catch(CacheException ex2) {
                ex2.printFullTrace(System.err);
                throw new BuildException("Error rolling back transaction: " + ex2.getMessage(), ex2);
            }
            // BuildException, Error and RuntimeException are rethrown unchanged; CacheException
            // and other checked exceptions are wrapped. A failed rollback replaces the original
            // exception.
            if (ex instanceof BuildException) {
                throw (BuildException)ex;
            }
            else if (ex instanceof Error) {
                throw (Error)ex;
            }
            else if (ex instanceof RuntimeException) {
                throw (RuntimeException)ex;
            }
            else if (ex instanceof CacheException) {
                ((CacheException)ex).printFullTrace(System.err);
                // classesToCompile is still null here when execute(db) itself threw.
                throw new BuildException("Error compiling classes: " + classesToCompile, ex);
            }

            throw new BuildException(ex);
        }
        try {
            db.transactionCommit();
        }
        catch(CacheException ex) {
            ex.printFullTrace(System.err);
            throw new BuildException("Error committing transaction: " + ex.getMessage(), ex);
        }

        try {
            db.utilities().rebuildIndices(classesToCompile);
        }
        catch(CacheException ex) {
            ex.printFullTrace(System.err);
            throw new BuildException("Error rebuilding indices: " + ex.getMessage(), ex);
        }
    }

    /**
     * Returns the class names to compile and later rebuild indices for.
     */
    protected abstract String execute(Database db);

    /**
     * Subclasses add their own required attributes on top of classname and the connection.
     */
    protected void checkAttributes() throws BuildException {
        if (mClassName == null) {
            throw new BuildException("Missing required attribute: classname");
        }
        if (mConnection == null) {
            throw new BuildException("Missing required element: connection");
        }

    }

   
}
