/*
 * Holds the mapping settings gathered for one persisted Java class: its Java and SQL names, access
 * level and access type codes, version and database identifiers, boolean flags, per-member
 * property metadata and a list of index descriptions. Values go in through the protected setters
 * and come back through matching getters, and nothing here checks that the fields agree with one
 * another.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.objects.reflect.CacheIndexInfo;
import com.selberix.pojo.annotations.AccessLevel;
import com.selberix.pojo.annotations.AccessType;

import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

class ClassMetadata {
	private String className;
	private String sqlTableName;
	private String primaryKeyName;
	private String javaProjectionPackage;
	private String javaProjectionClassName;
	private int accessLevel;
	private int accessType;
	private String versionID;
	private String databaseID; 
	private int databaseIDType;
	private boolean isSerial;
	private boolean isTransient;
	private HashMap<Member, PropertyMetadata> propertyMetadata;
	private ArrayList<CacheIndexInfo> indices;
	private boolean populatable;
	private boolean xmlSerializable;
	private HashMap classParameters;
	private String extendedClass;
	private String[] implementedClasses;
	
	/**
	 * Every reference starts as null, every int code as -1 meaning unset, and every flag as false;
	 * only the property map and the index list are created here, so those two are never null.
	 */
	ClassMetadata() {
		this.className = null;
		this.sqlTableName = null;
		this.primaryKeyName = null;
		this.javaProjectionPackage = null;
		this.javaProjectionClassName = null;
		this.accessLevel = -1;
		this.accessType = -1;
		this.versionID = null;
		this.databaseID = null;
		this.databaseIDType = -1;
		this.isSerial = false;
		this.isTransient = false;
		this.populatable = false;
		this.xmlSerializable = false;
		this.classParameters = null;
		this.extendedClass = null;
		this.implementedClasses = null;
		
		this.propertyMetadata = new HashMap<Member, PropertyMetadata>();
		indices = new ArrayList<CacheIndexInfo>();
	}
	
	/**
	 * An empty string is ignored and leaves the previous value, null at first, in place; the
	 * argument must be non-null because equals is called on it. The same rule holds for the other
	 * name setters below.
	 */
	protected void setClassName(String className) {
		if (! className.equals( "" ) )
			this.className = className;
	}
	
	protected String getClassName() {
		return this.className;
	}
	
	protected void setSQLTableName(String sqlTableName) {
		if (! sqlTableName.equals( "" ) )
			this.sqlTableName = sqlTableName;
	}
	
	protected String getSQLTableName() {
		return this.sqlTableName;
	}
	
	protected void setPrimaryKey( String primaryKeyName ) {
		if ( ! primaryKeyName.equals( "" ) )
			this.primaryKeyName = primaryKeyName;
	}
	
	protected String getPrimaryKey() {
		return this.primaryKeyName;
	}
	
	protected void setJavaProjectionPackageName(String javaProjectionPackage) {
		if (! javaProjectionPackage.equals( "" ))
			this.javaProjectionPackage = javaProjectionPackage;
	}
	
	protected String getJavaProjectionPackageName() {
		return this.javaProjectionPackage;
	}
	
	protected void setJavaProjectionClassName(String javaProjectionClassName) {
		if (! javaProjectionClassName.equals( "" ))
			this.javaProjectionClassName = javaProjectionClassName;
	}
	
	protected String getJavaProjectionClassName() {
		return this.javaProjectionClassName;
	}
	
	/**
	 * Stores the java.lang.reflect.Modifier bit for the enum value, so getAccessLevel can be
	 * compared with Modifier constants; UNDEFINED resets it to the -1 unset marker.
	 */
	protected void setAccessLevel(AccessLevel accessLevel){
		switch (accessLevel) {
		case PUBLIC: this.accessLevel = Modifier.PUBLIC;
			break;
		case PROTECTED: this.accessLevel = Modifier.PROTECTED;
			break;
		case PRIVATE: this.accessLevel = Modifier.PRIVATE;
			break;
		case UNDEFINED: this.accessLevel = -1;
			break;
		default: break;
		}
	}
	
	protected int getAccessLevel() {
		return this.accessLevel;
	}
	
	/**
	 * Maps FIELD and PROPERTY onto the Java2DBMapping access-type constants; any other enum value
	 * leaves the current code, -1 if never set, untouched.
	 */
	protected void setAccessType(AccessType accessType) {
		switch (accessType) {
			case FIELD: this.accessType = Java2DBMapping.ACCESS_TYPE_FIELD;
				break;
			case PROPERTY: this.accessType = Java2DBMapping.ACCESS_TYPE_BOTH_ACCEESSORS;
				break;
			default: break;
		}
	}
	
	protected int getAccessType() {
		return this.accessType;
	}
	
	/**
	 * Like setIsTransient, this only turns the flag on; no method here clears it.
	 */
	protected void setIsSerial() {
		this.isSerial = true;
	}
	
	protected void setIsTransient() {
		this.isTransient = true;
	}
	
	protected boolean isTransient() {
		return this.isTransient;
	}
	
	protected void setVersionID(String versionID) {
		this.versionID = versionID;
	}
	
	protected boolean getIsSerial() {
		return this.isSerial;
	}
	
	protected String getVersionID() {
		return this.versionID;
	}
	
	protected void setDatabaseID(String databaseID) {
		this.databaseID = databaseID;
	}
	
	protected String getDatabaseID() {
		return this.databaseID;
	}
	
	protected void setDatabaseIDType(int databaseIDType) {
		this.databaseIDType = databaseIDType;
	}
	
	protected int getDatabaseIDType() {
		return this.databaseIDType;
	}
	
	/**
	 * Keyed by the reflected field or method; a second call with the same Member replaces the
	 * earlier entry.
	 */
	protected void addPropertyMetadata(Member key, PropertyMetadata propertyMetadata) {
		this.propertyMetadata.put(key, propertyMetadata);
	}
	
	/**
	 * Returns null for a member that was never added.
	 */
	protected PropertyMetadata getPropertyMetadata(Member key) {
		return this.propertyMetadata.get(key);
	}
	
	/**
	 * Each call appends a new IndexMetadata, which must be a CacheIndexInfo to fit the list;
	 * entries with the same name are not merged.
	 */
	protected void setIndex( String[] data, String description, boolean isIdKey, 
			String name, boolean isPrimaryKey, String[] propertyNames, String sqlName, 
			String type, boolean isUnique, String[] collation) {
		IndexMetadata im = new IndexMetadata(data, description, isIdKey, name,
											 isPrimaryKey, propertyNames, sqlName, type,
											 isUnique, collation);
		indices.add(im);
	}
	
	/**
	 * Returns null rather than an empty array when no index was added, so callers must check for
	 * null; otherwise a new array in insertion order.
	 */
	protected CacheIndexInfo[] getIndices() {
		if (indices == null || indices.isEmpty()) return null;
		return  indices.toArray(new CacheIndexInfo[indices.size()]);
	}
	
	protected void setPopulatable(boolean populatable) {
		this.populatable = populatable;
	}
	
	protected void setXMLSerializable(boolean serializable) {
		this.xmlSerializable = serializable;
	}
	
	protected boolean isPopulatable() {
		return this.populatable;
	}
	
	protected boolean isXMLSerializable() {
		return this.xmlSerializable;
	}
	
	/**
	 * The map is kept as given, not copied, so later changes by the caller show through
	 * getClassParameters.
	 */
	protected void setClassParameters(HashMap classParams) {
		this.classParameters = classParams;
	}
	
	protected HashMap getClassParameters() {
		return this.classParameters;
	}
	
	protected void setExtendedClass(String className) {
		this.extendedClass = className;
	}
	
	protected String getExtendedClass() {
		return this.extendedClass;
	}
	
	/**
	 * The array is stored by reference, as the class parameters are.
	 */
	protected void setImplementedClasses(String[] interfaces) {
		this.implementedClasses = interfaces;
	}
	
	protected String[] getImplementedClasses() {
		return this.implementedClasses;
	}

}
