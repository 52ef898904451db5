/*
 * Represents a field by nothing more than a name and an int fixed at construction. Those two
 * values, plus a constant false from isVersionField, are the only answers it gives through the
 * CacheField interface. Every other query throws UnsupportedOperationException, including reading
 * and writing a value through get and set. That exception is unchecked, so it passes straight
 * through callers that only catch CacheException. The object holds no link to a declaring class, a
 * type or an instance, so code receiving one can rely on getName and getII alone and must not
 * probe it for type, collection, relationship or SQL details.
 */
package com.selberix.cache.metadata;

import com.selberix.objects.CacheException;
import com.selberix.objects.reflect.CacheClass;
import com.selberix.objects.reflect.CacheField;
import com.selberix.objects.reflect.SQLColumn;
import com.selberix.objects.reflect.TableMetadata;

/**
 * Declared final, so the fixed answers below cannot be overridden by a subclass; code that needs
 * richer field metadata has to use another CacheField implementation.
 */
public final class MetaMetaField implements CacheField {

    /**
     * Package-private and not final, so code in com.selberix.cache.metadata can still reassign it
     * after construction; getName returns whatever it holds, including null if a null name was
     * passed in.
     */
    String mName;

    /**
     * Holds the constructor's int unchanged; getII is its only reader here, and no range is
     * checked, so zero or negative values are kept as given.
     */
    int mII;

    /**
     * Stores both arguments as given with no validation; for example new MetaMetaField("Name", 3)
     * yields getName() equal to "Name" and getII() equal to 3, and equals is not overridden, so
     * two instances built with the same arguments remain distinct objects.
     */
    public MetaMetaField(String name, int i) {
        mName = name;
        mII = i;
    }

    /**
     * Returns the stored int directly; unlike getJJ and getKK it never throws.
     */
    public int getII() {
        return mII;
    }

    /**
     * Returns the stored name reference as is, the one descriptive string this class can supply.
     */
    public String getName() {
        return mName;
    }

