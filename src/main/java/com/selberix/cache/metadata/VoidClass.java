/*
 * Provides a single shared CacheClass answer for the void type: an empty class that accepts every
 * other class as assignable and maps to java.lang.Void on the Java side. Reflection-style queries
 * answer with empty arrays, empty iterators, null, false or zero, so callers walking fields,
 * methods or queries get nothing to iterate. Key lookups, instance creation and opening or
 * deleting objects are refused instead. Some of these throw CacheException and some throw the
 * unchecked UnsupportedOperationException, so a caller catching only CacheException will see the
 * latter escape. The one instance is reached through CLASS, since the constructor is private.
 */
package com.selberix.cache.metadata;

import com.selberix.cache.CacheObject;
import com.selberix.objects.CacheException;
import com.selberix.objects.CandidateKey;
import com.selberix.objects.Id;
import com.selberix.objects.Oid;
import com.selberix.objects.reflect.CacheClass;
import com.selberix.objects.reflect.CacheClassInfo;
import com.selberix.objects.reflect.CacheField;
import com.selberix.objects.reflect.CacheForeignKeyInfo;
import com.selberix.objects.reflect.CacheIndexInfo;
import com.selberix.objects.reflect.CacheMethod;
import com.selberix.objects.reflect.CacheQueryDefinition;
import com.selberix.objects.reflect.CacheSerialStorageMetadata;
import com.selberix.objects.reflect.CandidateKeyInfo;
import com.selberix.objects.reflect.SQLColumn;
import com.selberix.objects.reflect.TableMetadata;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Meta-class for 'void' - a class to which every other class is assignable,
 * and that contains no fields and no methods.
 */
public class VoidClass implements CacheClass {
    /**
     * Private, so CLASS is the only instance and any VoidClass reference is that same object.
     */
    private VoidClass() {
        // private constructor, we don't want anybody instantiating this
    }

    /**
     * Created at class initialisation; the class has no instance fields, so the shared instance
     * carries no state that callers could change.
     */
    public static final VoidClass CLASS = new VoidClass();

    public String getName() {
        return "void";
    }


    /**
     * Null marks the top of the hierarchy; getCacheSuperclasses below returns an empty array to
     * match.
     */
    public CacheClass getSuperclass() throws CacheException {
        return null;
    }

    /**
     * A fresh zero-length array on each call, so callers may loop without a null check; getField,
     * by contrast, returns null for any name.
     */
    public CacheField[] getFields() throws CacheException {
        return new CacheField[0];
    }

    public CacheField[] getDeclaredFields() throws CacheException {
        return new CacheField[0];
    }

    public CacheField getField(String name) throws CacheException {
        return null;
    }

    /**
     * All createKey and createPrimaryKey variants return null rather than throwing, so callers
     * must null-check the key; openByKey and the delete methods below throw instead.
     */
    public CandidateKey createKey(String name) throws CacheException {
        return null;
    }

    public CandidateKey createKey(String name, String escapedName) throws CacheException {
        return null;
    }

    public CandidateKey createBestCandidateKey() throws CacheException {
        return null;
    }

    public CandidateKey createPrimaryKey() throws CacheException {
        return null;
    }

    public CandidateKey createPrimaryKey(String escapedName) throws CacheException {
        return null;
    }

    public Object openByKey(CandidateKey key) throws CacheException {
        throw new UnsupportedOperationException("Method openByKey() is not implemented in class com.selberix.cache.metadata.VoidClass");
    }

    public Object openByPrimaryKey(String key) throws CacheException {
        throw new UnsupportedOperationException("Method openByKey() is not implemented in class com.selberix.cache.metadata.VoidClass");
    }

    public boolean deleteObjectByKey(CandidateKey key) throws CacheException {
        throw new UnsupportedOperationException("Method deleteObjectByKey() is not implemented in class com.selberix.cache.metadata.VoidClass");
    }

    public boolean deleteObjectByPrimaryKey(String key) throws CacheException {
        throw new UnsupportedOperationException("Method deleteObjectByPrimaryKey() is not implemented in class com.selberix.cache.metadata.VoidClass");
    }

    public CandidateKeyInfo[] getAvailableCandidateKeys() throws CacheException {
        return new CandidateKeyInfo[0]; // VOID has no candidate keys
    }

    public CandidateKeyInfo getBestCandidateKey() throws CacheException {
        return null;
    }

    /**
     * Unlike getBestCandidateKey, which returns null, a named lookup always fails, since
     * getAvailableCandidateKeys is empty and no name can match; for the name "ID" the message
     * reads "No key with name ID available in class void".
     */
    public CandidateKeyInfo getKeyInfo(String name) throws CacheException {
        throw new CacheException("No key with name " + name + " available in class " + getName());
    }

    public CacheMethod[] getMethods() throws CacheException {
        return new CacheMethodMetadataImpl[0];
    }

    public CacheMethod getMethod(String name) throws CacheException {
        return null;
    }

    public CacheMethod getMethod(String methodName, CacheClassInfo[] argsTypes) throws CacheException {
        return null;
    }

    /**
     * Returns true for every argument, null included, since the parameter is never read.
     */
    public boolean isAssignableFrom(CacheClassInfo cacheClass) throws CacheException {
        return true;    // everything is assignable to VOID
    }

    public boolean isPersistent() {
        return false;
    }

