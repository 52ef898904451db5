package com.selberix.pojo.tools.objects;

import com.selberix.cache.ClassGenerationConstants;
import com.selberix.cache.NameConversionUtil;
import com.selberix.cache.jdbcutil.SQLReservedWords;
import com.selberix.objects.Id;
import com.selberix.objects.Oid;
import com.selberix.objects.SList;
import com.selberix.objects.reflect.CacheIndexInfo;
import com.selberix.objects.reflect.CacheRelationshipInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation for Java <-> DB (Cache) mapping policy
 */
public class DefaultMappingProvider implements Java2DBMapping {

    // used for mapping of known types
    private static Map SPECIAL_CLASSES_MAP = null;

    // used to correct names for Cache identifiers (replaces unacceptable chars with acceptable ones)
    private final NameConversionUtil mNameConversionUtil = new NameConversionUtil();

    // interface used to lookup all dependent classes referenced by POJO
    private MappingToolInterface mClassNameMapper;

    // When set, the first letter of Cache class Property names is uppercased
    private boolean mUpperCaseNames = false;

    // For interfaces, selects getter-only access instead of access through
    // fields and properties.
    private boolean mUseGettersOnly;

    // Passed to the generics processor: tells it whether to ignore
    // parameterization of collection's parameters, i.e. if a field is declared to be
    // e.g. List<Map<String>> (instead of List<Integer> or List-raw).
    private boolean mIgnoreNestedGenerics = false;

    // these properties keeps access level and type for newly created methods
    private int mDefaultAccessLevel = Modifier.PUBLIC;
    private int mDefaultAccessType = -1;

    // this internal field may be used to store non-default name of Java projection package,
    // to be used in method getJavaProjectionPackage() - if default behavior of this method
    // is not desired
    private String mDefaultJavaProjectionPackage = null;

    // holds java.lang.reflect.Method object that if possible, returns actual type of
    // collection's elements (templatized parameters)
    Method mGetCollectionElementType;

    public DefaultMappingProvider(MappingToolInterface classNameMapper) {
        mClassNameMapper = classNameMapper;
        // The generics processor is looked up once per instance. A missing processor class leaves
        // this null, so element types are never inferred. A processor without the expected method
        // throws IllegalStateException from this constructor.
        mGetCollectionElementType = lookupGenericProcessor();
    }

    public int getAccessLevel(Class src) {
        // One global level for every class; src is not consulted.
        return mDefaultAccessLevel;
    }

    public int getAccessType(Class src) {
        // Any positive global value overrides the per-class choice below. The initial -1, and 0,
        // mean no override.
        if(mDefaultAccessType > 0)
            return mDefaultAccessType;

        // access type codes as used by Java2DBMapping
        if (src.isInterface()) {
            if (mUseGettersOnly) {
                return ACCESS_TYPE_GETTERS;
            } else {
                return ACCESS_TYPE_BOTH_ACCEESSORS;
            }
        } else {
            return ACCESS_TYPE_FIELD;
        }
    }

    public void setUseGettersOnly(boolean useGettersOnly) {
        mUseGettersOnly = useGettersOnly;
    }


    /**
     * Programmatically set access type (Java2DBMapping.ACCESS_TYPE_FIELD, for example)
     * which will be used to implement access for all classes being mapped.
     * Parameter "useGettersOnly" and specific values set for each individual class
     * will be ignored.<br>
     * To revert back to default behavior (i. e. to use mapping for each individual class or
     * default value globally set), use this method with parameter -1
     * 
     * @param accessType - Cache access type. Ignored if <=0, or can be one of
     * the four following values: Java2DBMapping.ACCESS_TYPE_FIELD
     * Java2DBMapping.ACCESS_TYPE_GETTERS Java2DBMapping.ACCESS_TYPE_SETTERS  Java2DBMapping.ACCESS_TYPE_BOTH_ACCEESSORS
     */
    public void setDefaultAccessType(int accessType) {
        // Values <= 0 restore the per-class rule in getAccessType.
        mDefaultAccessType = accessType;
    }

    /**
     * Programmatically set access level Modifier.PRIVATE|PUBLIC|PROTECTED
     * which will be used to implement access for all classes being mapped.
     *
     * @param accessLevel  can be one of the three following values: Modifier.PRIVATE
     *                     Modifier.PUBLIC Modifier.PROTECTED
     */
    public void setDefaultAccessLevel(int accessLevel) {
        mDefaultAccessLevel = accessLevel;
    }

