/*
 * Stand-in for the client library's Database implementation (the library cannot be had): a
 * session over one connection to a namespace of the stand-in server, with the namespace's class
 * dictionary (ClassDictionary). Open sessions are remembered weakly for StateDump.
 */
package com.selberix.cache;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.selberix.objects.Database;

public class SysDatabase implements Database {

    private static final Map<SysDatabase, Boolean> sOpen = Collections.synchronizedMap(new WeakHashMap<SysDatabase, Boolean>());

    private Connection mConnection;
    private ClassDictionary mDictionary;
    private PrintStream mConsole = System.out;
    private ClassLoader mClassLoader;

    public SysDatabase(Connection pConnection) throws SQLException {
        mConnection = pConnection;
        mDictionary = new ClassDictionary(pConnection);
        sOpen.put(this, Boolean.TRUE);
    }

    /**
     * The open sessions of this JVM.
     */
    public static List<SysDatabase> openDatabases() {
        synchronized (sOpen) {
            return new ArrayList<SysDatabase>(sOpen.keySet());
        }
    }

    public Connection getConnection() {
        return mConnection;
    }

    /**
     * The class dictionary of the namespace.
     */
    public ClassDictionary getDictionary() {
        return mDictionary;
    }

    public PrintStream getConsoleOutput() {
        return mConsole;
    }

    public void setConsoleOutput(PrintStream pOut) {
        mConsole = pOut;
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    /**
     * The loader of the Java classes that this session maps.
     */
    public void setClassLoader(ClassLoader pLoader) {
        mClassLoader = pLoader;
    }

    public DatabaseUtilities utilities() {
        return new DatabaseUtilities(this);
    }
}