    public boolean isSerial() {
        return false;
    }

    public int getClassTypeId() {
        return 0; // VOID has no class type id
    }

    public boolean isChild() {
        return false;  // void is not a child
    }

    public String getParentClassName() {
        return null;
    }

    public String getFullSQLTableName() {
        return null;
    }

    public String getSQLTableName() {
        return null;
    }

    public String getSchemaName() {
        return null;
    }

    public TableMetadata getSQLTableMetadata() {
        return null;
    }

    /**
     * Null rather than an empty array, unlike getFields, so callers iterating the columns must
     * check for null first.
     */
    public SQLColumn[] getSQLColumns() throws CacheException {
        return null;
    }

    public boolean eagerFetchRequiredForPOJO() throws CacheException {
        throw new UnsupportedOperationException("Method eagerFetchRequiredForPOJO() is not implemented in class com.selberix.cache.metadata.VoidClass");
    }

    public String getVersionPropertyName() throws CacheException {
        return null;
    }

    public String getPackageName() {
        return null;
    }

    // default implementation
    public boolean isExternallyMapped() throws CacheException {
        return false;
    }

    /**
     * No checks run here, and isVerified reports true regardless of whether this was called.
     */
    public void verifyClass() {
    }

    /**
     * The Java side of void is java.lang.Void, so getJavaClassName below yields "java.lang.Void".
     */
    public Class getJavaClass() throws CacheException {
        return Void.class;
    }

    public String getJavaClassName() throws CacheException {
        return Void.class.getName();
    }

    /**
     * Holds no resources, so closing does nothing and the shared instance stays usable afterwards.
     */
    public void close() {
    }

    /**
     * Consistent with isChild returning false: asking for the parent field is an error, reported
     * as a checked CacheException.
     */
    public CacheField getParentField() throws CacheException {
        throw new CacheException("VOID Class is not a child in parent-child relationship.");
    }

    public CacheQueryDefinition getQuery(String queryName) throws CacheException {
        return null;
    }

    public CacheQueryDefinition[] getQueries() throws CacheException {
        return new CacheQueryDefinition[0];
    }

    public boolean isDatatype() {
        return false;
    }

    public final String getJavaPackage() {
        return null;
    }

    public boolean isAbstract() {
        return false;
    }

    public CacheSerialStorageMetadata getSerialStateInfo() {
        return null;
    }

    public int getRowIdJDBCCode() {
        return 0;
    }

    /**
     * A new empty list per call gives an iterator whose hasNext is false at once;
     * getMethodSignatures works the same way.
     */
    public Iterator getFieldNames() throws CacheException {
        return new ArrayList().iterator();
    }

    public Iterator getMethodSignatures() throws CacheException {
        return new ArrayList().iterator();
    }

    public CacheClass[] getCacheSuperclasses() throws CacheException {
        return new CacheClass[0];
    }

    /**
     * Opening by Id or Oid and createClientObject fail with a checked CacheException, while
     * deleteObject and the newInstance overloads throw the unchecked
     * UnsupportedOperationException, so callers must handle both kinds.
     */
    public Object openObject(Id id) throws CacheException {
        throw new CacheException("Can not instantiate VOID class");
    }

    public Object openObject(Oid oid) throws CacheException {
        throw new CacheException("Can not instantiate VOID class");
    }

    public void deleteObject(Id id) throws CacheException {
        throw new UnsupportedOperationException("Method deleteObject() is not implemented in class com.selberix.cache.metadata.VoidClass");
    }

    public Object newInstance(String id) throws CacheException {
        throw new UnsupportedOperationException("Can not instantiate VOID class");
    }

    public Object newInstance(CacheObject parent) throws CacheException {
        throw new UnsupportedOperationException("Can not instantiate VOID class");
    }

    public Object newInstance(CacheObject parent, boolean opened) throws CacheException {
        throw new UnsupportedOperationException("Can not instantiate VOID class");
    }

    public int getModifiers() {
        return 0;   // For VOID class we do not need any modifiers
    }

    public Object createClientObject() throws CacheException {
        throw new CacheException("Can not instantiate VOID class");
    }

    public boolean hasExistsIdMethod() {
        return false;
    }

    public boolean hasDeleteIdMethod() {
        return false;
    }

    public boolean hasOpenIdMethod() {
        return false;
    }

    public boolean hasOpenMethod() {
        return false;
    }

    public final boolean isVerified() {
        return true; // VOID class is always verified
    }

    public String getJavaInterfaceName() throws CacheException {
        throw new UnsupportedOperationException("Method getJavaInterfaceName() is not implemented in class com.selberix.cache.metadata.VoidClass");
    }

    public String getJavaPojoName() throws CacheException {
        throw new UnsupportedOperationException("Method getJavaPojoName() is not implemented in class com.selberix.cache.metadata.VoidClass");
    }

    public String getIdPlaceholder() {
        throw new UnsupportedOperationException("Method getIdPlaceholder() is not implemented in class com.selberix.cache.metadata.VoidClass");
    }

    public String getJavaImplements() {
        return null;
    }

    /**
     * Index and foreign-key info come back as null, not as empty arrays, so callers must check
     * before iterating.
     */
    public CacheIndexInfo[] getIndexInfo() throws CacheException {
        return null;
    }

    public CacheForeignKeyInfo[] getForeignKeyInfo() throws CacheException {
        return null;
    }

}