    public String getJavaProjectionPackage(Class src) {
        if(mDefaultJavaProjectionPackage != null)
            return mDefaultJavaProjectionPackage;
        else
            return javaPackageName(src) + ".cache";
    }

    /**
     * Sets default package to be used for storing projection classes being generated.
     * @param packageName name of package for storing projection Java classes.
     */
    public void setDefaultJavaProjectionPackage(String packageName){
        mDefaultJavaProjectionPackage = packageName;
    }

    public String cacheFieldTypeFor(Object field) {
        // The field must be a Field or Method. Otherwise the type is null and the isAssignableFrom
        // checks downstream throw.
        Class fieldType = typeOfField(field);
        String nestedType = getCollectionElementType(field, fieldType);

        // A declared element type takes precedence. For example, a List<String> field yields
        // "%Library.String", while a raw List falls through to "%Library.Persistent".
        if (nestedType != null) {
            return nestedType;
        }

        return inferCacheClassName(fieldType);
    }

    public CacheRelationshipInfo relationshipFor(Object field) {
        return null;
    }


    /**
     * Returns the property kind for the given type: multidimensional (array of
     * primitives), list (array or collection), array (map) or none.
     * 
     * @return property kind code
     */
    private int cacheCollectionTypeFor(Class type) {
        if (type.isArray()) {
            // Arrays of basic types get a different kind from other arrays and from collections.
            // Any type that is not an array, collection or map gives 0.
            if (testForPrimitiveType(type.getComponentType()) != null) { return 264;
            } else { return 520; }
        } else if (Collection.class.isAssignableFrom(type)) { return 520;
        } else if (Map.class.isAssignableFrom(type)) { return 513; }
        return 0;
    }


    /**
     * If specified class type is collection or map, this method evaluates and
     * returns type specified for the collection parameter (elements) - if any.
     * This type is returned as a String that can be part of a PROJECTION statement
     * (e.g. "SampleObject"). If type of elements is not declared, or it can not be
     * determined, this method returns null.
     * 
     * @param field field of a Java class (subject of mapping)
     * @param type type derived for this field (should be Collection or Map)
     * @return collection's parameter type (can be null)
     */
    private String getCollectionElementType(Object field, Class type) {
        if (!Collection.class.isAssignableFrom(type) && !Map.class.isAssignableFrom(type))
            return null;

        if (mGetCollectionElementType == null)
            return null;

        // The processor accepts only Member, so any other field object yields no element type.
        if (!(field instanceof Member))
            return null;

        Class rv = null;

        try {
            // Static call, so the target is null. A null result means the element type is unknown,
            // and the caller falls back to mapping the container type.
            rv = (Class) mGetCollectionElementType.invoke(null, new Object[]{field, Boolean.valueOf(mIgnoreNestedGenerics)});
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Unexpected error: method " + mGetCollectionElementType.toString() + " is not accessible.");
        } catch (InvocationTargetException e) {
            // Any failure inside the processor aborts mapping, and only the cause's message is
            // kept.
            throw new IllegalStateException("Can not determine type of field " + field.toString() + ". Caused by: " + e.getTargetException().getMessage());
        }

        if (rv == null)
            return null;

        return inferCacheClassName(rv);
    }


    /**
     * Returns name of Cache class to be used for the elements of an array
     * 
     * @return Cache class name
     */
    private String getArrayElementType(Class type) {
        Class elementType = type.getComponentType();
        String predefinedClass = testForPrimitiveType(elementType);

        // Basic element types map directly, for example int[] to "%Library.Integer".
        if (predefinedClass != null) { return predefinedClass;
        } else if (elementType.isArray()) {
            // Two-dimensional arrays: Object[][] gives ListOfObjects, while int[][] and String[][]
            // give ListOfDataTypes.
            if (testForPrimitiveType(elementType.getComponentType()) == null) {
                return "%Library.ListOfObjects";
            } else { return "%Library.ListOfDataTypes"; }
        } else if (Collection.class.isAssignableFrom(elementType)) {
            return "%Library.ListOfObjects";
        } else if (Map.class.isAssignableFrom(elementType)) { return "%Library.ListOfObjects";
        } else { return inferCacheClassName(elementType); }
    }


