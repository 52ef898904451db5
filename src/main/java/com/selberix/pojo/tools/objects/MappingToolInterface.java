package com.selberix.pojo.tools.objects;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Adds to the provider queries the state of one mapping run: the registry of mapped classes,
 * exclusions, defaults and the dependency set.
 */
public interface MappingToolInterface extends Java2DBMapping {
	/**
	 * Returns a name of a compiled cache class which corresponds to a java class with given name.
	 * This method returns null if no corresponding Cache class was not created before.
	 */
	public String cacheMappedClassNameFor(String javaClassName);

	/**
	 * realClass is true when the class itself is mapped and false when it is seen only as a field
	 * type.
	 */
	public void classMapped(String javaClassName, String cacheClassName, boolean realClass);

	/**
	 * Allow the default field name provider to be overriden.
	 * @param object
	 * @param pendingProperties
	 * @return
	 */
	public String cacheFieldNameFor(Object object, Set pendingProperties);

	public Map getTypemap();

	public Set listUnmappedFields(Class pojoClass);

	public void addExclusions(Collection classes) ;
	
	public boolean registerDependency(Class cl);

	/**
	 * JavaCacheClassMapper passes a single one of Modifier.PUBLIC, PRIVATE or PROTECTED here.
	 */
	public void setDefaultAccessLevel(int reflectionHelperAccessLevel);

	/**
	 * Sets default projection package
	 * @param packageName
	 */
	public void setDefaultJavaProjectionPackage(String packageName);

	public void setDefaultReplacement(char key , String replacement);

	public void setUseGettersOnly(boolean useGettersOnly);
	/**
	 * sets the default access type used 
	 * @param constant one of the interface constants 
	 */
	public void setDefaultAccessType(int constant);
	
	public void addMetadataProvider(Java2DBMapping provider );

	/**
	 * Tests whether or not this class name is forced to be excluded on request
	 * @param className
	 * @return
	 */
	public boolean testForExclusion(String className);

	/**
	 * JavaCacheClassMapper passes its own set here, and the tool records dependencies into it.
	 */
	public void setDependecies(Set depsToUse);

	public void setIgnoreNestedGenerics(boolean doit);

	
}
