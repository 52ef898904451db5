package com.selberix.pojo.tools.objects;

import com.selberix.objects.reflect.CacheIndexInfo;
import com.selberix.objects.reflect.CacheRelationshipInfo;

import java.util.Map;

/**
 * Abstraction layers for all data providers.
 * This interface is used by Configurator to connect with data layer provider of choice
 * It defines a wide range of methods needed to describe information relative to persistence.
 * DownStream implementation may choose to implement only few of methods listed , and default stubs are provided in MappingNullProvider
 * Note that for most advanced functionality, you may not only need to implement provider classes but alsop implement a custon MappingToolInterface 
 *
 */
public interface Java2DBMapping {
	/**
	 * Constant used for data providers where all information is contained within class fields 
	 */
	public static final int ACCESS_TYPE_FIELD = 12001;
	/**
	 * Constant used for data providers where all information is collected mainly from getter methods 
	 */
	public static final int ACCESS_TYPE_GETTERS = 12002;
	/**
	 * Constant used for data providers where all information is contained within setter method for all the field 
	 */
	public static final int ACCESS_TYPE_SETTERS = 12004;
	/**
	 * Constant used for data providers where all information is contained within setter and getter method for all the field 
	 */
	public static final int ACCESS_TYPE_BOTH_ACCEESSORS = 12006;

	/**
	 * Indicates that Database ID value is "assigned" , i.e. set manually by application code.
	 */
	public static final int DATABASE_ID_TYPE_ASSIGNED = 0;
	/**
	 * Indicates that Database ID value is "Custom".
	 */
	public static final int DATABASE_ID_TYPE_CUSTOM = 1;

	/**
	 * Returns a name of a compiled cache class for a given java class.
	 */
	public String cacheClassNameFor(Class javaClass);
	/**
	 * SQL name of the table for a given class.
	 */
	public String sqlTableNameFor(Class javaClass);
	/**
	 * Name of a field, representing a primary key  in the database.
	 */
	public String primaryKeyNameFor(Class javaClass);
	/**
	 * Information about all indices in database 
	 */
	public CacheIndexInfo[] allIndicesFor(Class javaClass);

	/**
	 * Access level flag
	 * @return one of values defined in ReflectionHelper
	 */
	public int getAccessLevel(Class javaClass);

	/**
	 * Access type flag
	 * @return one of ACCESS_TYPE* values 
	 */
	public int getAccessType(Class javaClass);
	
	/**
	 * Java projection packages 
	 */
	public String getJavaProjectionPackage(Class javaClass);
	/**
	 * Java-to-Java projection name. Returns null if java class is not supposed to be projected
	 */
	public String getJavaProjectionClassName(Class javaClass);
	/**
	 * Name of a cache field which this property is mapped into.
	 * @see AnnotationProvider
	 */
	public String cacheFieldNameFor(Object property);
	/**
	 * Class name of a cached object contained in this field.
	 * This method gets called only if given property is java object reference.
	 */
	public String cacheFieldTypeFor(Object property);

	/**
	 * Returns relationship if this property is an object, reference or a collection 
	 */
	public CacheRelationshipInfo relationshipFor(Object property);

	/**
	 * Returns enumerator constant of property kind.
	 * @see PropertyKinds
	 */
	public int getPropertyKind(Object property);

	/**
	 * Indicates whether or not this object has EAGER fetch type.
	 */
	public boolean isFetchTypeEager(Object property);

	/**
	 * Indicates if given class is serial.
	 */
	public boolean isSerial(Class javaClass);

	/**
	 * Returns name of the field used as version id.
	 * Version ID field is a field that is incremented on each save of a persistent object.
	 * This field is used to prevent object update if it has been externaly modified. 
	 */
	public String getVersionID(Class javaClass);

	/**
	 * Checks if this whole java class is transient or not.
	 * Transient classes are classes that are not supposed to be mapped, and all reference to it are ignored.
	 */
	public boolean isClassTransient(Class javaClass);
	/**
	 * Indicates that field is transient.
	 * Transient fields are not mapped or pesisted
	 */
	public boolean isMemberTransient(Object field);

	/**
	 * Returs a map of parameters for given property.
	 * It returns a map of name/value pairs which have to be added to a cached property.
	 * That is, each pair will be put into the property node as following:
	 * <code>&lt;Parameter Name = 'key' Value ='value'&gt;</code>
	 */
	public Map getPropertyParameters(Object property);

	/**
	 * Returs name of the database ID field.
	 * If null returned, java default is used.
	 */
	public String getDatabaseID(Class javaClass);
	/**
	 * Returs type of the database ID field.
	 * Only a few options supported, see custom and assigned.
	 */
	public int getDatabaseIDType(Class javaClass);

	/**
	 * Closes all open connetion if any to all providers.
	 */
	public void close();

	/**
	 * Indicates if this class is a candinate to be populated by cache getters/Setters
	 * <code>
	 * <PRE>
	 *    public Address myAddress;
	 *    ...
	 *    public Address getMyAddress(){
	 *    	 if (myAddress==null )
	 *    		 myAddress=new Address(); 
	 * 	       return myAddress;}
	 * </PRE>
	 * </code>
	 */
	public boolean isPopulatable(Class javaClass);

	/**
	 * Marks this class as XML serializable.
	 */
	public boolean isXMLSerializable(Class javaClass);

	/**
	 * Returns a map of parameters for given class.
	 * It returns a map of parameters that needs to be added to a cached class node as parameters
	 * That is, each pair will be put into the class node as following:
	 * <code>&lt;Parameter Name = 'key' Value ='value'&gt;</code>
	 */
	public Map getClassParameters(Class javaClass);

	/**
	 * Class, this class has to be extended from.
	 * Classes specified in this field does not have to be mapped in this run of the persister, this is user responsibility to check the dependencies.
	 */
	public String getExtendedClass(Class javaClass);

	/**
	 * This is and array of interfaces this class has to implement. 
	 * Classes specified in this field does not have to be mapped in this run of the persister, this is user responsibility to check the dependencies.
	 */
	public String[] getImplementedClasses(Class javaClass);

}
