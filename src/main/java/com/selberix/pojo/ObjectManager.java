package com.selberix.pojo;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Encapsulates functionality to read and write objects. Object manager should be closed 
 * after use.
 */
public interface ObjectManager 
{	
	//Fetch policies and client cache types
	public final static int FETCH_POLICY_EAGER = 0x1;	//eager fetching
	/**
	 * Each value is a separate bit: fetch policies use 0x1 and 0x2, cache types use 0x10 and 0x20.
	 * Settings accepts one value per group, never OR-ed combinations.
	 */
	public final static int FETCH_POLICY_LAZY = 0x2;	//lazy fetching
	public final static int CLIENT_CACHE_WEAK = 0x10;	//client cache keeps weak references to objects
	public final static int CLIENT_CACHE_STRONG = 0x20;	//client cache keeps strong references to objects
										

	/**
	 * Starts a transaction.
	 */
	public void startTransaction()
		throws Exception;

	/**
	 * Commits the current transaction.
	 */
	public void commit()
		throws Exception;

	/**
	 * Rolls back the current transaction.
	 */
	public void rollback()
		throws Exception;

	/**
	 * Returns true if there is an active transaction.
	 */
	public boolean isInTransaction()
		throws Exception;
	
	/**
	 * Opens an object of class <code>c</code> with id <code>id</code>
	 * 
	 * @param c the class of the object
	 * @param id object id
	 * @return		the object
	 */
	public Object openById (Class c, Object id)
		throws Exception;
	
	/**
	 * Opens an object of class <code>c</code> with Primary Key <code>primaryKey</code>
	 * @param c the class of the object
	 * @param primaryKey primary key of the object
	 * @return the object
	 * @throws Exception
	 */
	public Object openByPrimaryKey(Class c, Object primaryKey)
		throws Exception;
	
	/**
	 * Opens an iterator for a collection of objects that satisfy condition from <code>whereClause</code>.
	 * Parameters of the query are taken from <code>queryParameters</code>.
	 */						
	public Iterator openByQuery(Class domainClass, String whereClause, Object[] queryParameters) 
		throws Exception;
	
	/**
	 * Opens an iterator for a collection of objects described by <code>selectStatement</code>. 
	 * Parameters of the query are taken from <code>queryParameters</code>.
	 */
	public Iterator openByQuery(String selectStatement, Object[] queryParameters) 
		throws Exception;
	
	/**
	 * returns the persistent id of the object
	 */
	public Serializable getId(Object pojo)
		throws Exception;
	
	/**
	 * returns the primary key of the object
	 */
	public Object getPrimaryKey(Object pojo)
		throws Exception;

	/**
	 * Inserts the object into database. 
	 * <code>doCascade</code> specifies whether to process saving of nested objects.
	 * @return id of the inserted object 
	 */
	public Serializable insert(Object pojo, boolean doCascade)
		throws Exception;

	/**
	 * Updates the object inside the database.
	 * <code>doCascade</code> specifies whether to process saving of nested objects.
	 */
	public void update(Object pojo, boolean doCascade)
		throws Exception;

	/**
	 * Inserts the object into database if the object does not exist inside the database. 
	 * Updates the object in the database otherwise.
	 * <code>doCascade</code> specifies whether to process saving of nested objects.
	 * @return id of the saved object 
	 */	
	public Serializable save(Object pojo, boolean doCascade)
		throws Exception;

	/**
	 * Removes the object from memory.
	 */
	public void purgeFromMemory(Object pojo)
		throws Exception;
	 
	/**
	 * Attaches an existing object to this object manager. 
	 */
	public void attach(Object pojo) 
		throws Exception;

	/**
	 * Retrieves the saved state of an object from the persistent store and overwrites the current state of the object 
	 */	
	public void refresh(Object pojo)
		throws Exception;

	/**
	 * Swizzles the object. Swizzling means loading all nested objects 
	 * for an object. 
	 */
	public void swizzle(Object pojo)
		throws Exception;

	/**
	 * Detaches the object and returns the detached instance.
	 */
	public Object detach(Object pojo)
		throws Exception;

	/**
	 * Writes any pending changes to the persistent store.
	 */	
	public void flush() 
		throws Exception;
	/**
	 * Removes the object inside the database.
	 */	
	public void removeFromDatabase(Object pojo) 
		throws Exception;

	/**
	 * Counterpart of openById: the object is named by its class and id instead of being passed in.
	 */
	public void removeFromDatabase(Class c, Object id) 
		throws Exception;
	
	/**
	 * Counterpart of openByPrimaryKey: the object is named by its class and primary key.
	 */
	public void removeFromDatabaseByPrimaryKey(Class c, Object primaryKey)
		throws Exception;
	
	/**
	 * Closes this object manager and releases any resources used.
	 */
	public void close()
		throws Exception;
	
	/**
	 * Checks if this manager is open.
	 */
	public boolean isOpen()
		throws Exception;
	
	/**
	 * Returns the instance of ExtentManager.
	 */
	public ExtentManager extentManager();
	
	/**
	 * Returns the instance of Utilities.
	 */
	public Utilities utilities();
	
	public void purgeEverything()
		throws Exception;
	
	/**
	 * ApplicationContext passes its defaultSettings() object to pooled managers. The static
	 * factories pass null.
	 */
	public Settings settings();
}