    /**
     * Both get overloads throw the unchecked UnsupportedOperationException rather than the
     * declared CacheException, so a caller's catch of CacheException will not intercept it; no
     * value is ever read from an object or an index.
     */
    public Object get(Object obj) throws CacheException {
        throw new UnsupportedOperationException("Method get() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public Object get(int idx) throws CacheException {
        throw new UnsupportedOperationException("Method get() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * Neither set overload stores anything, and no state changes before the exception, so an
     * instance stays exactly as constructed.
     */
    public void set(int idx, Object value) throws CacheException {
        throw new UnsupportedOperationException("Method set() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public void set(Object obj, Object value) throws CacheException {
        throw new UnsupportedOperationException("Method set() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * getJJ and getKK have no backing field and throw, so of the three int accessors only getII is
     * usable on this class.
     */
    public int getJJ() {
        throw new UnsupportedOperationException("Method getJJ() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public int getKK() {
        throw new UnsupportedOperationException("Method getKK() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * The child-table queries (this flag, the name below and getChildTableMetadata further down)
     * all throw, so a caller cannot test isChildTable first and then branch; the test itself
     * fails.
     */
    public boolean isChildTable() {
        throw new UnsupportedOperationException("Method isChildTable() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public String getChildTableName() throws CacheException {
        throw new UnsupportedOperationException("Method getChildTableName() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * No SQL column is associated; the call throws rather than returning null, so code written
     * around a null check will see an exception instead.
     */
    public SQLColumn getSQLColumn() {
        throw new UnsupportedOperationException("Method getSQLColumn() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public String getInverseFieldName() throws CacheException {
        throw new UnsupportedOperationException("Method getInverseFieldName() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * isSerial and isPersistent both throw, so the kind of the field's type cannot be learned from
     * this object.
     */
    public boolean isSerial() throws CacheException {
        throw new UnsupportedOperationException("Method isSerial() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isPersistent() throws CacheException {
        throw new UnsupportedOperationException("Method isPersistent() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * The display and value lists both throw; there is no empty-array answer for callers that
     * iterate the result.
     */
    public String[] getDisplayList() throws CacheException {
        throw new UnsupportedOperationException("Method getDisplayList() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public String[] getValueList() throws CacheException {
        throw new UnsupportedOperationException("Method getValueList() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * The calculated, SQL-computed, accessor and transient flags from here through isTransient all
     * throw, so none of them can serve as a pre-check before get or set.
     */
    public boolean isCalculated() {
        throw new UnsupportedOperationException("Method isCalculated() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isSQLComputed() {
        throw new UnsupportedOperationException("Method isSQLComputed() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean hasGet() {
        throw new UnsupportedOperationException("Method hasGet() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean hasSet() {
        throw new UnsupportedOperationException("Method hasSet() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean hasGetAsMethod() {
        throw new UnsupportedOperationException("Method hasGetAsMethod() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean hasSetAsMethod() {
        throw new UnsupportedOperationException("Method hasSetAsMethod() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean definedGet() {
        throw new UnsupportedOperationException("Method definedGet() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean definedSet() {
        throw new UnsupportedOperationException("Method definedSet() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isTransient() {
        throw new UnsupportedOperationException("Method isTransient() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * The one boolean query that answers: it always returns false without throwing, so code
     * scanning a class's fields for a version field can pass over instances of this class without
     * error.
     */
    public boolean isVersionField() throws CacheException {
        return false;
    }

    /**
     * The accessor name, declared type and getter name all throw, so no Java-side accessor can be
     * looked up from this field.
     */
    public String getGetAccessorName() throws CacheException {
        throw new UnsupportedOperationException("Method getGetAccessorName() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public String getDeclaredType() {
        throw new UnsupportedOperationException("Method getDeclaredType() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public String getGetter() throws CacheException {
        throw new UnsupportedOperationException("Method getGetter() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public TableMetadata getChildTableMetadata() throws CacheException {
        throw new UnsupportedOperationException("Method getChildTableMetadata() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * No declaring class is recorded here, so this method, like getType below, has nothing to
     * return and throws.
     */
    public CacheClass getDeclaringCacheClass() throws CacheException {
        throw new UnsupportedOperationException("Method getDeclaringCacheClass() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * The required flag and both default-value queries throw; there is no null default to fall
     * back on.
     */
    public boolean isRequired() throws CacheException {
        throw new UnsupportedOperationException("Method isRequired() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public String getDefaultValueString() {
        throw new UnsupportedOperationException("Method getDefaultValueString() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public Object getDefaultValue() {
        throw new UnsupportedOperationException("Method getDefaultValue() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * getType and getTypeName both throw; with no type stored, the element and collection queries
     * that follow cannot answer either.
     */
    public CacheClass getType() throws CacheException {
        throw new UnsupportedOperationException("Method getType() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public String getTypeName() {
        throw new UnsupportedOperationException("Method getTypeName() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public String getElementTypeName() {
        throw new UnsupportedOperationException("Method getElementTypeName() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * The collection, array and list tests down through isListOfDatatypes all throw, isTrulyArray
     * included, so a field of this class cannot be classed as either a collection or a scalar.
     */
    public boolean isCollection() {
        throw new UnsupportedOperationException("Method isCollection() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isArray() {
        throw new UnsupportedOperationException("Method isArray() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isTrulyArray() {
        throw new UnsupportedOperationException("Method isTrulyArray() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isList() {
        throw new UnsupportedOperationException("Method isList() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isElementPersistent() {
        throw new UnsupportedOperationException("Method isElementPersistent() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isElementSerial() {
        throw new UnsupportedOperationException("Method isElementSerial() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isElementDatatype() {
        throw new UnsupportedOperationException("Method isElementDatatype() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isElementObject() {
        throw new UnsupportedOperationException("Method isElementObject() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isArrayOfObjects() {
        throw new UnsupportedOperationException("Method isArrayOfObjects() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isArrayOfDatatypes() {
        throw new UnsupportedOperationException("Method isArrayOfDatatypes() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isListOfObjects() {
        throw new UnsupportedOperationException("Method isListOfObjects() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isListOfDatatypes() {
        throw new UnsupportedOperationException("Method isListOfDatatypes() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * The three stream tests throw as well, so isStream gives no basis for choosing between
     * isCharacterStream and isBinaryStream.
     */
    public boolean isStream() {
        throw new UnsupportedOperationException("Method isStream() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isCharacterStream() {
        throw new UnsupportedOperationException("Method isCharacterStream() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isBinaryStream() {
        throw new UnsupportedOperationException("Method isBinaryStream() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * The collection and element type codes throw UnsupportedOperationException despite declaring
     * CacheException, so no int code, not even zero, is ever produced.
     */
    public int getCollectionType() throws CacheException {
        throw new UnsupportedOperationException("Method getCollectionType() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public int getElementType() throws CacheException {
        throw new UnsupportedOperationException("Method getElementType() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * This int-taking overload and the no-argument isOneToManyRelationship further down both
     * throw, so the argument makes no difference; the same holds for the parent-child and plain
     * relationship pairs.
     */
    public boolean isOneToManyRelationship(int i) {
        throw new UnsupportedOperationException("Method isOneToManyRelationship() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isParentChildRelationship(int i) {
        throw new UnsupportedOperationException("Method isParentChildRelationship() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isRelationship(int i) {
        throw new UnsupportedOperationException("Method isRelationship() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * The Java type name, modifiers, Java name and client type id all throw, so this field cannot
     * be mapped to a Java member.
     */
    public String getJavaTypeName() {
        throw new UnsupportedOperationException("Method getJavaTypeName() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public int getModifiers() {
        throw new UnsupportedOperationException("Method getModifiers() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public String getJavaName() {
        throw new UnsupportedOperationException("Method getJavaName() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public int getClientTypeId() {
        throw new UnsupportedOperationException("Method getClientTypeId() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * Both isLiteral overloads throw, whatever the boolean argument is.
     */
    public boolean isLiteral(boolean b) {
        throw new UnsupportedOperationException("Method isLiteral() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isObject() {
        throw new UnsupportedOperationException("Method isObject() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public String getAccessorName() throws CacheException {
        throw new UnsupportedOperationException("Method getAccessorName() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * getJDBCType and getRealClass throw, giving no SQL type mapping or concrete class for this
     * field.
     */
    public int getJDBCType() throws CacheException {
        throw new UnsupportedOperationException("Method getJDBCType() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public String getRealClass() throws CacheException {
        throw new UnsupportedOperationException("Method getRealClass() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * Throws, in line with getModifiers above.
     */
    public int getTypeModifiers() {
        throw new UnsupportedOperationException("Method getTypeModifiers() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isOneToManyRelationship() {
        throw new UnsupportedOperationException("Method isOneToManyRelationship() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isParentChildRelationship() {
        throw new UnsupportedOperationException("Method isParentChildRelationship() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isRelationship() {
        throw new UnsupportedOperationException("Method isRelationship() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    /**
     * From here to the end every flag throws, isReadOnly included, so a caller cannot even ask
     * whether set would be allowed before calling it.
     */
    public boolean isStatic() {
        throw new UnsupportedOperationException("Method isStatic() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isByReference() {
        throw new UnsupportedOperationException("Method isByReference() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean hasDefaultValue() {
        throw new UnsupportedOperationException("Method hasDefaultValue() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean returnsValue() {
        throw new UnsupportedOperationException("Method returnsValue() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isLiteral() {
        throw new UnsupportedOperationException("Method isLiteral() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isServerOnly() {
        throw new UnsupportedOperationException("Method isServerOnly() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }

    public boolean isReadOnly() {
        throw new UnsupportedOperationException("Method isReadOnly() is not implemented in class com.selberix.cache.metadata.MetaMetaField");
    }
}