    /**
     * Checks if the given class is one of the base classes
     * 
     * @param type field which is being checked
     * @return name of Cache class to be used in mapping instead of the given one
     */
    private String isPredefinedClass(Class type) {
        // Arrays are tested first, so an array maps to its element's class, never to a container
        // class.
        if (type.isArray()) {
            return getArrayElementType(type);
        } else if (Collection.class.isAssignableFrom(type)) {
            return "%Library.Persistent";
        } else if (Map.class.isAssignableFrom(type)) { return "%Library.Persistent"; }

        String predefinedClass = testForPrimitiveType(type);

        if (predefinedClass != null) { return predefinedClass; }

        // check Oid, Id and SList classes
        String sc = isSpecialClass(type);

        if (sc != null) { return sc; }

        // Subclasses of the base Cache class name themselves through a static field. Any failure
        // to read it returns null, so inferCacheClassName falls back to registering the class as a
        // dependency.
        if (ClassGenerationConstants.BASE_CACHE_CLASS.isAssignableFrom(type)) {
            try {
                return getCacheClassName(type);
            } catch (Exception e) { return null; }
        } else { return null; }
    }


    /**
     * Implements recursive & non-recursive class object analysis of specified
     * Java POJO class - and generates name of an appropriate Cache Class
     */
    private String inferCacheClassName(Class fieldType) {

        String predefinedClass = isPredefinedClass(fieldType);

        if (predefinedClass != null) { return predefinedClass; }

        // Only a class the mapper accepts as a dependency gets its own generated name; anything
        // else maps to the generic registered-object class.
        if (mClassNameMapper.registerDependency(fieldType)) {
            return mClassNameMapper.cacheClassNameFor(fieldType);
        } else { return "%Library.RegisteredObject"; }
    }


    public String cacheClassNameFor(Class src) {
        String prefix = javaPackageName(src);

        // Classes in the default package go under "User", for example Foo becomes "User.Foo".
        // Dollars are replaced before underscores.
        if (prefix == null || prefix.length() <= 0)
            prefix = "User";

        return replaceUnderscores(replaceDollars(prefix + '.' + javaShortClassName(src)));
    }

    public String sqlTableNameFor(Class src) {

        String result = javaShortClassName(src);

        // Names that SQLReservedWords reports as reserved get a leading underscore, so the table
        // name never collides with an SQL keyword.
        if(SQLReservedWords.isReserved(result))
            result = '_' + result;

        return result;
    }

    public static String javaPackageName(Class src) {
        Package pkg = src.getPackage();

        // getPackage may return null, for example for classes from some class loaders; "" then
        // stands for no package.
        return (pkg == null) ? "" : pkg.getName();
    }

    public static String javaShortClassName(Class src) {
        String className = src.getName();

        int index = className.lastIndexOf('.');

        // A name with no dot is kept whole. Nested classes keep their '$', so "a.B$C" gives "B$C".
        if (index > 0) { className = className.substring(index + 1); }

        return className;
    }

    public String cacheFieldNameFor(Object field) {
        String fieldName = javaFieldNameFor(field);

        // Checked before uppercasing and underscore replacement, so "_Version" always becomes
        // exactly "%Version".
        if ("_Version".equals(fieldName))
            return "%Version";

        if (!mUpperCaseNames)
            return replaceUnderscores(fieldName);

        String cacheName = fieldName;
        // Needs a non-empty name. A method named exactly "get" or "set" strips to "", and
        // charAt(0) then throws.
        char firstC = cacheName.charAt(0);

        if (Character.isLowerCase(firstC)) {
            firstC = Character.toUpperCase(firstC);
            cacheName = firstC + cacheName.substring(1);
        }

        // purify the name of it's Cache-specific characters
        return replaceUnderscores(cacheName);
    }

    public String primaryKeyNameFor(Class src) {
        return null;
    }

    public CacheIndexInfo[] allIndicesFor(Class src) {
        return null;
    }

    public String getJavaProjectionClassName(Class src) {

        // Same short name as javaShortClassName, but without the dollar and underscore replacement
        // applied for Cache names.
        String className = src.getName();

        int index = className.lastIndexOf('.');

        if (index < 0) { return className;
        } else {
            className = className.substring(index + 1);
        }

        return className;

    }


