/*
 * Implements the POJO ObjectManager over a Database connection opened in light or full mode.
 * Operations resolve the POJO's class to its server class and then work through proxies kept by
 * the database's detached-objects manager: attachInternal finds or creates a Persistent proxy and
 * copies the POJO into it, and save, insert and update save that proxy and copy its state back. A
 * full database is built lazily over a light connection for XML and populate work, and close
 * releases both. Close leaves the database field null, so no other method may be called
 * afterwards.
 */
package com.selberix.pojo.runtime;

import com.selberix.cache.SysDatabase;
import com.selberix.cache.jdbcutil.JDBCAdapter;
import com.selberix.classes.CacheRootObject;
import com.selberix.classes.ObjectHandle;
import com.selberix.classes.Persistent;
import com.selberix.objects.CacheDatabase;
import com.selberix.objects.CacheException;
import com.selberix.objects.CacheServerException;
import com.selberix.objects.CandidateKey;
import com.selberix.objects.Database;
import com.selberix.objects.Oid;
import com.selberix.objects.POJOIterator;
import com.selberix.objects.reflect.CacheClass;
import com.selberix.pojo.ExtentManager;
import com.selberix.pojo.ObjectManager;
import com.selberix.pojo.Settings;
import com.selberix.pojo.Utilities;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

public class CacheObjectManager implements ObjectManager {

    /**
     * The working connection; it is null once close has run, which is what isOpen checks.
     */
    private Database mDB;
    /**
     * Only read in this class and never reassigned, so every detach and POJOIterator that uses it
     * receives true.
     */
    private boolean mAllowProxy = true;
    /**
     * Set only when a caller hands over ownership of the JDBC connection; close closes it last.
     */
    private Connection mConnectionToClose;
    private CachePOJOExtentManager mExtentManager;
    private CachePOJOUtilities mUtilities;
    private PopulateUtils mPopulateUtils;
    /**
     * Either the same object as mDB or a separate full database built over mDB's JDBC connection;
     * close and setClassLoader act on it separately only when it differs.
     */
    private Database mFullDB;
    private Settings mSettings;

    /**
     * This form always opens a light connection.
     */
    public CacheObjectManager(String host, String user, String password,
                              Settings settings) throws CacheException {
        mDB = CacheDatabase.getLightDatabase(host, user, password);
        setUp(settings);
    }

    public CacheObjectManager(String host, String user, String password,
                              String connectionMode) throws CacheException {
        // Mode matching ignores case: null falls through to light, and any other unknown word is
        // rejected before a connection is opened.
        if ("full".equalsIgnoreCase(connectionMode)) {
            mDB = CacheDatabase.getDatabase(host, user, password);
        } else if (connectionMode != null && !"light".equalsIgnoreCase(connectionMode)) {
            throw new IllegalArgumentException("Unknown connection mode: " + connectionMode);
        } else {
            mDB = CacheDatabase.getLightDatabase(host, user, password);
        }
        // This form takes no settings, so setUp builds the defaults.
        setUp(null);
    }

    public CacheObjectManager(Connection conn,
                              Settings settings) throws CacheException {
        // A null mode means a light connection, and the caller keeps ownership of conn.
        this(conn, null, false, settings);
    }

    public CacheObjectManager(Connection conn,
                              String connectionMode, boolean closeConnection,
                              Settings settings) throws CacheException {
        if ("full".equalsIgnoreCase(connectionMode)) {
            mDB = CacheDatabase.getDatabase(conn);
        } else if (connectionMode != null && !"light".equalsIgnoreCase(connectionMode)) {
            throw new IllegalArgumentException("Unknown connection mode: " + connectionMode);
        } else {
            mDB = CacheDatabase.getLightDatabase(conn);
        }
        // Only when asked does this manager take over conn; close then closes it after the
        // database.
        if (closeConnection) {
            closeConnectionOnClose(conn);
        }
        setUp(settings);
    }

    /**
     * Settings are always wrapped in an InstanceSettings bound to this manager, and the caller's
     * settings are passed along when given.
     */
    private void setUp(Settings settings) {
        if (settings == null) {
            mSettings = new InstanceSettings(this);
        } else {
            mSettings = new InstanceSettings(this,settings);
        }
    }

