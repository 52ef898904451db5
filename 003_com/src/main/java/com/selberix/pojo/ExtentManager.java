package com.selberix.pojo;

/*
 * The methods that define access to the extent management functions.
 * 
 * The following functionality included here:
 * populate(Class, int) - populate class and return an int result
 * killExtent (Class) - clear extents
 * rebuildIndices (Class) - rebuild index for class
 * deleteClassDefinition (Class) - delete class definition
 */

public interface ExtentManager 
{
	/**
	 * Works on the extent of domainClass. The implementation decides how count and the returned
	 * int are interpreted.
	 */
	public int populate(Class domainClass, int count)
			throws Exception;
	
	public void killExtent(Class domainClass)
		throws Exception;
	
	public void rebuildIndices(Class domainClass)
		throws Exception;
	
	public void deleteClassDefinition(Class domainClass)
		throws Exception;	
}