    public boolean isSerial(Class src) {
        return false;
    }

    public String getVersionID(Class src) {
        return null;
    }

    public int getPropertyKind(Object field) {
        // The kind depends only on the declared type, never on runtime contents.
        return cacheCollectionTypeFor(typeOfField(field));
    }

    public boolean isFetchTypeEager(Object field) {
        return false;
    }

    public boolean isClassTransient(Class src) {
        return false;
    }

    public boolean isMemberTransient(Object member) {
        return false;
    }

    public Map getPropertyParameters(Object field) {
        return null;
    }

    public String getDatabaseID(Class src) {
        return null;
    }

    public int getDatabaseIDType(Class src) {
        return -1;
    }

    public void close() {
    }

    public boolean isPopulatable(Class pojoClass) {
        return false;
    }

    public boolean isXMLSerializable(Class pojoClass) {
        return false;
    }

    public Map getClassParameters(Class pojoClass) {
        return null;
    }

    public String getExtendedClass(Class src) {
        return null;
    }

    public String[] getImplementedClasses(Class src) {
        return null;
    }

    //----------------------- UTILITY METHODS -----------------------

    protected static Class typeOfField(Object field) {
        Class type = null;
        if (field instanceof Field) {
            type = ((Field) field).getType();
        } else if (field instanceof Method) {
            type = ((Method) field).getReturnType();
        }
        return type;
    }

    protected static String javaFieldNameFor(Object field) {
        String fieldName = null;
        if (field instanceof Field) {
            fieldName = ((Field) field).getName();
        } else if (field instanceof Method) {
            fieldName = ((Method) field).getName();
            // The prefix is stripped without checking what follows: getName gives "Name", but
            // getter gives "ter". An "is" prefix is kept.
            if (fieldName.startsWith("get") || fieldName.startsWith("set"))
                fieldName = fieldName.substring(3);
        }
        return fieldName;
    }

    /**
     * Checks whether specified POJO field type matches set of
     * mappable &quot;basic&quot; types
     * @return match Cache class name or null
     */
    protected static String testForPrimitiveType(Class currentType) {
        // The first matching branch wins. Character and Byte are stored as integers, and both
        // java.sql.Date and java.util.Date map to "%Library.Date".
        if (currentType.equals(Integer.class) ||
                currentType.equals(Integer.TYPE)) {
            return "%Library.Integer";

        } else if (currentType.equals(Long.class) ||
                currentType.equals(Long.TYPE)) {
            return "%Library.Integer";

        } else if (currentType.equals(java.math.BigInteger.class) ||
                currentType.equals(Long.TYPE)) {
            return "%Library.Integer";

        } else if (currentType.equals(Short.class) ||
                currentType.equals(Short.TYPE)) {
            return "%Library.Integer";

        } else if (currentType.equals(Float.class) ||
                currentType.equals(Float.TYPE)) {
            return "%Library.Float";

        } else if (currentType.equals(Double.class) ||
                currentType.equals(Double.TYPE)) {
            return "%Library.Float";

        } else if (currentType.equals(java.math.BigDecimal.class) ||
                currentType.equals(Double.TYPE)) {
            return "%Library.Float";

        } else if (currentType.equals(Character.class) ||
                currentType.equals(Character.TYPE)) {
            return "%Library.Integer";

        } else if (currentType.equals(Byte.class) ||
                currentType.equals(Byte.TYPE)) {
            return "%Library.Integer";

        } else if (currentType.equals(Boolean.class) ||
                currentType.equals(Boolean.TYPE)) {
            return "%Library.Boolean";

        } else if (currentType.equals(java.lang.String.class)) {
            return "%Library.String";

        } else if (currentType.equals(java.sql.Date.class)) {
            return "%Library.Date";

        } else if (currentType.equals(java.util.Date.class)) {
            return "%Library.Date";
            
        } else if (currentType.equals(java.sql.Time.class)) {
            return "%Library.Time";

        } else if (currentType.equals(java.sql.Timestamp.class)) {
            return "%Library.TimeStamp";

        } else { return null; }

    }