    /**
     * Returns true only when the JDBC adapter finds a server connection behind conn; a
     * CacheServerException from that lookup counts as no.
     */
    public static boolean accepts(Connection conn) {
        try {
            if (JDBCAdapter.getCacheConnection(conn) != null)
                return true;
        } catch (CacheServerException e) {
            // will return false;
        }
        return false;
    }

    /**
     * Nesting is refused: a second start while the level is above zero throws instead of raising
     * the level.
     */
    public void startTransaction() throws CacheException {
        if (isInTransaction()) {
            throw new CacheException("Already in transaction.");
        }
        mDB.transactionStart();
    }

    /**
     * Commit and rollback both require an open transaction, judged by a transaction level above
     * zero.
     */
    public void commit() throws CacheException {
        if (isInTransaction()) {
            mDB.transactionCommit();
        } else {
            throw new CacheException("Not in transaction.");
        }
    }

    public void rollback() throws CacheException {
        if (isInTransaction()) {
            mDB.transactionRollback();
        } else {
            throw new CacheException("Not in transaction.");
        }
    }

    public boolean isInTransaction() throws CacheException {
        return mDB.transactionLevel() > 0;
    }

    /**
     * Handle types and interfaces get the live server object; plain POJO classes get a detached
     * copy built with proxies allowed.
     */
    public Object openById(Class pojoClass, Object id) throws Exception {
        CacheClass clz = findImplementation(pojoClass);
        CacheRootObject obj = (CacheRootObject) clz.openObject(PojoOperations.toId(id));

        if (ObjectHandle.class.isAssignableFrom(pojoClass) ||
                pojoClass.isInterface()) {
            return obj;
        }
        return obj.detach(mAllowProxy);
    }

    public Object openByPrimaryKey(Class pojoClass, Object primaryKey)
            throws Exception {
        CacheClass clz = findImplementation(pojoClass);
        CandidateKey key;
        if (primaryKey instanceof CandidateKey) {
            key = (CandidateKey) primaryKey;
        } else {
            // An array key is joined with commas and then parsed as a string. For example
            // {"Smith", 42} becomes "Smith,42", which has no colon and so fills the best candidate
            // key. The array needs at least one element.
            if (primaryKey.getClass().isArray()) {
                int length = Array.getLength(primaryKey);
                String keyString = Array.get(primaryKey, 0).toString();
                for (int i = 1; i < length; i++) {
                    keyString += "," + Array.get(primaryKey, i).toString();
                } // for
                key = parseKeyString(clz, keyString);
            } else {
                String keyString = primaryKey.toString();
                key = parseKeyString(clz, keyString);
            } // else
        } // else
        CacheRootObject obj = (CacheRootObject) clz.openByKey(key);

        if (ObjectHandle.class.isAssignableFrom(pojoClass) ||
                pojoClass.isInterface()) {
            return obj;
        }
        return obj.detach(mAllowProxy);
    }

    /**
     * Runs the query against the server class resolved for pojoClass; handle and interface callers
     * get the raw iterator, others get one that detaches each object.
     */
    public Iterator openByQuery(Class pojoClass, String query, Object[] args)
            throws Exception {
        CacheClass clz = findImplementation(pojoClass);
        Iterator objects = mDB.openByQuery(clz.getName(), query, args);

        if (ObjectHandle.class.isAssignableFrom(pojoClass) ||
                pojoClass.isInterface()) {
            return objects;
        }
        return new POJOIterator(objects, mAllowProxy);
    }

    /**
     * With no class given, results are always wrapped for detaching.
     */
    public Iterator openByQuery(String query, Object[] args) throws Exception {
        Iterator objects = mDB.openByQuery(query, args);
        return new POJOIterator(objects, mAllowProxy);
    }

    /**
     * When raw is true, the database's own iterator is returned without detaching.
     */
    public Iterator openByQuery(String query, Object[] args, boolean raw) throws Exception {
        Iterator objects = mDB.openByQuery(query, args);
        Iterator ret = objects;
        if (!raw) {
            ret = new POJOIterator(objects, mAllowProxy);
        }
        return ret;
    }

