package com.selberix.pojo;

import com.selberix.cache.jdbcutil.JDBCAdapter;
import com.selberix.jdbc.CacheConnection;
import com.selberix.jdbc.CacheDriver;
import com.selberix.pojo.runtime.ApplicationSettings;
import com.selberix.pojo.runtime.CacheObjectManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

/*
 * Factory for object managers.
 * It can be initialized from Properties, from URL, username and password, or from a DataSource.
 * It implements the following functions:
 * 1. A pool of object managers kept per connection
 * 2. Default settings passed to each object manager on creation
 */

public class ApplicationContext implements ObjectManagerFactory 
{	
	/**
	 * Set to true by whichever of the three setters is used and to false by close();
	 * createObjectManager(String) throws while it is false.
	 */
	private boolean mIsOpen = false;
	/**
	 * Only one of these modes is held at a time. Each setter throws IllegalStateException if
	 * another mode's field is already set.
	 */
	private Properties mProperties;
	private DataSource mDataSource;
	private String mURL;
	private String mUsername;
	private String mPassword;
	private Settings mSettings = new ApplicationSettings();
		
	public static ObjectManager createObjectManager (Connection conn)
		throws Exception
	{
		// The static helpers create managers outside the pool and pass null settings, so a
		// context's defaultSettings() does not reach them.
		return (new CacheObjectManager (conn, null));
	}
	
	//Use this method to create an object manager to a specific namespace
	public static ObjectManager createObjectManager (Connection conn, String uci)
		throws Exception
	{
		return (new CacheObjectManager (conn, uci, false, null));
	}
	
	public static ObjectManager createObjectManager (String url, String username, String password) 
		throws Exception
	{
		return (new CacheObjectManager (url, username, password, (Settings) null));
	}
	
	public static ObjectManager createObjectManager (String url, String username, String password, String uci) 
	throws Exception
	{
		return (new CacheObjectManager (url, username, password, uci));
	}

	public boolean isOpen()
	{
		return mIsOpen;
	}
	
	public void close()
		throws Exception
	{
		// Clearing every option field lets a later call choose any initialization mode, because
		// the setters only check these fields.
		mIsOpen = false;
		
		mURL = null;
		mUsername = null;
		mPassword = null;
		
		mProperties = null;
		mDataSource = null;
		
		clearPool();
	}
	
	public void setProperties(Properties props)
	{
		if (mDataSource != null)
			throw new IllegalStateException ("This Application context has already been initialized using DataSource");
		if (mUsername != null)
			throw new IllegalStateException ("This Application context has already been initialized using username and password");
		
		// "url" is checked before "URL". The whole Properties object, not just the URL, is later
		// passed to DriverManager.getConnection.
		mURL = props.getProperty("url");
		if (mURL == null)
			mURL = props.getProperty("URL");
		if (mURL == null)
			throw new IllegalArgumentException ("Properties do not comtain URL.");
		mProperties = props;
		mIsOpen = true;
	}
	
	//Default settings, passed to the object managers created by this context.
	public Settings defaultSettings()
	{
		return mSettings;
	}
	
	public void setConnectionOptions(String url, String username, String password)
	{
		if (mProperties != null)
			throw new IllegalStateException ("This Application context has already been initialized using Properties");
		if (mDataSource != null)
			throw new IllegalStateException ("This Application context has already been initialized using DataSource");
		
		mURL = url;
		mUsername = username;
		mPassword = password;
		mIsOpen = true;
	}
	
	public void setDataSource(DataSource dataSource)
	{
		if (mProperties != null)
			throw new IllegalStateException ("This Application context has already been initialized using Properties");
		if (mURL != null)
			throw new IllegalStateException ("This Application context has already been initialized using username and password");
		
		mDataSource = dataSource;
		mIsOpen = true;		
	}
	
	//Returns ObjectManager for the default namespace
	public ObjectManager createObjectManager()
		throws Exception
	{
		return createObjectManager((String) null);
	}
	
	//Returns ObjectManager for the specified namespace
	public ObjectManager createObjectManager(String namespace)
		throws Exception
	{
		if (!mIsOpen)
			throw new IllegalStateException ("ObjectManagerFactory is not open.");
			
		//Makes sure the Cache JDBC driver is loaded
		new CacheDriver();
		
		Connection conn;
		// The checks run in this order: Properties, then username, then DataSource. If
		// setConnectionOptions was given a null username, no branch matches and the call throws.
		if (mProperties != null)
		{
			conn = DriverManager.getConnection(mURL, mProperties);
		} 
		else if (mUsername != null)
		{
			conn = DriverManager.getConnection(mURL, mUsername, mPassword);
		}
		else if (mDataSource != null)
		{
			conn = mDataSource.getConnection();
		} else
		{
			throw new IllegalStateException ("Application Persistent context is not initialized");
		}
		return createPooledObjectManager(conn, namespace);
	}
	
	//Makes sure the pool holds an open object manager for the connection,
	//then returns a new object manager for the same connection
	private ObjectManager createPooledObjectManager(Connection conn, String namespace)
		throws Exception
	{
		checkPool(conn, namespace);
		
		// Every call returns a new manager. The pooled one built by checkPool is kept apart and is
		// never handed out.
		return (new CacheObjectManager (conn, namespace, true, mSettings));
	}
	
	//Object managers kept per Cache connection
	Map mPool;
	/**
	 * Keyed by the CacheConnection obtained from conn, not by conn itself. Different Connection
	 * objects that yield the same CacheConnection share one entry.
	 */
	private void checkPool(Connection conn, String namespace)
		throws Exception
	{
		// Created on first use, so mPool stays null until a manager is requested.
		if (mPool == null)
		{
			mPool = new HashMap();
		}
		// Managers whose connection has closed leave the pool, so it holds the open connections only.
		for (Iterator it = mPool.values().iterator(); it.hasNext(); )
		{
			if (!((CacheObjectManager) it.next()).isOpen())
				it.remove();
		}
		CacheConnection ccon = JDBCAdapter.getCacheConnection(conn);
		CacheObjectManager om = (CacheObjectManager) mPool.get(ccon);
		// A closed pooled manager is replaced by a new one under the same key.
		if (om != null && om.isOpen())
			return;
		mPool.put(ccon, new CacheObjectManager (conn, namespace, false, mSettings));
	}
	
	private void clearPool()
		throws Exception
	{
		// Nothing to close if no manager was ever requested.
		if (mPool == null) return;
		for (Iterator it = mPool.values().iterator(); it.hasNext(); )
		{
			CacheObjectManager pm = (CacheObjectManager) it.next();
			// Entries stay in the map after closing. checkPool removes them later because they
			// are no longer open.
			if (pm.isOpen())
			{
				pm.close();
			}
		}
	}
}
