package com.selberix.pojo.tools.objects;

import com.selberix.cache.ClassDictionary.ClassDef;
import com.selberix.cache.ClassDictionary.PropertyDef;
import com.selberix.cache.SysDatabase;
import com.selberix.objects.Database;
import com.selberix.objects.reflect.CacheIndexInfo;
import com.selberix.objects.reflect.CacheRelationshipInfo;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The merge mode of the Persister. During the collection pass it answers the mapping queries
 * through the given mapping tool and notes, class by class, which properties the Java class maps.
 * When a class is done (listUnmappedFields), the server's existing definition of its class is
 * compared with them. getCollectedDataProvider then hands the generation pass the properties that
 * the server's definitions hold and the Java classes no longer map, so they are defined again.
 */
public class ClassMergeTool implements MappingToolInterface {
	private Database mDatabase;
	private MappingToolInterface mMappingTool;
	/**
	 * Server names of the properties mapped for the class being collected.
	 */
	private Set mMappedNames = new HashSet();
	/**
	 * Java class to the set of PropertyDef the server holds and the class no longer maps.
	 */
	private Map mUnmapped = new HashMap();

	public ClassMergeTool(Database database, MappingToolInterface mappingTool) {
		mDatabase = database;
		mMappingTool = mappingTool;
	}

	/**
	 * Answers for the unmapped properties found so far; asked only for them, it is ClassMerger of
	 * DefaultMappingTool.
	 */
	public Java2DBMapping getCollectedDataProvider() {
		return new CollectedData();
	}

	/**
	 * Notes the property as mapped unless it is transient.
	 */
	public String cacheFieldTypeFor(Object member) {
		if (!mMappingTool.isMemberTransient(member))
			mMappedNames.add(mMappingTool.cacheFieldNameFor(member));
		return mMappingTool.cacheFieldTypeFor(member);
	}

