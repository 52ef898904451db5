package com.selberix.pojo.tools.objects;

import com.selberix.objects.reflect.CacheIndexInfo;
import com.selberix.objects.reflect.CacheRelationshipInfo;

import java.util.Map;

/**
 *  Null Provider simply returns null, and nothing more. 
 *  It may be useful in a test environment to debug the classes.
 *  Additionally, it can be used as a base class for creating of arbitrary custom mappers 
 *  and may need two or three methods overriden.
 *
 */
public class MappingNullProvider implements Java2DBMapping{
	public String cacheClassNameFor(Class javaClass) {
		return null;
	}

	public String sqlTableNameFor(Class javaClass){
		return null;
	}


	public String primaryKeyNameFor(Class javaClass) {
		return null;
	}

	public CacheIndexInfo[] allIndicesFor(Class javaClass) {
		return null;
	}

	/**
	 * -1 matches none of the tool's access level constants, so subclasses used for mapping must
	 * override this.
	 */
	public int getAccessLevel(Class javaClass) {
		return -1;
	}

	/**
	 * -1 matches no ACCESS_TYPE_* constant; JavaCacheClassMapper.mapClass throws for it if it
	 * reaches the tool.
	 */
	public int getAccessType(Class javaClass){
		return -1;
	}

	public String getJavaProjectionPackage(Class javaClass) {
		return null;
	}

	public String getJavaProjectionClassName(Class javaClass){
		return null;
	}

	public String cacheFieldNameFor(Object property) {
		return null;
	}

	public String cacheFieldTypeFor(Object property) {
		return null;
	}

	public CacheRelationshipInfo relationshipFor(Object javaField){
		return null;
	}

	/**
	 * -1 means no kind, the same value PropertyMetadata starts with.
	 */
	public int getPropertyKind(Object property){
		return -1;
	}

	public boolean isFetchTypeEager(Object property) {
		return false;
	}
	
	public boolean isSerial(Class javaClass) {
		return false;
	}

	public String getVersionID(Class javaClass) {
		return null;
	}

	public boolean isClassTransient(Class javaClass) {
		return false;
	}


	public boolean isMemberTransient(Object field){
		return false;
	}
	
	public Map getPropertyParameters(Object property){
		return null;
	}

	public String getDatabaseID(Class javaClass) {
		return null;
	}
	
	/**
	 * -1 is neither DATABASE_ID_TYPE_ASSIGNED nor DATABASE_ID_TYPE_CUSTOM.
	 */
	public int getDatabaseIDType(Class javaClass) {
		return -1;
	}

	/**
	 * Holds no connections, so there is nothing to release.
	 */
	public void close(){
	}

	public boolean isPopulatable(Class pojoClass){
		return false;
	}
	
	public boolean isXMLSerializable(Class javaClass){
		return false;
	}

	public Map getClassParameters(Class javaClass){
		return null;
	}

	public String getExtendedClass(Class javaClass) {
		return null;
	}

	public String[] getImplementedClasses(Class javaClass) {
		return null;
	}

}