    protected void closeConnectionOnClose(Connection conn) {
        mConnectionToClose = conn;
    }

    /**
     * The separate full database is closed first, then every open object and the working
     * connection, and only then the external JDBC connection the database was built on.
     */
    public void close() throws Exception {
        // Close full db connection
        if (mFullDB != null && mFullDB != mDB) {
            mFullDB.close();
            mFullDB = null;
        }

        // Close POJO and light connection
        mDB.closeAllObjects();
        mDB.close();
        // Nulling the field makes isOpen report false.
        mDB = null;
        if (mConnectionToClose != null) {
            mConnectionToClose.close();
        }
    }

    public boolean isOpen() throws Exception {
        if (mDB == null) {
            return false;
        } else {
            return !mDB.isLowLevelConnectionClosed();
        }
    }

    /**
     * Created on the first call and reused afterwards; utilities works the same way.
     */
    public ExtentManager extentManager() {
        if (mExtentManager == null) {
            mExtentManager = new CachePOJOExtentManager(this);
        }
        return mExtentManager;
    }

    public Utilities utilities() {
        if (mUtilities == null) {
            mUtilities = new CachePOJOUtilities(this);
        }
        return mUtilities;
    }

    public void removeFromDatabase(Class clz, Serializable id) throws Exception {
        CacheClass clazz = findImplementation(clz);
        clazz.deleteObject(PojoOperations.toId(id));
    }

    public Serializable getId(Object pojo) throws Exception {
        // A null POJO has no id. Otherwise its proxy is looked up in memory.
        if (pojo == null) return null;
        // With inMemoryOnly true, only proxies already in memory count; otherwise the id is
        // computed by PojoOperations from the POJO and its server class.
        Persistent obj = findProxy(pojo, true);
        if (obj != null) {
            return obj.getId();
        } else {
            return PojoOperations.getPojoId(pojo, findImplementation(pojo.getClass()));
        }
    }

    /**
     * Persistent objects report their best candidate key and handles give null; a plain POJO uses
     * its proxy's key when one is in memory.
     */
    public Object getPrimaryKey(Object pojo) throws Exception {
        if (pojo instanceof Persistent) {
            return ((Persistent) pojo).getBestCandidateKey();
        } else if (pojo instanceof ObjectHandle) {
            // XXX: Don't know how to reconstruct primary key for handle
            return null;
        } else {
            Persistent obj = findProxy(pojo, true);
            if (obj != null) {
                return obj.getBestCandidateKey();
            } else {
                // No proxy known for this object; derive the key from the pojo itself
                return manager().findPojoPrimaryKey(pojo, null);
            }
        }
    }

    /**
     * A Persistent is saved as it is, and deep is not used. A plain POJO is copied into its proxy
     * (found or newly created), saved, and the saved state is copied back so the POJO matches the
     * server.
     */
    public Serializable save(Object pojo, boolean deep) throws Exception {
        if (pojo instanceof Persistent) {
            Persistent obj = (Persistent) pojo;
            obj.save();
            return obj.getId();
        } else {
            Persistent obj = attachInternal(pojo, deep);
            obj.save(deep);

            // Update pojo
            obj.copyTo(pojo, new HashMap(), deep);

            return obj.getId();
        }
    }

    /**
     * Unlike save, this always creates a new server object without looking up a proxy, and it
     * rejects objects that are already Persistent.
     */
    public Serializable insert(Object pojo, boolean deep) throws Exception {
        if (pojo instanceof Persistent) {
            throw new IllegalArgumentException("Object " + pojo + " already exists in the database.");
        } else {
            CacheClass clz = findImplementation(pojo.getClass());
            Persistent obj = (Persistent) clz.newInstance((String) null);

            // make sure it's saved
            obj.attach(pojo, deep);
            obj.save(deep);

            // Update pojo
            obj.copyTo(pojo, new HashMap(), deep);

            return obj.getId();
        }
    }