	/**
	 * Called once a class's members are mapped: the properties of the server's definition of
	 * its class that were not mapped are kept for the collected data provider.
	 */
	public Set listUnmappedFields(Class pojoClass) {
		Set unmapped = new HashSet();
		try {
			ClassDef def = ((SysDatabase)mDatabase).getDictionary().load(mMappingTool.cacheClassNameFor(pojoClass));
			for (Iterator iter = (def == null) ? null : def.properties.iterator(); iter != null && iter.hasNext();) {
				PropertyDef prop = (PropertyDef) iter.next();
				if (!mMappedNames.contains(prop.name))
					unmapped.add(prop);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the definition of " + pojoClass.getName() + ": " + e.getMessage());
		}
		mMappedNames.clear();
		mUnmapped.put(pojoClass, unmapped);
		return unmapped;
	}

	// ---- everything else is the mapping tool's answer ----
	public String cacheMappedClassNameFor(String javaClassName) {
		return mMappingTool.cacheMappedClassNameFor(javaClassName);
	}

	public void classMapped(String javaClassName, String cacheClassName, boolean realClass) {
		mMappingTool.classMapped(javaClassName, cacheClassName, realClass);
	}

	public String cacheFieldNameFor(Object object, Set pendingProperties) {
		return mMappingTool.cacheFieldNameFor(object, pendingProperties);
	}

	public Map getTypemap() {
		return mMappingTool.getTypemap();
	}

	public void addExclusions(Collection classes) {
		mMappingTool.addExclusions(classes);
	}

	public boolean registerDependency(Class cl) {
		return mMappingTool.registerDependency(cl);
	}

	public void setDefaultAccessLevel(int level) {
		mMappingTool.setDefaultAccessLevel(level);
	}

	public void setDefaultJavaProjectionPackage(String packageName) {
		mMappingTool.setDefaultJavaProjectionPackage(packageName);
	}

	public void setDefaultReplacement(char key, String replacement) {
		mMappingTool.setDefaultReplacement(key, replacement);
	}

	public void setUseGettersOnly(boolean useGettersOnly) {
		mMappingTool.setUseGettersOnly(useGettersOnly);
	}

	public void setDefaultAccessType(int constant) {
		mMappingTool.setDefaultAccessType(constant);
	}

	public void addMetadataProvider(Java2DBMapping provider) {
		mMappingTool.addMetadataProvider(provider);
	}

	public boolean testForExclusion(String className) {
		return mMappingTool.testForExclusion(className);
	}

	public void setDependecies(Set depsToUse) {
		mMappingTool.setDependecies(depsToUse);
	}

	public void setIgnoreNestedGenerics(boolean doit) {
		mMappingTool.setIgnoreNestedGenerics(doit);
	}

	public String cacheClassNameFor(Class javaClass) {
		return mMappingTool.cacheClassNameFor(javaClass);
	}

	public String sqlTableNameFor(Class javaClass) {
		return mMappingTool.sqlTableNameFor(javaClass);
	}

	public String primaryKeyNameFor(Class javaClass) {
		return mMappingTool.primaryKeyNameFor(javaClass);
	}

	public CacheIndexInfo[] allIndicesFor(Class javaClass) {
		return mMappingTool.allIndicesFor(javaClass);
	}

	public int getAccessLevel(Class javaClass) {
		return mMappingTool.getAccessLevel(javaClass);
	}

	public int getAccessType(Class javaClass) {
		return mMappingTool.getAccessType(javaClass);
	}

	public String getJavaProjectionPackage(Class javaClass) {
		return mMappingTool.getJavaProjectionPackage(javaClass);
	}

	public String getJavaProjectionClassName(Class javaClass) {
		return mMappingTool.getJavaProjectionClassName(javaClass);
	}

	public String cacheFieldNameFor(Object property) {
		return mMappingTool.cacheFieldNameFor(property);
	}

	public CacheRelationshipInfo relationshipFor(Object property) {
		return mMappingTool.relationshipFor(property);
	}

	public int getPropertyKind(Object property) {
		return mMappingTool.getPropertyKind(property);
	}

	public boolean isFetchTypeEager(Object property) {
		return mMappingTool.isFetchTypeEager(property);
	}

	public boolean isSerial(Class javaClass) {
		return mMappingTool.isSerial(javaClass);
	}

	public String getVersionID(Class javaClass) {
		return mMappingTool.getVersionID(javaClass);
	}

	public boolean isClassTransient(Class javaClass) {
		return mMappingTool.isClassTransient(javaClass);
	}

	public boolean isMemberTransient(Object field) {
		return mMappingTool.isMemberTransient(field);
	}

	public Map getPropertyParameters(Object property) {
		return mMappingTool.getPropertyParameters(property);
	}

	public String getDatabaseID(Class javaClass) {
		return mMappingTool.getDatabaseID(javaClass);
	}

	public int getDatabaseIDType(Class javaClass) {
		return mMappingTool.getDatabaseIDType(javaClass);
	}

	public void close() {
		mMappingTool.close();
	}

	public boolean isPopulatable(Class javaClass) {
		return mMappingTool.isPopulatable(javaClass);
	}

	public boolean isXMLSerializable(Class javaClass) {
		return mMappingTool.isXMLSerializable(javaClass);
	}

	public Map getClassParameters(Class javaClass) {
		return mMappingTool.getClassParameters(javaClass);
	}

	public String getExtendedClass(Class javaClass) {
		return mMappingTool.getExtendedClass(javaClass);
	}

	public String[] getImplementedClasses(Class javaClass) {
		return mMappingTool.getImplementedClasses(javaClass);
	}

	/**
	 * Describes the unmapped properties (PropertyDef of the server's dictionary) as their
	 * definitions say; about Java classes and members it knows nothing.
	 */
	private class CollectedData extends MappingNullProvider implements DefaultMappingTool.ClassMerger {

		public Set listUnmappedFields(Class clazz) {
			Set res = (Set) mUnmapped.get(clazz);
			return (res == null) ? new HashSet() : res;
		}

		public String cacheFieldNameFor(Object property) {
			return (property instanceof PropertyDef) ? ((PropertyDef) property).name : null;
		}

		public String cacheFieldTypeFor(Object property) {
			return (property instanceof PropertyDef) ? ((PropertyDef) property).type : null;
		}

		/**
		 * The kinds the class generator writes: 17 relationship, 1 array, 8 list, 32 and 64
		 * binary and character streams, 0 any other attribute.
		 */
		public int getPropertyKind(Object property) {
			if (!(property instanceof PropertyDef))
				return -1;
			PropertyDef prop = (PropertyDef) property;
			if (prop.relationship)
				return 17;
			if ("array".equals(prop.collection))
				return 1;
			if ("list".equals(prop.collection))
				return 8;
			if ("%Library.GlobalBinaryStream".equals(prop.type))
				return 32;
			if ("%Library.GlobalCharacterStream".equals(prop.type))
				return 64;
			return 0;
		}

		public CacheRelationshipInfo relationshipFor(Object property) {
			if (!(property instanceof PropertyDef) || !((PropertyDef) property).relationship)
				return null;
			PropertyDef prop = (PropertyDef) property;
			Relationship rel = new Relationship();
			rel.parentChild = "parent".equals(prop.cardinality) || "children".equals(prop.cardinality);
			rel.pointsToManyOrChildren = "many".equals(prop.cardinality) || "children".equals(prop.cardinality);
			rel.inverseClass = prop.type;
			rel.inverseField = prop.inverse;
			return rel;
		}

		public Map getPropertyParameters(Object property) {
			return (property instanceof PropertyDef) ? new HashMap(((PropertyDef) property).parameters) : null;
		}
	}
}