    /**
     * Fetches Cache class name from &quot;original POJO&quot;. The method assumes
     * that this class extends the base Cache class and declares a static
     * CACHE_CLASS_NAME field, read using reflection API
     * @return Cache class name as String
     */
    private String getCacheClassName(Class iclass) throws Exception {
        Field field = iclass.getDeclaredField("CACHE_CLASS_NAME");

        // field.get(null) below works only for a static field, so a non-static one is rejected
        // here with a message.
        if (!Modifier.isStatic(field.getModifiers()))
            throw new Exception("Class " + iclass.getName() + " does not seem to be a Cache class");

        // Lets the value be read even when the field is private or protected.
        field.setAccessible(true);

        return (String) field.get(null); // no object required, as field is
        // static
    }

    /**
     * POJO field of extended class can be of special type - for example
     * Oid, Id or SList. These field must be mapped in a specific way
     */
    private static String isSpecialClass(Class type) {
        // The map is built on first use and never changed afterwards. Lookup is by exact class, so
        // a subclass of Oid, Id or SList does not match.
        if (SPECIAL_CLASSES_MAP == null) {
            initSpecialClassesMap();
        }

        return (String) SPECIAL_CLASSES_MAP.get(type);
    }

    private static void initSpecialClassesMap() {
        SPECIAL_CLASSES_MAP = new HashMap();
        SPECIAL_CLASSES_MAP.put(Oid.class, "%Library.String");
        SPECIAL_CLASSES_MAP.put(Id.class, "%Library.String");
        SPECIAL_CLASSES_MAP.put(SList.class, "%Library.List");
    }

    /**
     * Return object that is used to convert names (of methods, classes etc) in Java
     * to form, acceptable by Cache.
     * To modify behavior of this method, appropriate public methods of
     * NameConversionUtil class can be used.
     * @see com.selberix.cache.NameConversionUtil
     */
    public NameConversionUtil getNameConversionUtil() {
        return mNameConversionUtil;
    }

    /**
     * Delegates to NameConversionUtil.setDefaultReplacement()
     * @see com.selberix.cache.NameConversionUtil
     */
    public void setDefaultReplacement(char ch, String replacement) {
        // Changes the shared converter, so it affects every name produced by this instance
        // afterwards.
        mNameConversionUtil.setDefaultReplacement(ch, replacement);
    }

    /**
     * Delegates to NameConversionUtil.replaceDollars(String)
     * @see com.selberix.cache.NameConversionUtil
     */
    public String replaceDollars(String name) {
        return mNameConversionUtil.replaceDollars(name);
    }

    /**
     * Delegates to NameConversionUtil.replaceUnderscores(String)
     * @see com.selberix.cache.NameConversionUtil
     */
    public String replaceUnderscores(String name) {
        return mNameConversionUtil.replaceUnderscores(name);
    }

    /**
     * Delegates to NameConversionUtil.replace(String, char, String)
     * @see com.selberix.cache.NameConversionUtil
     */
    public String replace(String source, char ch, String replacement) {
        return mNameConversionUtil.replace(source, ch, replacement);
    }

    /**
     * This method tests if class GenericsProcessor in this class's package
     * has method &quot;getCollectionElementType&quot;, so it could be used
     * to get type of parameter of generics. Such class may not exist.
     * @return Method class (java.lang.reflect.Method) refers to "template processor" or null if it
     * can not be found
     */
    public Method lookupGenericProcessor() {

        String packageName = getClass().getPackage().getName();
        
        String procName = packageName + ".GenericsProcessor";
        String methodName = "getCollectionElementType";

        try {
            // This signature (Member, primitive boolean) must match the arguments passed to
            // invoke() in getCollectionElementType; reflection unboxes the Boolean passed there.
            return (Class.forName(procName)).getMethod(methodName, new Class[]{Member.class, Boolean.TYPE});

        } catch (ClassNotFoundException e) {
            // Absent processor is not an error: collection and map fields then map by their
            // container type alone.
            return null;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Unexpected error: class " + procName + " has no method " + methodName);
        }

    }

    public boolean isIgnoreNestedGenerics() {
        return mIgnoreNestedGenerics;
    }

    /**
     * Read at each call to the generics processor, so it takes effect for fields mapped after the
     * change.
     */
    public void setIgnoreNestedGenerics(boolean ignoreNestedGenerics) {
        mIgnoreNestedGenerics = ignoreNestedGenerics;
    }

}