    public void update(Object pojo, boolean deep) throws Exception {
        if (pojo instanceof Persistent) {
            Persistent obj = (Persistent) pojo;
            obj.save();
        } else {
            // This lookup is not limited to memory; when it finds no proxy, the POJO counts as not
            // stored and IllegalArgumentException follows.
            Persistent obj = findProxy(pojo, false);
            if (obj != null) {
                obj.attach(pojo, deep);
                obj.save(deep);

                // Update pojo
                obj.copyTo(pojo, new HashMap(), deep);
            } else {
                throw new IllegalArgumentException("Object " + pojo + " is not found in the database.");
            }
        }
    }

    public void purgeFromMemory(Object pojo) throws Exception {
        manager().purge(pojo);
    }

    /**
     * The detached-object manager is cleared before all server objects are closed.
     */
    public void purgeEverything() throws Exception {
        manager().clear();
        mDB.closeAllObjects();
    }

    public void attach(Object pojo) throws Exception {
        attach(pojo, false);
    }

    public Serializable attach(Object pojo, boolean deep) throws Exception {
        Persistent obj = attachInternal(pojo, deep);
        return obj.getId();
    }

    public void refresh(Object pojo) throws Exception {
        Persistent proxy = findProxy(pojo, false);
        if (proxy == null) {
            throw new IllegalArgumentException("Object " + pojo + " is not found in the database.");
        }
        // On a light connection the oid and reference are read first, then the POJO's proxy is
        // purged, the server object is closed and a fresh one is opened by oid. A full connection
        // reloads the proxy in place, and either way the new state is copied into the POJO.
        if (mDB.isLightConnection()) {
            Oid oid = proxy.getOid();
            Object zref = proxy.getZRef();
            purgeFromMemory(pojo);
            mDB.closeObject(zref);
            proxy = (Persistent) Persistent._open(mDB, oid);
        } else {
            proxy._reload();
        }
        proxy.copyTo(pojo, new HashMap(), mAllowProxy);
    }

    public void swizzle(Object pojo) throws Exception {
        // POJOs that are not proxies are left untouched.
        if (!ObjectFactory.isProxy(pojo)) return;
        Persistent obj = attachInternal(pojo, false);
        obj.swizzleOneLevel(pojo);
    }

    public Object detach(Object pojo) throws Exception {
        // Attaches deeply and then detaches with false, unlike the proxy flag used by the other
        // detach calls here.
        return attachInternal(pojo, true).detach(false);
    }

    public void flush() throws Exception {
        mDB.flush();
    }

    public void removeFromDatabase(Object pojo) throws Exception {
        // The id comes from getId, so a POJO without a proxy in memory still gets one derived by
        // PojoOperations.
        removeFromDatabase(pojo.getClass(), getId(pojo));
    }


    public void removeFromDatabase(Class clz, Object id) throws Exception {
        CacheClass clazz = findImplementation(clz);
        clazz.deleteObject(PojoOperations.toId(id));
    }

    /**
     * Keys that are not a CandidateKey go through toString and parseKeyString, as in
     * openByPrimaryKey.
     */
    public void removeFromDatabaseByPrimaryKey(Class clz, Object key) throws Exception {
        CacheClass clazz = findImplementation(clz);
        CandidateKey candidateKey;
        if (key instanceof CandidateKey) {
            candidateKey = (CandidateKey) key;
        } else candidateKey = parseKeyString(clazz, key.toString());
        clazz.deleteObjectByKey(candidateKey);
    }

    public PopulateUtils populateUtils() throws Exception {
        if (mPopulateUtils == null) {
            // Built on the full database, which is created first if needed.
            mPopulateUtils = new PopulateUtils(getFullDatabase());
        }
        return mPopulateUtils;
    }

    public Settings settings() {
        return mSettings;
    }

    protected boolean allowProxy() {
        return mAllowProxy;
    }

    /**
     * On a light connection, a statement is opened only to reach its JDBC connection; a full
     * database is built on that connection and the statement is closed. Otherwise the working
     * database is reused. The result is cached either way.
     */
    protected Database getFullDatabase() throws Exception {
        if (mFullDB == null) {
            mFullDB = mDB;
            if (mFullDB.isLightConnection()) {
                Statement st = mFullDB.createStatement();
                mFullDB = CacheDatabase.getDatabase(st.getConnection());
                st.close();
            }
        }
        return mFullDB;
    }

