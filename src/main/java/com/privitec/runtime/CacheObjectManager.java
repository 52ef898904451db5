/*
 * Maps plain Java objects (POJOs) onto persistent objects on a database server by wrapping a
 * Database connection opened in light or full mode. Each open, save, update or remove finds the
 * server class for a Java class through the DetachedObjectsManager taken from mDB. It then works
 * on a Persistent proxy that is attached to the POJO, saved, and copied back into it. A full
 * connection is created lazily by getFullDatabase and is used by the extent and populate helpers;
 * close shuts it down only when it is a separate object from mDB. Commit and rollback need an open
 * transaction, and nothing works after close because mDB becomes null.
 */
package com.privitec.runtime;

import com.selberix.cache.DatabaseWithReferenceMap;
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
import com.selberix.objects.Logger;
import com.selberix.objects.Oid;
import com.selberix.objects.POJOIterator;
import com.selberix.objects.reflect.CacheClass;
import com.privitec.ExtentManager;
import com.privitec.ObjectManager;
import com.privitec.Settings;
import com.privitec.Utilities;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CacheObjectManager implements ObjectManager {

    /**
     * Set lazily by getFullDatabase: either the same object as mDB when that is already a full
     * connection, or a second full connection that close must shut down separately.
     */
    private Database mFullDB;
    /**
     * JDBC connection that close shuts down last; it stays null unless a constructor was asked to
     * close the caller's connection.
     */
    private Connection mConnectionToClose;
    /**
     * This helper and the two fields after it are built on first request and then reused for the
     * life of this manager.
     */
    private PopulateUtils mPopulateUtils;
    private CachePOJOExtentManager mExtentManager;
    private CachePOJOUtilities mUtilities;
    /**
     * Passed to every detach, copyTo and POJOIterator call that builds POJOs; no code here changes
     * it from true.
     */
    private boolean mAllowProxy = true;
    private Settings mSettings;

    /**
     * When true, manager() turns on assertions in the detached-objects manager, and newMap returns
     * an IsoMorphicMap that rejects conflicting mappings instead of a plain HashMap.
     */
    private static boolean ENABLE_CACHE_ASSERTIONS = false;
    /**
     * Primary connection that every operation goes through; close sets it to null, which isOpen
     * reports as closed.
     */
    private Database mDB;


    /**
     * Wraps an existing Database as it is and installs default settings.
     */
    public CacheObjectManager(Database db) {
        mDB = db;
        setUp(null);
    }
    
    /**
     * Opens a connection in "full" or "light" mode. A <code>null</code> mode means "light".
     */
    public CacheObjectManager(String url, String user, String password, String mode) throws CacheException {
    	// The mode is compared without regard to case, so "FULL" or "Light" are accepted; any
    	// other non-null value is rejected before a connection is opened.
    	if ("full".equalsIgnoreCase(mode)) {
    		mDB = CacheDatabase.getDatabase(url, user, password);
    	} else if (mode == null || "light".equalsIgnoreCase(mode)) {
    		mDB = CacheDatabase.getLightDatabase(url, user, password);
    	} else {
    		throw new IllegalArgumentException("Unknown connection mode: " + mode);
    	}
    	setUp(null);
    }
    
    public CacheObjectManager(String url, String user, String password,
    							 Settings settings) throws CacheException {
        // This overload always opens a light connection; the given settings are handed to setUp.
        mDB = CacheDatabase.getLightDatabase(url, user, password);
        setUp(settings);
    }
 
    /**
     * Do profiling
     * 
     * @param  profileID
     */
    public void setProfileOn(int profileID) throws CacheException {
    	mDB.setProfileOn(profileID);
    }
    
    /**
     * Stop profiling
     * 
     * @param  profileID
     */
    public void setProfileOff(int profileID) throws CacheException {
    	mDB.setProfileOff(profileID);
    }
    
    /**
     * Reset profile data
     * 
     * @param  profileID
     */
    public void resetProfile(int profileID) throws CacheException {
    	mDB.resetProfile(profileID);
    }
    
    /**
     * Return the number of server calls.
     *
     * @return 					the number of server calls
     * @param profileID         the profile id
     */
    public int getNumberOfServerCalls(int profileID) throws CacheException {
    	return mDB.getNumberOfServerCalls(profileID);
    }

    /**
     * Return server time consumed for server calls.
     *
     * @return           the server time
     * @param  profileID the profile id
     */
    public long getServerTime(int profileID) throws CacheException {
    	return mDB.getServerTime(profileID);
    }    

    /**
     * The settings object is always bound to this manager; a null argument selects the
     * one-argument InstanceSettings constructor, otherwise the given settings are passed along.
     */
    private final void setUp(Settings settings) {
        if (settings == null) {
            mSettings = new InstanceSettings(this);
        } else {
            mSettings = new InstanceSettings(this, settings);
        }
    }

    /**
     * Reports whether the JDBC connection can be adapted to a server connection; a
     * CacheServerException during the check yields false instead of propagating.
     */
    public static boolean accepts(Connection c) {
        try {
            return JDBCAdapter.getCacheConnection(c) != null;
        } catch (CacheServerException csx) {
            return false;
        }
    }

    /**
     * Construct new <code>CacheObjectManager</code>, with specified connection
     * to Database Server.
     * NB: The connection is <b>not</b> closed by the returned <code>CacheObjectManager</code>.
     * You need manually to close it, when finished.
     *
     * @param c Connection
     * @throws CacheException
     */
    public CacheObjectManager(Connection c, Settings settings) throws CacheException {
        // Delegates with a null (light) mode and closeOnClose false, so close never closes c.
        this(c, null, false, settings);
    }

    /**
     *
     * @param c Connection
     * @param mode (String)      one of:  "light" or "full"; <code>null</code> means "light".
     *
     * @param closeOnClose   (boolean) Specify whether outer @param c <code>Connection</code> should be
     *                                 closed when this.{@link CacheObjectManager#close()} is called.
     * @throws CacheException
     */
    public CacheObjectManager(Connection c, String mode, boolean closeOnClose, Settings settings) throws CacheException {
    	// Same mode rules as the URL constructor: "full" or "light" in any case, null meaning
    	// light, anything else rejected.
    	if ("full".equalsIgnoreCase(mode)) {
    		mDB = CacheDatabase.getDatabase(c);
    	} else if (mode == null || "light".equalsIgnoreCase(mode)) {
    		mDB = CacheDatabase.getLightDatabase(c);
        } else {
        	throw new IllegalArgumentException("Unknown connection mode: " + mode);
        }
        // Storing c makes close call c.close() after the database itself is closed.
        if (closeOnClose) {
            closeConnectionOnClose(c);
        }
        setUp(settings);
    }
    
    /**
     * Nested transactions are refused: starting while transactionLevel is above zero throws
     * instead of raising the level.
     */
    public void startTransaction() throws CacheException {
        if (isInTransaction()) {
            throw new CacheException("Already in transaction.");
        }
        mDB.transactionStart();
    }

    /**
     * Commit and rollback both throw when no transaction is open, so each must follow a matching
     * startTransaction.
     */
    public void commit() throws CacheException {
        if (isInTransaction()) {
            mDB.transactionCommit();
        } else {
            throw new CacheException("Not in transaction.");
        }
    }

    public void rollback() throws CacheException {
        if (isInTransaction ()) {
            mDB.transactionRollback();
        } else {
            throw new CacheException("Not in transaction.");
        }
    }

	public boolean isInTransaction() throws CacheException {
		return (mDB.transactionLevel() > 0) ? true : false;
	}
	
    /**
     * Open a POJO by its identifier.
     */
    public Object openById(Class cl, Object id) throws Exception {
        // The Java class is first mapped to its server class, and the object is opened by the id
        // that PojoOperations.toId derives from the argument.
        CacheClass cls =
                findImplementation(cl);
        CacheRootObject obj = (CacheRootObject)cls.openObject(PojoOperations.toId(id));
        // Handle classes and interfaces get the server object itself; any other class gets a
        // detached POJO built from it.
        if (ObjectHandle.class.isAssignableFrom(cl) || cl.isInterface()) {
            // user wants the handles or JDO POJO's
            return obj;
        }
        return obj.detach(mAllowProxy);
    }

    /**
     * Open a POJO by the means of its primary key. The "primary key" means <i>best candidate key</i>. <br>
     * The given <code>primaryKeyVal</code> can be one of a kind:
     * <ul>
     *  <li> A string representation of the <code>CandidateKey</code> e.g. "Package.ClassName:{KeyName}[1]" </li>
     *  <li> A <code>CandidateKey</code> instance. </li>
     *  <li> An array of key field values, joined with commas. </li>
     * </ul>
     *
     */
    public Object openByPrimaryKey(Class cl, Object primaryKeyVal) throws Exception {
        // The key is resolved into a CandidateKey: a CandidateKey is used as is, an array is
        // joined into a string, anything else is parsed from its toString.
        CacheClass cls = findImplementation(cl);
        CandidateKey key = null;

        if (primaryKeyVal instanceof CandidateKey) {
            key = (CandidateKey)primaryKeyVal;
        } else {
        	// Elements are joined in order with commas; for example {"A", 7} becomes "A,7", which
        	// has no ':' and so parseKeyString treats it as a plain value of the best candidate
        	// key.
        	if (primaryKeyVal.getClass().isArray()) {
        		int sz = Array.getLength(primaryKeyVal);
        		String keyString = Array.get(primaryKeyVal, 0).toString();
        		for (int i = 1; i < sz; i++) {
        			keyString = keyString + "," + Array.get(primaryKeyVal, i).toString();
        		}
        		key = parseKeyString(cls, keyString);
        	} else {
                key = parseKeyString(cls, primaryKeyVal.toString());
        	}
        }
        // After opening by key, the same handle-or-detached choice as openById decides what is
        // returned.
        CacheRootObject obj = (CacheRootObject)(cls.openByKey(key));
        if (ObjectHandle.class.isAssignableFrom(cl) || cl.isInterface()) {
            // user wants the handles or JDO POJO's
            return obj;
        }
        return obj.detach(mAllowProxy);
    }

    /**
    * Open objects of the given class by a query with the given parameters.
    */
    public Iterator openByQuery(Class cl, String q, Object[] params) throws Exception {
        // The query runs against the server class name, not the Java name; handles come back raw,
        // other classes through a POJOIterator that turns each row into a POJO.
        CacheClass cls = findImplementation(cl);
        Iterator res = mDB.openByQuery(cls.getName(), q, params);
        if (ObjectHandle.class.isAssignableFrom(cl) || cl.isInterface()) {
            // user wants the handles or JDO POJO's
            return res;
        }
        return new POJOIterator(res, mAllowProxy);
    }

    public Iterator openByQuery(String select, Object[] params) throws Exception {
        // With no class to check, rows are always wrapped in a POJOIterator.
        Iterator i = mDB.openByQuery(select, params);
        return new POJOIterator(i, mAllowProxy);
    }

    /**
     * Execute query with given <code>sql</code> and <code>params</code> and wrap resultset in iterator.
     * @param rawResultSet (boolean) If this parameter is false the rows are wrapped in POJOs.
     *                              If this parameter is <code>true</code> the iterator of the database is returned as is.
     * @see com.privitec.runtime.CacheObjectManager#openByQuery(String, Object[])
     */
    public Iterator openByQuery(String select, Object[] params, boolean rawResultSet) throws Exception {
        Iterator i = mDB.openByQuery(select, params);
        if (!rawResultSet) {
                 // user wants the handles or JDO POJO's
            return new POJOIterator(i, mAllowProxy);
        }
        return i;
    }

    protected void closeConnectionOnClose(Connection c) {
        mConnectionToClose = c;
    }

    /**
     * Order matters: the separate full connection is closed first, then all open server objects
     * are released before mDB is closed and cleared, and finally any connection handed over by a
     * constructor is closed.
     */
    public void close() throws Exception {
        // The identity check keeps a full connection shared with mDB from being closed here as
        // well as below.
        if (mFullDB != null && mFullDB != mDB) {
            mFullDB.close();
            mFullDB = null;
        }
        // close all objects still open
        mDB.closeAllObjects();
        mDB.close();
        mDB = null;
         // in some cases we need to close the Connection as well
        if (mConnectionToClose != null) {
            mConnectionToClose.close();
        }
    }
    
    public boolean isOpen() throws Exception {
        // False both after close and when the underlying connection has been closed elsewhere.
        return (mDB == null) ?
                 false
               : !mDB.isLowLevelConnectionClosed();
    }
    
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

    public void removeFromDatabase(Class type, Serializable id) throws Exception {
        CacheClass cc = findImplementation(type);
        // Deletes on the server by the id that PojoOperations.toId derives from the argument; the
        // POJO in memory is not touched.
        cc.deleteObject(PojoOperations.toId(id));
    }

    public Serializable getId(Object obj) throws Exception {
        // A null object has no id. When a proxy is found its id is returned; otherwise the id is
        // worked out from the POJO by PojoOperations using the server class.
        if (obj == null) {
            return null;
        }
        Persistent p = findProxy(obj, true);
        if (p != null) {
            return p.getId();
        }
        CacheClass cc = findImplementation(obj.getClass());
        return PojoOperations.getPojoId(obj, cc);
    }

    public Object getPrimaryKey(Object obj) throws Exception {
        // Checks run in order: a Persistent gives its best candidate key, a plain handle gives
        // null, a proxied POJO gives its proxy's key, and any other POJO is asked of the
        // detached-objects manager.
        if (obj instanceof Persistent) {
            return ((Persistent)obj).getBestCandidateKey();
        }
        if (obj instanceof ObjectHandle) {
            // no best candidate key is available for a plain handle
            return null;
        }
        Persistent p = findProxy(obj, true);
        if (p != null) {
            return p.getBestCandidateKey();
        }
        return manager().findPojoPrimaryKey(obj, null);
    }

    /**
     * Save this object (its state) in database.<br>
     *
     * @param obj Persistable
     * @return Object Id
     * @throws CacheException
     */
    public Serializable save(Object obj, boolean cascadeDelete) throws Exception {
        // A Persistent saves itself. A POJO is attached to its proxy (created if needed); unless
        // it is an unswizzled shadow the proxy is saved, and for a POJO that is not itself a proxy
        // the saved state is copied back into it.
        if (obj instanceof Persistent) {
            Persistent p = (Persistent)obj;
            p.save();
            return p.getId();
        }
        Persistent p = attachInternal(obj, cascadeDelete);
        if (!ObjectFactory.isUnswizzledShadow(obj)) {
            p.save(cascadeDelete);
            if (!ObjectFactory.isProxy(obj)) {
                p.copyTo(obj, newMap(), allowProxy());
            }
        }
        return p.getId();
    }

    public Serializable insert(Object obj, boolean cascadeDelete) throws Exception {
    	// Always creates a new server object with a null id, even if the POJO is already attached;
    	// only objects that are already Persistent are rejected.
    	if (obj instanceof Persistent) {
            throw new IllegalArgumentException("Object " + obj + " already exists in the database.");
        }
        CacheClass cls = findImplementation(obj.getClass());
        Persistent p = (Persistent)cls.newInstance((String)null);
        p.attach(obj, cascadeDelete);
        p.save(cascadeDelete);
        p.copyTo(obj, newMap(), allowProxy());
        return p.getId();
    }

    
    /**
    * Update this POJO object in database. The Object must exist in database. <br>
    *
    * @param obj Persistable
    * @throws CacheException
    */
    public void update(Object obj, boolean cascadeDelete) throws Exception {
        // Unlike save, update never creates a proxy: a POJO without one throws before anything is
        // written.
        if (obj instanceof Persistent) {
            Persistent p = (Persistent)obj;
            p.save();
        } else {
            Persistent p = findProxy(obj, false);
            if (p == null) {
                throw new IllegalArgumentException("Object " + obj + " is not found in the database.");
            }
            p.attach(obj, cascadeDelete);
            p.save(cascadeDelete);
            p.copyTo(obj, newMap(), allowProxy());
        }
    }

    public void purgeFromMemory(Object obj) throws Exception {
        DetachedObjectsManager m = manager();
        m.purge(obj);
    }

    /**
     * Clears every POJO-to-proxy link first, then releases all server objects held by the
     * connection.
     */
    public void purgeEverything() throws Exception {
        manager().clear();
        mDB.closeAllObjects();
    }

    /**
    * Attach a POJO to its CPO. If there is no CPO for
    * the POJO yet, a new CPO is created.
    *
    */
    public void attach(Object obj) throws Exception {
        attach(obj, false);
    }

    /**
     * Attaches (creating a proxy when needed) without saving and returns the proxy's id.
     */
    public Serializable attach(Object obj, boolean cascadeDelete) throws Exception {
        Persistent p = attachInternal(obj, cascadeDelete);
        return p.getId();
    }
    
    public void refresh(Object obj) throws Exception {
        // On a light connection the cached copy is dropped and the object reopened from its Oid; a
        // full connection reloads the proxy in place. Either way the fresh state is then copied
        // into obj.
        Persistent p = findProxy(obj, false);
        if (mDB.isLightConnection()) {
            // The Oid and ZRef are read before purging and closing, since the old proxy is closed
            // on the server and the new one is opened from that Oid.
            Oid oid = p.getOid();
            Object id = p.getZRef();
         // throw the cached persistent object out of scope
            purgeFromMemory(obj);
            mDB.closeObject(id);
            p = (Persistent)Persistent._open(mDB, oid);
        } else {
            p._reload();
        }
        p.copyTo(obj, newMap(), mAllowProxy);
    }

    public void swizzle(Object obj) throws Exception {
        // Only proxies are swizzled; any other object returns without change.
        if (!ObjectFactory.isProxy(obj)) {
            // we can swizzle proxies only
            return;
        }
        Persistent p = attachInternal(obj, false);
        p.swizzleOneLevel(obj);
    }

    public Object detach(Object obj) throws Exception {
        // Attaches with cascadeDelete true and returns a detached copy built with false as the
        // proxy flag.
        Persistent p = attachInternal(obj, true);
        return p.detach(false);
    }

    public void flush() throws Exception {
        mDB.flush();
    }

    /**
     * Remove this representation from database and from memory.
     * This POJO must have its representation in database, otherwise IllegalArgumentException will be thrown.
     * @see #removeFromDatabase(Class, Serializable) if you want to remove specific POJO knowing its class and Id.
     */
    public void removeFromDatabase(Object obj) throws Exception {
        // The id is looked up first so an unmapped object throws before anything is deleted; the
        // server row is removed before the in-memory link is purged.
        Serializable id = getId(obj);
        if (id == null) {
            throw new IllegalArgumentException("Object: "+obj+" is not mapped to the database");
        }
        removeFromDatabase(obj.getClass(), id);
        purgeFromMemory(obj);
    }


    public void removeFromDatabase(Class type, Object id) throws Exception {
        CacheClass cc = findImplementation(type);
        cc.deleteObject(PojoOperations.toId(id));
    }

    /**
     * Remove object represented by given <code>primaryKeyVal</code> and <code>type</code>.
     * The primaryKeyVal is the primary key (<b>not</b> the id). The semantics of the primaryKey value
     * is the best candidate key.
     */
    public void removeFromDatabaseByPrimaryKey(Class type, Object primaryKeyVal) throws Exception {
        // Unlike openByPrimaryKey, arrays are not joined here: any non-CandidateKey value is
        // parsed from its toString.
        CacheClass cc = findImplementation(type);
        CandidateKey key = null;
        if (primaryKeyVal instanceof CandidateKey) {
            key = (CandidateKey)primaryKeyVal;
        } else {
            key = parseKeyString(cc, primaryKeyVal.toString());
        }
        cc.deleteObjectByKey(key);
    }

    public PopulateUtils populateUtils() throws Exception {
        if (mPopulateUtils == null) {
            // PopulateUtils is built over the full connection, which this call may open.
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

    public Database getFullDatabase() throws Exception {
        // A full mDB is reused as is; for a light one a full database is opened over the JDBC
        // connection behind a statement created on mDB, and close later shuts it separately.
        if (mFullDB == null) {
            mFullDB = mDB;
            if (mFullDB.isLightConnection()) {
                mFullDB = CacheDatabase.getDatabase(
                                      mFullDB.createStatement().getConnection());
            }
        }
        return  mFullDB;
    }

    /**
     * Serialized on mDB so attaches through the same connection do not interleave. The database is
     * told attach mode is on, an existing proxy is reused or a new one created with a null id, and
     * POJO state is copied in unless obj is an unswizzled shadow. Copy failures become a
     * CacheException naming the class and id.
     */
    protected Persistent attachInternal(Object obj, boolean cascadeDelete) throws Exception {
        synchronized (mDB) {
            if (mDB instanceof DatabaseWithReferenceMap) {
                // in case adapter is DatabaseWithReferenceMap
                // we should notify it about upcoming attach.
                ((DatabaseWithReferenceMap)mDB).setInAttachMode(true);
            }
            try {
                Persistent p = findProxy(obj, false);
                if (p == null) { //not attached
                     // create CPO and attach it to POJO
                    CacheClass cc = findImplementation(obj.getClass());
                    p = (Persistent)cc.newInstance((String)null);
                }
                if (ObjectFactory.isUnswizzledShadow(obj)) {
                    return p;
                }
                try {
                    p.attach(obj, cascadeDelete);
                } catch (Exception x) {
                    if (Logger.debugOn()) {
                        x.printStackTrace(Logger.out);
                    }
                    throw new CacheException(x, "Failed to copy from instance of " + obj.getClass().getName() + " with id " + p.getId());
                }
                return p;
            } finally {
                if (mDB instanceof DatabaseWithReferenceMap) {
                    ((DatabaseWithReferenceMap)mDB).setInAttachMode(false);
                }
            }
        }
    }

    private Persistent findProxy(Object obj, boolean throwExcpIfNone) throws CacheException {
        // A Persistent is its own proxy; any other object is looked up in the detached-objects
        // manager.
        if (obj instanceof Persistent) {
            return (Persistent)obj;
        }
        return manager().findProxy(obj, throwExcpIfNone);
    }

    protected CacheClass findImplementation(Class cls) throws ClassNotFoundException, CacheException {
        // The class is passed through ObjectFactory.getOriginalClass before the lookup, and
        // findImplementationName does the same.
        cls = ObjectFactory.getOriginalClass(cls);
        return manager().findImplementation(cls);
    }

    protected String findImplementationName(Class cls) throws ClassNotFoundException, CacheException , SQLException {
        cls = ObjectFactory.getOriginalClass(cls);
        return findImplementationName(cls.getName());
    }

    protected String findImplementationName(String canonicalName) throws ClassNotFoundException, CacheException , SQLException {
        return manager().findCacheClassNameForPOJO(canonicalName);
    }

    protected CacheClass findCacheClassForPOJO(String canonicalName) throws Exception {
        return manager().findCacheClassForPOJO(canonicalName);
    }

    protected void deleteClassDefinition(String name) throws Exception {
        // Drops the class from the manager's records first, then deletes its definition over the
        // full connection.
        manager().removeClass(name);
        getFullDatabase().utilities().deleteClassDefintion(name);
    }


    private DetachedObjectsManager manager() {
        // Assumes mDB is a SysDatabase; the assertion flag is pushed to the manager on every call.
        DetachedObjectsManager man =  ((SysDatabase)mDB).getDetachedObjectsManager();
        man.enableAsertions(ENABLE_CACHE_ASSERTIONS);
        return man;
    }

    /**
     * The class name is the text before ':', the key name the text between ':' and '{', and the
     * value the text between '[' and ']'. For example "Pkg.Cls:K{x}[5]" gives class "Pkg.Cls", key
     * "K", value "5". A string without ':', '{' or '}', such as "42", is a plain
     * best-candidate-key value.
     */
    private static CandidateKey parseKeyString(CacheClass cls, String str) throws CacheException {
        // get class name
        int colon = str.indexOf(':');
        if (colon<0) {
            // plain key value
            return createCandidateKey(cls, str);
        }
        // make sure now that we have key there
        int openBrace = str.indexOf('{');
        if (openBrace<0) {
            // plain key value
            return createCandidateKey(cls, str);
        }
        int closeBrace = str.indexOf('}');
        if (closeBrace<0) {
            // plain key value
            return createCandidateKey(cls, str);
        }

        String name = str.substring(0, colon).trim();
        // The class named in the string must equal the server class name exactly after trimming,
        // or the call throws.
        if (!cls.getName().equals(name)) {
            throw new CacheException("Given key value is for class " + name
                                     +". Must be for class " + cls.getName());
        }
        String key = str.substring((colon + 1), (openBrace)).trim();
        int openBracket = str.indexOf('[');
        int closeBracket = str.indexOf(']');
        if (openBracket < 0 || closeBracket < 0) {
            throw new CacheException("Key string: " + str + " contains no value");
        }
        return cls.createKey(key, str.substring((openBracket + 1), (closeBracket)));
    }


    /**
    * Creates best candidate key for specified <code>cls</code>, sets given <code>str</code>
    * to it and returns this best candidate key instance.
    *
    * @param cls CacheClass
    * @param str String
    * @throws com.selberix.objects.CacheException
    * @return CandidateKey
    */
    private static CandidateKey createCandidateKey(CacheClass cls, String str) throws CacheException {
        // Builds the class's best candidate key and sets its whole value from str, so a
        // comma-joined array string is set as one value.
        CandidateKey res = cls.createBestCandidateKey();
        res.set(str);
        return res;
    }

    /**
     * Internal method. For testing purposes only.
     */
    protected boolean amIUseLightConnection() {
        return mDB.isLightConnection();
    }

    /**
     * Internal method.
     */
    protected ClassLoader getClassLoader() {
        return ((SysDatabase)mDB).getClassLoader();
    }

    /**
     * Internal method to set classloader. <br>
     * For testing/development purposes only.
     */
    protected void setClassLoader(ClassLoader cl) {
        // The loader goes to both connections when the full connection is a separate object.
        mDB.setClassLoader(cl);
        if (mFullDB != null && mFullDB != mDB) {
            mFullDB.setClassLoader(cl);
        }
    }

    /**
     * Internal method, should be used for development purposes only.
     * Returns the client cache type of the detached objects manager.
     */
    protected int getClientCacheType() {
        return manager().getCacheType();
    }

    /**
     * Sets new client cache type and returns old one.
     * Internal method, should be used for development purposes only.
     * @see #getClientCacheType
     */
    protected int setClientCacheType(int type) {
        DetachedObjectsManager manager = manager();
        // The old type is read before the new one is set so the caller can restore it later.
        int old = manager.getCacheType();
        manager.setCacheType(type);
        return old;
    }

    /**
     * Internal method, should be used for development purposes only.
     * Returns current policy of fetching objects from the database.
     */
    protected int getFetchPolicy() {
        return manager().getFetchPolicy();
    }

    /**
     * Internal method, should be used for development purposes only.
     * Sets new policy of fetching objects from the database.
     */
    protected int setFetchPolicy(int policy) {
        return manager().setFetchPolicy(policy);
    }

    /**
     * Called fresh for each copyTo, so every copy works with its own empty map.
     */
    private Map newMap() {
        if (ENABLE_CACHE_ASSERTIONS) {
            return new IsoMorphicMap();
        } else {
            return new HashMap();
        }
    }

    /**
     * Keeps the key-to-POJO mapping one-to-one. put throws when the value is already in the map,
     * when the manager already links the key to another POJO, when the value already has a
     * different proxy, or when the key is already present. Runtime exceptions pass through; others
     * become IllegalStateException. The values() check scans every entry on each put.
     */
    private class IsoMorphicMap extends HashMap {
        /**
         * Override the add method so that it only allows elements
         * into the Object-Pojo map which will not cause a collision
         *  @param key the cache object
         *  @param value the pojo to which it will be mapped
         */
        public Object put(Object key, Object value) {
            // First make sure that the pojo is not mapped
            if (values().contains(value)) {
                throw new IllegalArgumentException("Object "+ value + " is already mapped.");
            }
            try {
                // for the persistent class, make sure that two pojos do
                // not map to the same one.
                Object pojo = manager().findPOJO((CacheRootObject) key, true);
                if (pojo != null && !(pojo.equals(value))) {
                    throw new IllegalArgumentException("Object "+ key + " is already mapped in engine.");
                }
                // the other test for a collision is in the engine.
                Persistent persist = manager().findProxy(value, true);
                if (persist != null && !(persist.equals(key))) {
                    throw new IllegalArgumentException("Object "+ value + " is already mapped in engine.");
                }
            } catch (Exception x) {
                if (x instanceof RuntimeException) {
                    throw (RuntimeException) x;
                }
                throw new IllegalStateException("Failed to locally map Proxy to Pojo: "+ x);
            }
            // Now perform the mapping and test that there was no preexisting mapping to
            // the persistent object
            Object res = super.put(key, value);
            if (res != null) {
                throw new IllegalArgumentException("Object "+ key + " is already mapped.");
            }
            return res;
        }
    }

}
