package com.selberix.pojo;

/**
 * Implements Cloneable, so clone() returns a shallow copy that shares references such as the
 * ClassLoader.
 */
public abstract class Settings implements Cloneable
{
	//Class Loader is used to access the domain classes
	public abstract ClassLoader getClassLoader();
	public abstract void setClassLoader(ClassLoader cl);

	//Toggle between using strong references (ordinary references) and weak references to the objects 
	//obtained from the database
	public abstract int getClientCacheType();
	public abstract int setClientCacheType(int value);
	
	//Toggle between eager and lazy fetch policies
	public abstract int getFetchPolicy();
	public abstract int setFetchPolicy(int value);
	
	/**
	 * Accepts exactly the two cache constants. Anything else throws, including the combination
	 * 0x30.
	 */
	protected static void checkClientCacheType(int value)
	{
		switch (value)
		{
			case ObjectManager.CLIENT_CACHE_STRONG	:  
			case ObjectManager.CLIENT_CACHE_WEAK	:
				break;
			default:
				throw new IllegalArgumentException ("Invalid value for Client Cache Type. Supported values: ObjectManager.CLIENT_CACHE_STRONG and ObjectManager.CLIENT_CACHE_WEAK");
		}
	}

	protected static void checkFetchPolicy(int value)
	{
		switch (value)
		{
			case ObjectManager.FETCH_POLICY_EAGER	:
			case ObjectManager.FETCH_POLICY_LAZY	:  
				break;
		default:
			throw new IllegalArgumentException ("Invalid value for Fetch Policy. Supported values: ObjectManager.FETCH_POLICY_EAGER and ObjectManager.FETCH_POLICY_LAZY");
		}
	}
	
	/**
	 * The catch branch is not reached because this class implements Cloneable.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		} catch (CloneNotSupportedException ignored)
		{
			return null;
		}
	}
}
