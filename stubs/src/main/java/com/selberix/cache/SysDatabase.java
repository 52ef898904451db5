/*
 * Stand-in for the client library's Database implementation (the library cannot be had): a
 * session over one connection to a namespace of the stand-in server, with the namespace's class
 * dictionary (ClassDictionary), its classes (CacheClassIntrospector), the objects it has open, by
 * their Oid, and its transaction level. A light session serves plain Java objects only; the
 * stand-in does the same on both. Open sessions are remembered weakly for StateDump.
 */
package com.selberix.cache;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.selberix.cache.metadata.CacheClassIntrospector;
import com.selberix.classes.Persistent;
import com.selberix.objects.CacheException;
import com.selberix.objects.CacheServerException;
import com.selberix.objects.Database;
import com.selberix.objects.Oid;
import com.selberix.pojo.runtime.DetachedObjectsManager;

public class SysDatabase implements Database {

    private static final Map<SysDatabase, Boolean> sOpen = Collections.synchronizedMap(new WeakHashMap<SysDatabase, Boolean>());

    private Connection mConnection;
    private ClassDictionary mDictionary;
    private PrintStream mConsole = System.out;
    private ClassLoader mClassLoader;
    private boolean mLight;
    private boolean mOwnsConnection;
    private boolean mClosed;
    private int mLevel;
    private int mNextOref = 1;
    private Map<String, CacheClassIntrospector> mClasses = new HashMap<String, CacheClassIntrospector>();
    private Map<Oid, Persistent> mObjects = new HashMap<Oid, Persistent>();
    private DetachedObjectsManager mManager;

    public SysDatabase(Connection pConnection) throws SQLException {
        this(pConnection, false, false);
    }

