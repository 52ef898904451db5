/*
 * Builds persistent-class mappings for a Java class through a pluggable MappingToolInterface that
 * holds all mapping decisions and results. mapClass(Class) asks the tool for an access type,
 * collects either persistable fields or getter/setter pairs, and hands them to mapInternal. The
 * mapping then proceeds as class name first, then every property, then a report of unmapped
 * fields. The dependency set is shared with the tool and is read back through getDependencies;
 * close() clears it together with the per-run state. generateField, enableVersionChecking and the
 * three-argument handleIdField are empty hooks meant for subclasses.
 */
package com.privitec.tools.objects;

import com.selberix.cache.ClassAnalizer;
import com.selberix.objects.reflect.CacheIndexInfo;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JavaCacheClassMapper {

  protected MappingToolInterface mMappingTool;
  /**
   * The same set object is handed to the tool in the constructor and in setORMTool, so types the
   * tool records end up here.
   */
  protected Set mDependencies;
  /**
   * Set at the start of each mapInternal run and read by getDependencies; null after close().
   */
  protected Class mInitialClass;
  /**
   * When true, properties whose type the tool cannot map are skipped; when false, they are mapped
   * as %Library.RegisteredObject.
   */
  protected boolean mIgnoreExcludedProperties = true;
  /**
   * Holds the property name tryInferId accepted as the ID. It is reset for every mapped class, so
   * one class's inferred ID never affects the next.
   */
  protected String mInferredId = null;


  public JavaCacheClassMapper() {
    mDependencies = new HashSet();
    mMappingTool = new DefaultMappingTool(mDependencies);
  }

  /**
   * Call this before the other configuration setters. They forward straight to the current tool,
   * so settings made earlier stay with the replaced tool.
   */
  public void setORMTool(MappingToolInterface tool) {
    mMappingTool = tool;
    mMappingTool.setDependecies(mDependencies);
  }
  
  public void setDefaultReplacement(char ch, String repl) {
    mMappingTool.setDefaultReplacement(ch, repl);
  }

  /**
   * Bits are tested private, protected, public in that order, so PRIVATE gives 2, PROTECTED 4 and
   * PUBLIC 1. A mask with none of them, such as 0 for package access, throws
   * IllegalArgumentException.
   */
  public void setDefaultAccessLevel(int level) {
    int access;
    // Translate java.lang.reflect.Modifier flags into the mapping tool's access codes
    if (Modifier.isPrivate(level)) {
      access = 2;
    } else if (Modifier.isProtected(level)) {
      access = 4;
    } else if (Modifier.isPublic(level)) {
      access = 1;
    } else {
      throw new IllegalArgumentException("Invalid value for access level:" + level);
    }

    mMappingTool.setDefaultAccessLevel(access);
  }

  public void addExclusions(Collection exclusions) {
    mMappingTool.addExclusions(exclusions);
  }

  public void ignoreNestedGenerics() {
    mMappingTool.setIgnoreNestedGenerics(true);
  }

  
  public void mapClass(Class javaClass) throws Exception {
    int accessType;

    // Getters-only access maps with full=true and both-accessors access with full=false.
    // Setters-only and unknown codes throw before anything is mapped.
    accessType = mMappingTool.getAccessType(javaClass);
    switch (accessType) {
      case Java2DBMapping.ACCESS_TYPE_FIELD:
        // Cache reflection only:
        mapClassByFields(javaClass);
        break;
      case Java2DBMapping.ACCESS_TYPE_GETTERS:
        mapInterface(javaClass, true);
        break;
      case Java2DBMapping.ACCESS_TYPE_SETTERS:
        throw new IllegalArgumentException("Setters Only are not implemented.");
      case Java2DBMapping.ACCESS_TYPE_BOTH_ACCEESSORS:
        mapInterface(javaClass, false);
        break;
      default:
        throw new IllegalArgumentException("Unknown access type: " + accessType);
    }


  }

  private void mapClassByFields(Class javaClass) throws Exception
  {
    Set fieldsSet;

    fieldsSet = ClassAnalizer.getPersistableFields(javaClass, null,
												   mMappingTool.getAccessLevel(javaClass), false);
    mapInternal(javaClass, fieldsSet);
  }

  private void mapInterface(Class javaClass, boolean full) throws Exception
  {
    Set propertiesSet;

    propertiesSet = ClassAnalizer.getGetSetPairs(javaClass, mMappingTool.getAccessLevel(javaClass), full);
    mapInternal(javaClass, propertiesSet);
  }

  public void mapBean(Class javaClass) throws Exception {
    mapInterface(javaClass, false);
  }
  
  /**
   * mInitialClass is set before mapping starts, so mapClassName keeps it instead of overwriting
   * it.
   */
  private void mapInternal(Class javaClass, Set propertiesSet) throws Exception {
    mInitialClass = javaClass;
    
    mInferredId = null;

    Class clazz;
    String name;
    String parentName;
    
    clazz = javaClass;
    Package pack = clazz.getPackage();
    parentName = pack == null ? null : pack.getName();
    name = clazz.getName();

    // Take off the package specified:
    if (parentName != null && name.startsWith(parentName)) {
      name = name.substring(parentName.length() + 1);
    }

		
    mapClass(propertiesSet, javaClass);
  }
  
  protected void mapClass(Set propertiesSet, Class javaClass) throws Exception {
    Set mappedFieldsSet = new HashSet();

    // The class name is registered before any field, and unmapped fields are listed only after all
    // properties have gone through mapField.
    mapClassName(javaClass);
    mapAllFields(propertiesSet, mappedFieldsSet, javaClass);
    mapUnmappedFields(javaClass);
  }

  /**
   * Without function dependencies, or before any class is mapped, this returns the live shared set
   * itself, so callers that modify it change the mapper's state. Otherwise it returns a separate
   * set: method-dependent types minus transient, primitive-mapped and excluded classes, plus every
   * recorded dependency.
   */
  public Set getDependencies(boolean includeFunctionDependencies) {
    Set result;

    if (!includeFunctionDependencies || mInitialClass == null) {
      return mDependencies;
    } else {
      result = ClassAnalizer.getMethodDependentTypes(mInitialClass,
                                                     mMappingTool.getAccessLevel(mInitialClass));
      // Filter out the ignores:
      Iterator i = result.iterator();
      Class clazz;

      while (i.hasNext()) {
        clazz = (Class)i.next();

        if (mMappingTool.isClassTransient(clazz) ||
				DefaultMappingProvider.testForPrimitiveType(clazz) != null ||
				mMappingTool.testForExclusion(clazz.getName())) {
          i.remove();
        }
      }

      result.addAll(mDependencies);
      return result;
    }
  }

  /**
   * Copies into a fresh HashMap, so callers cannot change the tool's map. The result is empty when
   * the tool has none.
   */
  public Map getTypeMap() {
    Map result = new HashMap();
    Map myMap = mMappingTool.getTypemap();

    if (myMap != null) {
      result.putAll(myMap);
    }

    return result;
  }

  
  /////// Utility Methods: ////////


  protected String mapClassName(Class clazz) throws Exception {
    String className = clazz.getName();
    String result;
    // Cache class name
    result = mMappingTool.cacheMappedClassNameFor(className);
    if (result != null) {
      // The class has already been mapped
      return className;
    }
    
    result = mMappingTool.cacheClassNameFor(clazz);

    if (mInitialClass == null) {
      mInitialClass = clazz;
    }
    mMappingTool.classMapped(className, result, true);
    return className;
  }

  protected void mapField(PropertyDescriptor member, Set methodsSet, Set mappedMethods) throws Exception {
    // Transient members are dropped entirely: they get no type registration and no generateField
    // call.
    if (mMappingTool.isMemberTransient(member)) {
      return;
    }

    Class fieldType = DefaultMappingProvider.typeOfField(member);
    String name;

    name = mMappingTool.cacheFieldTypeFor(member);
    if (name == null) {
      if (!mIgnoreExcludedProperties) {
        name = "%Library.RegisteredObject";
      } else {
        return;
      }
    }

        
    String typeName = fieldType.getName();
        
    // Make sure the type is not a Map, a Collection or an array
    if (!Map.class.isAssignableFrom(fieldType) &&
        !Collection.class.isAssignableFrom(fieldType) &&
        !fieldType.isArray()) {
      mMappingTool.classMapped(typeName, name, false);
    }

    generateField(member, methodsSet, mappedMethods, fieldType, name, typeName);
  }

  protected void generateField(Object member, Set methodsSet, Set mappedMethods, Class fieldType, String name,
                               String typeName) throws Exception {
  }

  protected void mapUnmappedFields(Class clazz) throws Exception {
    mMappingTool.listUnmappedFields(clazz);
  }

  protected void enableVersionChecking(PropertyDescriptor member, Set methodsSet, Set mappedMethods)
    throws Exception {
  }


  /**
   * Runs two passes over the properties. The first pass collects every property name except the
   * version and ID properties into propertyObjects, and calls the version hook when it meets the
   * version property. The second pass calls mapField for each remaining property, so each call
   * sees the complete name set. Returns true when properties is non-empty.
   */
  protected boolean mapAllFields(Set properties, Set setMethods, Class parentClass) throws Exception {
    Iterator iterator;
    Set propertyObjects = new HashSet(properties.size());
    boolean hasFields = false;
    String versionID;
    PropertyDescriptor member;

    versionID = mMappingTool.getVersionID(parentClass);

    String databaseID = mMappingTool.getDatabaseID(parentClass);
    // The tool's explicit database ID takes precedence. Inference from the properties is tried
    // only when the tool returns none.
    if (databaseID == null) {
      databaseID = tryInferId(parentClass, properties);
    }

    boolean skipId = handleIdField(parentClass, databaseID);

    // For a serial ID (type 1) databaseID becomes null. No property name equals null, so the ID
    // property is then mapped like any other property; for an embedded ID (type 0) it stays
    // excluded from both passes.
    if (skipId) {
      databaseID = null; // to skip unnecessary calls in the loop below
    }
                                                       
    boolean versionMapped = false;                   

    iterator = properties.iterator();

    String memberName;
    while (iterator.hasNext()) {
      member = (PropertyDescriptor)iterator.next();
      hasFields = true;

      memberName = member.getName();
      // Version!
      if (memberName.equals(versionID)) {
        enableVersionChecking(member, propertyObjects, setMethods);
        versionMapped = true;
        continue;
      }

      if (memberName.equals(databaseID)) {
        continue;
      }

      propertyObjects.add(memberName);
      
    }

    // The version is named but no property carries it, so it is taken from a declared field.
    // getDeclaredField searches only parentClass itself and throws NoSuchFieldException if the
    // field is absent there.
    if (versionID != null && !versionMapped)   {
      Field versionField = parentClass.getDeclaredField(versionID);

      member = new PersistentPropertyDescriptor(parentClass, versionField);
      propertyObjects.add(versionID);
      enableVersionChecking(member, propertyObjects, setMethods);
    }

    iterator = properties.iterator();

    while (iterator.hasNext()) {
      member = (PropertyDescriptor)iterator.next();
      String name = member.getName();

      if (name.equals(versionID)) {
        continue;
      }

      if (name.equals(databaseID)) {
        continue;
      }

      mapField(member, propertyObjects, setMethods);
    }

    return hasFields;
  }

  /**
   * Returns true only for location 1. An inferred ID is forced to location 0, and any other value
   * throws before the hook runs.
   */
  private boolean handleIdField(Class parentClass, String databaseID) throws Exception {
    if (databaseID == null) {
      // Nothing to do. ID is automatically generated.
      return false;
    }
                    
    boolean isSerial = false;

    int idLocation;

    // An inferred ID is always an embedded field
    if (databaseID.equals(mInferredId)) {
      idLocation = 0;
    } else {
      idLocation = mMappingTool.getDatabaseIDType(parentClass);
    }

    switch (idLocation) {
      case 0:
        // ID is an embedded field. No one to handle it.
        break;
      case 1:
        isSerial = true;
        break;
      default:
        throw new IllegalArgumentException("Invalid ID type: " + idLocation + " for class " + parentClass.getName());
    }

    handleIdField(parentClass, databaseID, idLocation);
    return isSerial;
  }

  protected void handleIdField(Class parentClass, String databaseID, int idLocation) throws Exception {
  }
  
  /**
   * Picks the first property whose cache field name, or failing that SQL column name, is "%ID".
   * The property is accepted only if it is also a primary-key index. Returns mInferredId, which
   * stays null when no such index matches.
   */
  private String tryInferId(Class parentClass, Set properties) throws Exception {
    String idName = null;
    String sqlName;
    PropertyDescriptor fieldMember;
    Object member; 
    Iterator iterator = properties.iterator();

    while (iterator.hasNext()) {
      member = iterator.next();
      fieldMember = (PropertyDescriptor)member;
      sqlName = mMappingTool.cacheFieldNameFor(member, null);
      if (!"%ID".equals(sqlName)) {
        sqlName = mMappingTool.sqlColumnNameFor(member);
      }

      if ("%ID".equals(sqlName)) {
        idName = fieldMember.getName();
        break;
      }
    }

    if (idName == null) {
      return null;
    }

    CacheIndexInfo[] indices;
    indices = mMappingTool.allIndicesFor(parentClass);
    int i;
    CacheIndexInfo nextIndex;

    if (indices != null) {
      for (i = 0; i < indices.length; ++i) {
        nextIndex = indices[i];
        // Matches only when the index's properties value equals the bare property name, so an
        // index whose properties value differs, for example one listing more properties, does not
        // qualify.
        if (nextIndex.isPrimaryKey() && idName.equals(nextIndex.getProperties())) {
          mInferredId = idName;
          break;
        }
      }
    }

    return mInferredId;
  }

  /**
   * Clears the dependency set in place rather than replacing it, so the object shared with the
   * tool stays the same for the next mapping.
   */
  public void close() {
    mDependencies.clear();
    mInitialClass = null;
    mInferredId = null;
  }
}
