/*
 * Stand-in for the client library's Database (the library cannot be had): an open session with a
 * namespace of the stand-in server. SysDatabase is the one implementation.
 */
package com.selberix.objects;

import java.io.PrintStream;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

import com.selberix.cache.DatabaseUtilities;
import com.selberix.cache.Dataholder;
import com.selberix.objects.reflect.CacheClass;

public interface Database {

    /**
     * Where the server's output, such as the compiler's, is printed.
     */
    public void setConsoleOutput(PrintStream pOut);

    /**
     * Compiling and generating classes of the namespace.
     */
    public DatabaseUtilities utilities();

    /**
     * The loader of the Java classes of the plain Java objects.
     */
    public void setClassLoader(ClassLoader pLoader);

    public CacheClass getCacheClass(String pName) throws CacheException;

    /**
     * The objects of class pClassName that match the SQL condition pWhere with pArgs.
     */
    public Iterator openByQuery(String pClassName, String pWhere, Object[] pArgs) throws CacheException;

    /**
     * The objects whose row IDs the first column of the SQL query pSql with pArgs holds.
     */
    public Iterator openByQuery(String pSql, Object[] pArgs) throws CacheException;

    public void transactionStart() throws CacheException;

    public void transactionCommit() throws CacheException;

    public void transactionRollback() throws CacheException;

    public int transactionLevel();

    /**
     * Whether the session serves plain Java objects only.
     */
    public boolean isLightConnection();

    public boolean isLowLevelConnectionClosed() throws SQLException;

    /**
     * A statement on the session's connection.
     */
    public Statement createStatement() throws SQLException;

    /**
     * Writes what waits to be written.
     */
    public void flush();

    /**
     * Closes the object whose reference (Persistent.getZRef) is pZRef.
     */
    public void closeObject(Object pZRef);

    public void closeAllObjects();

    /**
     * Closes the session, and the connection when the session opened it.
     */
    public void close() throws SQLException;

    /**
     * Runs class method pMethod of class pClassName with pArgs.
     */
    public Dataholder runClassMethod(String pClassName, String pMethod, Dataholder[] pArgs, int pResultType) throws CacheException;

    /**
     * Throws the error of pStatus when it is a failed status.
     */
    public void parseStatus(Dataholder pStatus) throws CacheException;
}