    /**
     * A session over pConnection, light or full, that closes the connection when it closes if
     * pOwnsConnection is set.
     */
    public SysDatabase(Connection pConnection, boolean pLight, boolean pOwnsConnection) throws SQLException {
        mConnection = pConnection;
        mDictionary = new ClassDictionary(pConnection);
        mLight = pLight;
        mOwnsConnection = pOwnsConnection;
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

    /**
     * The session's registry of plain Java objects and their server objects, made on first use.
     */
    public synchronized DetachedObjectsManager getDetachedObjectsManager() {
        if (mManager == null)
            mManager = DetachedObjectsManager.createDetachedObjectsManager(this);
        return mManager;
    }

    public boolean isLightConnection() {
        return mLight;
    }

    public boolean isLowLevelConnectionClosed() throws SQLException {
        return mClosed || mConnection.isClosed();
    }

    public void close() throws SQLException {
        mClosed = true;
        closeAllObjects();
        if (mOwnsConnection)
            mConnection.close();
    }

    public Statement createStatement() throws SQLException {
        return mConnection.createStatement();
    }

    /**
     * Objects are written when they are saved, so nothing waits.
     */
    public void flush() {
    }

    // ---- classes and objects

    public synchronized CacheClassIntrospector getCacheClass(String pName) throws CacheException {
        CacheClassIntrospector result = mClasses.get(pName);
        if (result == null) {
            result = new CacheClassIntrospector(this, pName, true);
            mClasses.put(pName, result);
        }
        return result;
    }

    /**
     * Forgets the classes read so far, after their definitions changed.
     */
    public synchronized void forgetClasses() {
        mClasses.clear();
    }

    /**
     * The version of the form of the serialized class metadata (CacheClassIntrospector.serialize).
     */
    public int getReflectionVersion() {
        return CacheClassIntrospector.SERIAL_VERSION;
    }

    public synchronized int nextOref() {
        return mNextOref++;
    }

    public Persistent openObject(Oid pOid) throws CacheException {
        return (Persistent) getCacheClass(pOid.getClassName()).openObject(pOid.getId());
    }

    /**
     * The open object of id pOid, or null.
     */
    public synchronized Persistent findOpen(Oid pOid) {
        return mObjects.get(pOid);
    }

    /**
     * Keeps pObject, stored, among the open objects.
     */
    public synchronized void opened(Persistent pObject) throws CacheException {
        mObjects.put(pObject.getOid(), pObject);
    }

    public synchronized void closed(Oid pOid) {
        mObjects.remove(pOid);
    }

    /**
     * Closes the open objects of class pClassName.
     */
    public synchronized void closeClass(String pClassName) {
        for (Iterator<Oid> it = mObjects.keySet().iterator(); it.hasNext();)
            if (it.next().getClassName().equals(pClassName))
                it.remove();
    }

    public synchronized void closeObject(Object pZRef) {
        for (Iterator<Persistent> it = mObjects.values().iterator(); it.hasNext();)
            if (pZRef.equals(it.next().getZRef()))
                it.remove();
    }

    public synchronized void closeAllObjects() {
        mObjects.clear();
    }

    public Iterator openByQuery(String pClassName, String pWhere, Object[] pArgs) throws CacheException {
        CacheClassIntrospector cls = getCacheClass(pClassName);
        List<Persistent> objects = new ArrayList<Persistent>();
        for (Iterator<Long> it = cls.rows(pWhere, pArgs).iterator(); it.hasNext();)
            objects.add(cls.openRow(it.next()));
        return objects.iterator();
    }

    /**
     * The first column's table names the class.
     */
    public Iterator openByQuery(String pSql, Object[] pArgs) throws CacheException {
        List<Persistent> objects = new ArrayList<Persistent>();
        try {
            PreparedStatement ps = mConnection.prepareStatement(pSql);
            try {
                for (int i = 0; pArgs != null && i < pArgs.length; i++)
                    ps.setObject(i + 1, pArgs[i]);
                ResultSet rs = ps.executeQuery();
                ResultSetMetaData md = rs.getMetaData();
                String name = mDictionary.classForTable(md.getSchemaName(1), md.getTableName(1));
                if (name == null)
                    throw new CacheException("The first column of " + pSql + " is no column of a class's table");
                CacheClassIntrospector cls = getCacheClass(name);
                while (rs.next())
                    objects.add(cls.openRow(Long.valueOf(rs.getLong(1))));
            } finally {
                ps.close();
            }
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
        return objects.iterator();
    }

    // ---- transactions

    public void transactionStart() throws CacheException {
        try {
            mConnection.setAutoCommit(false);
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
        mLevel++;
    }

    /**
     * Commits when the outermost level ends.
     */
    public void transactionCommit() throws CacheException {
        if (mLevel == 0)
            throw new CacheException("No transaction to commit");
        try {
            if (--mLevel == 0) {
                mConnection.commit();
                mConnection.setAutoCommit(true);
            }
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
    }

    /**
     * Rolls back every level.
     */
    public void transactionRollback() throws CacheException {
        if (mLevel == 0)
            throw new CacheException("No transaction to roll back");
        mLevel = 0;
        try {
            mConnection.rollback();
            mConnection.setAutoCommit(true);
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
    }

    public int transactionLevel() {
        return mLevel;
    }

    // ---- the registered objects (CacheObject) of the server's own classes (ServerClass), by oref

    private Map<Integer, CacheObject> mCacheObjects = new HashMap<Integer, CacheObject>();

    /**
     * Keeps pObject among the session's registered objects; returns its oref.
     */
    synchronized int register(CacheObject pObject) {
        int oref = nextOref();
        mCacheObjects.put(Integer.valueOf(oref), pObject);
        return oref;
    }

    public synchronized CacheObject cacheObject(int pOref) throws CacheException {
        CacheObject object = mCacheObjects.get(Integer.valueOf(pOref));
        if (object == null)
            throw new CacheException("No object has oref " + pOref);
        return object;
    }

    /**
     * A new object of class pClassName.
     */
    public CacheObject newCacheObject(String pClassName) throws CacheException {
        return ServerClass.forName(pClassName).newObject(this);
    }

    /**
     * The object of oref pOref, which must be of class pClassName.
     */
    public CacheObject newCacheObject(String pClassName, String pOref) throws CacheException {
        CacheObject object = cacheObject(Integer.parseInt(pOref));
        if (!object.getCacheClass().getName().equals(ServerClass.forName(pClassName).getName()))
            throw new CacheException("Object " + pOref + " is of class " + object.getCacheClass().getName() + ", not " + pClassName);
        return object;
    }

    /**
     * Runs class method pMethod of class pClassName with pArgs; pResultType is not used.
     */
    public Dataholder runClassMethod(String pClassName, String pMethod, Dataholder[] pArgs, int pResultType) throws CacheException {
        return ServerClass.forName(pClassName).runClassMethod(pMethod, pArgs);
    }

    /**
     * A failed status, "0" and the error's message, becomes a CacheServerException.
     */
    public void parseStatus(Dataholder pStatus) throws CacheException {
        String status = pStatus.getString();
        if (status.startsWith("0"))
            throw new CacheServerException(status.substring(1).trim());
    }
}