    /**
     * Reuses a proxy found in or beyond memory, or else creates a new server instance with a null
     * argument. Any failure while copying the POJO is rethrown as a CacheException naming its
     * class and the proxy's id.
     */
    protected Persistent attachInternal(Object pojo, boolean deep) throws Exception {
        Persistent obj = findProxy(pojo, false);
        if (obj == null) {
            CacheClass clz = findImplementation(pojo.getClass());
            obj = (Persistent) clz.newInstance((String) null);
        }
        try {
            obj.attach(pojo, deep);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CacheException(e, "Failed to copy from instance of " + pojo.getClass().getName() + " with id " + obj.getId());
        }
        return obj;
    }

    /**
     * A Persistent is its own proxy; anything else is looked up by the detached-objects manager.
     */
    private Persistent findProxy(Object pojo, boolean inMemoryOnly) throws CacheException {
        if (pojo instanceof Persistent) {
            return (Persistent) pojo;
        } else {
            return manager().findProxy(pojo, inMemoryOnly);
        }
    }

    protected CacheClass findImplementation(Class clz) throws ClassNotFoundException, CacheException {
        // The lookup uses the class returned by ObjectFactory.getOriginalClass rather than clz
        // itself.
        Class toFind = ObjectFactory.getOriginalClass(clz);
        return manager().findImplementation(toFind);
    }

    /**
     * The cast requires mDB to be a SysDatabase; all proxy bookkeeping goes through the manager it
     * returns.
     */
    private DetachedObjectsManager manager() {
        return ((SysDatabase) mDB).getDetachedObjectsManager();
    }

    /**
     * A string holding ':', '{' and '}' is read as class:property{...}[value]. For example
     * "Sample.Person:SSNKey{x}[111-22-3333]" gives class "Sample.Person", property "SSNKey" and
     * value "111-22-3333". If any of the three marks is missing, the whole string fills the best
     * candidate key, and a class name other than clz's is rejected.
     */
    private CandidateKey parseKeyString(CacheClass clz, String keyString)
            throws CacheException {
        int i = keyString.indexOf(':');
        if (i < 0) return createCandidateKey(clz, keyString);
        int j = keyString.indexOf('{');
        if (j < 0) return createCandidateKey(clz, keyString);
        int m = keyString.indexOf('}');
        if (m < 0) return createCandidateKey(clz, keyString);
        String className = keyString.substring(0, i).trim();
        if (!clz.getName().equals(className)) {
            throw new CacheException("Given key value is for class " + className +
                    ". Must be for class " + clz.getName());
        }
        String propString = keyString.substring(i + 1, j).trim();

        int k = keyString.indexOf('[');
        int l = keyString.indexOf(']');
        if (k < 0 || l < 0) {
            throw new CacheException("Key string: " + keyString + " contains no value");
        }
        String valueString = keyString.substring(k + 1, l);

        return clz.createKey(propString, valueString);
    }

    private CandidateKey createCandidateKey(CacheClass clz, String valueString) throws CacheException {
        CandidateKey key = clz.createBestCandidateKey();
        key.set(valueString);
        return key;
    }

    protected boolean amIUseLightConnection() {
        return mDB.isLightConnection();
    }

    protected ClassLoader getClassLoader() {
        return ((SysDatabase) mDB).getClassLoader();
    }

    protected void setClassLoader(ClassLoader loader) {
        // A separate full database gets the same loader, so both connections resolve classes
        // alike.
        mDB.setClassLoader(loader);
        if (mFullDB != null && mFullDB != mDB) {
            mFullDB.setClassLoader(loader);
        } // if
    } // setClassLoader

    protected int getClientCacheType() {
        return manager().getCacheType();
    }

    protected int setClientCacheType(int cacheType) {
        // The old type is read before the change so that it can be returned.
        int old = getClientCacheType();
        manager().setCacheType(cacheType);
        return old;
    }

    protected int getFetchPolicy() {
        return manager().getFetchPolicy();
    }

    protected int setFetchPolicy(int fetchPolicy) {
        return manager().setFetchPolicy(fetchPolicy);
    }

}
