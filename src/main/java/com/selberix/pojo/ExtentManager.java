package com.selberix.pojo;

import java.util.Collection;
import java.util.Map;

/*
 * The methods that define access to the extent management functions.
 * 
 * The following functionality included here:
 * populate(Class, int) - populate class and return an int result
 * populate(Collection, int, int) - populate classes together and return the counts per class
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

	/**
	 * Populates the classes together, each with count times its weight (see
	 * CachePOJOExtentManager). The result maps each class to the number of objects made, and
	 * "TOTAL" to their sum.
	 */
	public Map populate(Collection domainClasses, int count, int depth)
			throws Exception;
	
	public void killExtent(Class domainClass)
		throws Exception;
	
	public void rebuildIndices(Class domainClass)
		throws Exception;
	
	public void deleteClassDefinition(Class domainClass)
		throws Exception;	
}
