package com.selberix.pojo;

import java.util.Properties;

import javax.sql.DataSource;

/**
 * This is a factory for ObjectManager objects. It can be initialized from Properties,
 * from URL, username and password, or from a DataSource, and provides default settings.
 *
 */
public interface ObjectManagerFactory 
{
	public boolean isOpen();
	
	public void close()
		throws Exception;
	
	/**
	 * On ApplicationContext only one of these three setters may be used. A different one throws
	 * IllegalStateException until close().
	 */
	public void setProperties(Properties props);
	
	public void setConnectionOptions(String url, String username, String password);
	
	public void setDataSource(DataSource dataSource);
	
	public ObjectManager createObjectManager()
		throws Exception;
	
	public Settings defaultSettings();
}
