/*
 * Answers Java2DBMapping queries from Hibernate mapping metadata built by HibernateHandler,
 * keeping every parsed class in one map keyed by Class. Class lookups go through getClassMetadata,
 * which loads lazily: for a class not yet known, it reads the SimpleName.hbm.xml resource beside
 * that class and adds every class found in the file. Property lookups take a reflected Field or
 * Method as the key and go straight to the map entry of its declaring class, so that class's
 * metadata must already be loaded. Missing metadata yields null, -1 or false, depending on the
 * return type.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.objects.reflect.CacheIndexInfo;
import com.selberix.objects.reflect.CacheRelationshipInfo;

import java.io.InputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HibernateProvider implements Java2DBMapping {

	/**
	 * Null until the path constructor runs or the first lazy lookup; classes known to have no
	 * mapping file are held with a null value.
	 */
	private HashMap<Class, ClassMetadata> classMetadata;
	
	public HibernateProvider() throws Exception   {}
	/**
	 * Parses one mapping file up front; classes not in it are still loaded lazily on first lookup.
	 */
	public HibernateProvider(String path) throws Throwable {
		HibernateHandler handler = new HibernateHandler();
		classMetadata = handler.parse(path);
	}
	
	public String cacheClassNameFor(Class clazz) {
		ClassMetadata metadata = getClassMetadata(clazz);
		if (metadata == null) return null;
		return metadata.getClassName();
	}
	public String sqlTableNameFor(Class clazz) {
		ClassMetadata metadata = getClassMetadata(clazz);
		if (metadata == null) return null;
		return metadata.getSQLTableName();
	}
	public String primaryKeyNameFor(Class clazz) {
		ClassMetadata metadata = getClassMetadata(clazz);
		if (metadata == null) return null;
		return metadata.getPrimaryKey();
	}
	public CacheIndexInfo[] allIndicesFor(Class clazz) {
		ClassMetadata metadata = getClassMetadata(clazz);
		if (metadata == null) return null;
		return metadata.getIndices();
	}
	
	public int getAccessLevel(Class clazz) {
		ClassMetadata metadata = getClassMetadata(clazz);
		if (metadata == null) return -1;
		return metadata.getAccessLevel();
	}
	
	public int getAccessType(Class clazz) {
		ClassMetadata metadata = getClassMetadata(clazz);
		if (metadata == null) return -1;
		return metadata.getAccessType();
	}
	
	public String getJavaProjectionPackage(Class clazz) {
		ClassMetadata metadata = getClassMetadata(clazz);
		if (metadata == null) return null;
		return metadata.getJavaProjectionPackageName();
	}
	
	public String getJavaProjectionClassName(Class clazz) {
		ClassMetadata metadata = getClassMetadata(clazz);
		if (metadata == null) return null;
		return metadata.getJavaProjectionClassName();
	}
	
	public String cacheFieldNameFor(Object propertyKey) {
		PropertyMetadata metadata = getPropertyMetadata(propertyKey);
		if (metadata == null) return null;
		return metadata.getName();
	}
	
	public String cacheFieldTypeFor(Object propertyKey) {
		PropertyMetadata metadata = getPropertyMetadata(propertyKey);
		if (metadata == null) return null;
		return metadata.getType();
	}
	
	public int getPropertyKind(Object propertyKey) {
		PropertyMetadata metadata = getPropertyMetadata(propertyKey);
		if (metadata == null) return -1;
		return metadata.getKind();
	}
	
	public boolean isFetchTypeEager(Object propertyKey) {
		PropertyMetadata metadata = getPropertyMetadata(propertyKey);
		if (metadata == null) return false;
		return metadata.isFetchTypeEager();
	}
	
	public CacheRelationshipInfo relationshipFor(Object propertyKey) {
		PropertyMetadata metadata = getPropertyMetadata(propertyKey);
		if (metadata == null) return null;
		return metadata.getRelationshipMetadata();
	}
	
	public boolean isSerial(Class clazz) {
		ClassMetadata metadata = getClassMetadata(clazz);
		if (metadata == null) return false;
		return metadata.getIsSerial();
	}

	
	public String getVersionID(Class clazz) {
		ClassMetadata metadata = getClassMetadata(clazz);
		if (metadata == null) return null;
		return metadata.getVersionID();		
	}
	
	public boolean isClassTransient(Class clazz) {
		ClassMetadata metadata = getClassMetadata(clazz);
		if (metadata == null) return false;
		return metadata.isTransient();
	}

	public boolean isMemberTransient(Object propertyKey) {
		PropertyMetadata metadata = getPropertyMetadata(propertyKey);
		if (metadata == null) return false;
		return metadata.isTransient();
	}
	
	public Map getPropertyParameters(Object propertyKey) {
		PropertyMetadata metadata = getPropertyMetadata(propertyKey);
		if (metadata == null) return null;
		return metadata.getPropertyParameters();
	}

	public String getDatabaseID(Class clazz) {
		ClassMetadata metadata = getClassMetadata(clazz);
		if (metadata == null) return null;
		return metadata.getDatabaseID();
	}
	public int getDatabaseIDType(Class clazz) {
		ClassMetadata metadata = getClassMetadata(clazz);
		if (metadata == null) return -1;
		return metadata.getDatabaseIDType();
	}

	/**
	 * Clearing drops cached entries, including cached misses, so later lookups read mapping files
	 * again.
	 */
	public void close() {
		if (classMetadata != null) classMetadata.clear();
	}

	/**
	 * Class features that Hibernate mappings do not supply here get fixed false or null answers.
	 */
	public boolean isPopulatable(Class clazz) {
		return false;
	}
	
	
	public boolean isXMLSerializable(Class clazz) {
		return false;
	}

	public Map getClassParameters(Class clazz) {
		return null;
	}

	public String getExtendedClass(Class clazz) {
		return null;
	}

	public String[] getImplementedClasses(Class clazz) {
		return null;
	}

	private boolean isAccessor(Method m) {
// Checking of accessor type.
		String methodName = m.getName();
		// Names starting with neither get nor set are rejected; a get method must also take no
		// parameters.
		if (   !methodName.startsWith("set")
			&& !methodName.startsWith("get")) return false;
		
		if (methodName.startsWith("get")) {
			if (m.getParameterTypes().length != 0 || 
				m.getReturnType() == null) return false;
		} else {
			if (m.getParameterTypes().length != 1 || 
				m.getReturnType() != null) return false;
		}
		return true;
	}

	private PropertyMetadata getPropertyMetadata(Object propertyKey) {
		// The key must be a reflected Member that is also an AccessibleObject, such as a Field or
		// Method, or a ClassCastException follows. Lookup uses the member's declaring class, so an
		// inherited getter is looked up under its superclass.
		Member  descriptor = ((Member)propertyKey);
		AccessibleObject accessibleDescriptor = ((AccessibleObject)descriptor);
		accessibleDescriptor.setAccessible(true);

		ClassMetadata metadata = classMetadata.get(descriptor.getDeclaringClass());
		if (metadata == null) return null;
		return metadata.getPropertyMetadata(descriptor);
	}
	
	public boolean isPropertyAnnotated(Member key) {
		return (getPropertyMetadata(key) != null);
	}

	/**
	 * The result also includes classes cached with null metadata after a lookup found no mapping
	 * file.
	 */
	public Class[] getPersistedClasses() {
		Set<Class> keys = classMetadata.keySet();
		return keys.toArray(new Class[keys.size()]);
	}
	
	/**
	 * Loads the file named by the first argument and runs ProviderTest.test on each class it maps.
	 */
	public static void main(String[] args) throws Throwable {
		HibernateProvider provider = new HibernateProvider(args[0]);
		Class[] persitedClasses = provider.getPersistedClasses();
		for (int i = 0; i < persitedClasses.length; i++) {
			ProviderTest.test(provider, persitedClasses[i]);
		}
	}
	/**
	 * A cached entry, even a null one for a class without a mapping file, is returned without
	 * reading any file.
	 */
	private ClassMetadata getClassMetadata(Class clazz) {
		if (classMetadata != null) {
			if (classMetadata.containsKey(clazz)) return classMetadata.get(clazz);
		}

		// Presetting clazz makes the file's first class element be stored under this exact Class.
		HibernateHandler handler = new HibernateHandler(clazz);
		InputStream is = lookupFile(clazz);
		if (is == null) {
			if (classMetadata == null) {
				classMetadata = new HashMap<Class, ClassMetadata>();
			}
			classMetadata.put(clazz, null);
			return null;
		}
		HashMap<Class, ClassMetadata> result;
		try {
			result = handler.parse(is);
		} catch (Throwable e) {
			// Any parse failure, including an unloadable class named in the file, surfaces as
			// IllegalArgumentException.
			throw new IllegalArgumentException("Failed to parse metadata for class: " 
											   + clazz.getName(), e);
		}
		// This local variable shadows the field, hence this.classMetadata below. The file's
		// classes, components included, are merged only when clazz itself was found.
		ClassMetadata classMetadata = result.get(clazz);
		if (classMetadata == null) {
			throw new IllegalArgumentException
				("No metadata for class " + clazz.getName() 
				 + " was not found in corresponding file.");
		} else {
			
			if (this.classMetadata == null) {
				this.classMetadata = result;
			} else {
				this.classMetadata.putAll(result);
			}
		}
		return classMetadata;
	}
	
	/**
	 * The resource name is the class's simple name plus .hbm.xml, resolved relative to the class's
	 * package, e.g. com.x.Person reads com/x/Person.hbm.xml; a nested class keeps its dollar sign,
	 * as in Outer$Inner.hbm.xml.
	 */
	private InputStream lookupFile(Class clazz) {
		String name = clazz.getName();
		int lastDotIndex = name.lastIndexOf('.');
		if (lastDotIndex >= 0) {
			name = name.substring(lastDotIndex + 1);
		}
		name += ".hbm.xml";
		return clazz.getResourceAsStream(name);
	}
}
