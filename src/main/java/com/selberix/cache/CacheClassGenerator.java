/*
 * Builds class definitions for a database class dictionary from Java classes by reflecting over
 * their fields, or over their getter and setter methods, and replaying each member as a fixed
 * series of numbered define calls. generateClass works out the target package and name and sends
 * the class attributes. It then sends one property block per member and ends with CLASS_END. A
 * ClassNameMapper turns Java names and types into dictionary names and collection codes, and
 * records dependencies on non-excluded user classes as it goes. ClassMapper ignores every call, so
 * only the type map and dependency set fill up, while DirectClassGenerator builds and saves real
 * definitions through a Database.
 */
package com.selberix.cache;

import com.selberix.cache.jdbcutil.SQLReservedWords;
import com.selberix.classes.CacheRootObject;
import com.selberix.classes.Compiler.LG.JavaBlock;
import com.selberix.classes.Dictionary.ClassDefinition;
import com.selberix.classes.Dictionary.IndexDefinition;
import com.selberix.classes.Dictionary.MethodDefinition;
import com.selberix.classes.Dictionary.ParameterDefinition;
import com.selberix.classes.Dictionary.PropertyDefinition;
import com.selberix.classes.Dictionary.XDataDefinition;
import com.selberix.objects.CacheException;
import com.selberix.objects.CacheRunTimeException;
import com.selberix.objects.Database;
import com.selberix.objects.Id;
import com.selberix.objects.Oid;
import com.selberix.objects.SList;
import com.selberix.objects.reflect.TypeModifiers;

import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Subclasses supply the building hooks and the define overloads, and the generate methods drive
 * them in a set order: NAME first, then class attributes, then one block per property, then
 * CLASS_END.
 */
public abstract class CacheClassGenerator implements TypeModifiers {

    /**
     * Prefix of the built-in type names below; testForPrimitiveType, cacheClassNameFor and initMap
     * return these strings as dictionary type names.
     */
    private static final String LIBRARY_PACKAGE = "%Library";

    private static final String INTEGER_TYPE =        LIBRARY_PACKAGE + ".Integer";
    private static final String FLOAT_TYPE =          LIBRARY_PACKAGE + ".Float";
    private static final String BOOLEAN_TYPE =        LIBRARY_PACKAGE + ".Boolean";
    private static final String STRING_TYPE =         LIBRARY_PACKAGE + ".String";
    private static final String DATE_TYPE =           LIBRARY_PACKAGE + ".Date";
    private static final String TIME_TYPE =           LIBRARY_PACKAGE + ".Time";
    private static final String TIMEST_TYPE =         LIBRARY_PACKAGE + ".TimeStamp";
    private static final String BASIC_TYPE =          LIBRARY_PACKAGE + ".RegisteredObject";
    private static final String PERSSITENT_TYPE =         LIBRARY_PACKAGE + ".Persistent";

    /**
     * Returned by getCollectionElementType when array elements are themselves arrays, collections
     * or maps, so nested containers become a list type instead of an element type.
     */
    private static final String OBJECT_LIST_TYPE =    LIBRARY_PACKAGE + ".ListOfObjects";
    private static final String DATA_LIST_TYPE =      LIBRARY_PACKAGE + ".ListOfDataTypes";

    /**
     * Resolved during class initialization. If com.selberix.classes.CacheRootObject cannot be
     * loaded, this class fails to initialize.
     */
    private static final Class  BASE_CACHE_CLASS = CacheRootObject.class;


    /**
     * Short cuts for use in calling methods to define types and actions during the class generation process.
     * Conventions:<ul>
     * <li>define_XXXX_ - Actions/properties that apply to the whole Cache class.</li>
     * <li>define_PROPERTY_XXXX_ - Actions/properties that apply to a property being defined within the calss.</li>
     * <li>void define(int, String) - atributes that are BYTE Strings.</li>
     * <li>void define(int, int) - atributes that are integers.</li>
     * <li>void define(int, boolean) - atributes that are booleans.</li>
     * <li>void define(int, Set) - atributes that are sets.</li>
     * </ul>
     */
    //Attributes of the class being generated
    protected static final int NAME                   = 1;  //java.lang.String
    protected static final int TYPE                   = 2;  //boolean
    protected static final int SUPER                  = 3;  //java.lang.String
    protected static final int CLASS_CLIENT_NAME      = 11; //java.lang.String
    protected static final int CLASS_SQL_NAME         = 15; //java.lang.String
    /**
     * Ends the class; DirectClassGenerator saves the current class definition when it receives
     * this code.
     */
    protected static final int CLASS_END              = 999;

    // Method calls to declare generation state
    protected static final int JAVAPACKAGE            = 101; // java.lang.String
    /**
     * Sent with a Set of exception classes; generateClass sends it only when at least one member
     * exists and CacheException is not among the collected classes.
     */
    protected static final int ALLOWEDEXCEPTIONS      = 120; // java.util.Set

    /**
     * Codes that open a property block in define(int); generateField emits SINGLE, ARRAY or LIST
     * and never RELATIONSHIP.
     */
    protected static final int SINGLE_PROPERTY        = 201;
    protected static final int ARRAY_PROPERTY         = 202;
    protected static final int LIST_PROPERTY          = 203;
    protected static final int RELATIONSHIP           = 205;
    // Fields to declare what atributes should be used to declare a property
    protected static final int PROPERTY_NAME          = 211; // java.lang.String
    protected static final int PROPERTY_TYPE          = 212; // java.lang.String
    protected static final int PROPERTY_CLIENT_NAME   = 213; // Property client name 
    protected static final int PROPERTY_JAVA_TYPE     = 214; // java.lang.String
    /**
     * Closes a property block; DirectClassGenerator attaches the current property to the current
     * class here, and a PROPERTY_CLIENT_NAME sent right afterwards still reaches that same
     * property.
     */
    protected static final int PROPERTY_END           = 290;

    /**
     * Sent as true for collection and map members and false for arrays; only a true value adds the
     * CLASSNAME parameter in DirectClassGenerator.
     */
    protected static final int COLLECTION_WITH_CLASSNAME = 310;  //boolean

    /**
     * Translates every name and type; a mapper installed through setMapper receives only the
     * exclusions added after it is installed.
     */
    protected ClassNameMapper   mMapper;
    /**
     * Shared with the default mapper, which adds each non-excluded user type it maps;
     * getDependencies(false) returns this set itself.
     */
    private Set                 mDependencies = new HashSet();
    /**
     * Kept sorted so testForExclusion can find the nearest candidate prefix with headSet; it stays
     * null until addExclusions runs, and null means nothing is excluded.
     */
    private SortedSet           mExclusions;
    /**
     * Maps a Java class name to the dictionary type name chosen for it, for the generated class
     * and for every member type met.
     */
    private Map                 mTypeMap;
    /**
     * Class being generated; set by generateClass(Class) and generateFromInterface, or looked up
     * by name in generateClass(Set, ...) while still null, and read by getDependencies(true).
     */
    private Class               mInitialClass;
    /**
     * Always one of PRIVATE, PROTECTED or PUBLIC; it is handed to ClassAnalizer to choose which
     * members and method types count.
     */
    private int                 mAccessLevel;

    /**
     * When true, DirectClassGenerator deletes an existing class of the same name before building
     * it; when false, it opens and updates the existing one.
     */
    protected boolean           mDeleteOldClasses;

    protected CacheClassGenerator() {
        // Passing mDependencies lets types found while mapping show up in getDependencies.
        mMapper = new DefaultClassNameMapper(mDependencies);
        mTypeMap = new HashMap();
        mAccessLevel = Modifier.PRIVATE;
        mDeleteOldClasses = true;
    }

    /**
     * Every hook and define call of this generator does nothing, so a run only computes names, the
     * type map and dependencies, without touching a database.
     */
    public static CacheClassGenerator createClassMapper() {
        return new ClassMapper();
    }

    /**
     * Writes class, property, parameter and method definitions into db as generation runs.
     */
    public static CacheClassGenerator createDirectGenerator(Database db) {
        return new DirectClassGenerator(db);
    }

    public void setMapper(ClassNameMapper mapper) {
        mMapper = mapper;
    }

    public int getMAccessLevel() {
        return mAccessLevel;
    }

    public void setAccessLevel(int l) {
        // PRIVATE is tested first, then PROTECTED, then PUBLIC, so a mask with several bits keeps
        // the most restrictive one: PUBLIC | PRIVATE gives PRIVATE. Zero, that is package access,
        // is rejected.
        if (Modifier.isPrivate(l))
            mAccessLevel = Modifier.PRIVATE;
        else if (Modifier.isProtected(l))
            mAccessLevel = Modifier.PROTECTED;
        else if (Modifier.isPublic(l))
            mAccessLevel = Modifier.PUBLIC;
        else
            throw new IllegalArgumentException("Invalid value for access level:" + l);
    }

    public void deleteOldClasses(boolean flag) {
        mDeleteOldClasses = flag;
    }

    /**
     * Exclusions are name prefixes tested by testForExclusion; they are kept here for
     * getDependencies and also forwarded to the current mapper.
     */
    public void addExclusions(Collection c) {
        if (mExclusions == null)
            mExclusions = new TreeSet();
        mExclusions.addAll(c);
        mMapper.addExclusions(c);
    }

    /**
     * Returns the set of classes that this one depends on that are not presented (or excluded) for generation. 
     * @param withMethods true if dependant methods attributes should be included as dependencies.
     * @return the set of dependant classes.
     */
    public Set getDependencies(boolean withMethods) {
        Set result;
        // With methods, the result starts from every type that ClassAnalizer finds in
        // mInitialClass's methods at the current access level. Types that testForPrimitiveType
        // maps, including String and the java.sql date types, are removed, and so are excluded
        // names; the types recorded during generation are then added. Every element is cast to
        // Class.
        if (withMethods && (mInitialClass != null)) {
            result = ClassAnalizer.getMethodDependentTypes(mInitialClass, mAccessLevel);
            Iterator it = result.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                // Removing through the iterator is what allows the set to be filtered while it is
                // walked.
                if ((testForPrimitiveType((Class)o)) != null || testForExclusion(mExclusions, ((Class)o).getName()) )
                    it.remove(); //strip out dependencies on java primitive types and exclusions.
            }
            result.addAll(mDependencies);
            return result;
        }
        // Without withMethods, or before any class is known, the live dependency set is returned,
        // so a caller changing it changes the generator's state.
        return mDependencies;
    }

    public Map getTypeMap() {
        return mTypeMap;
    }

    public void generateClass(Class clazz, boolean persitsent) throws Exception {
        // Passes the class's package as the Java package and no dictionary package, so the
        // dictionary package falls back to the Java package; the null check covers classes for
        // which getPackage returns null.
        mInitialClass = clazz;
        Set accessors = ClassAnalizer.getPersistableFields(clazz, null, mAccessLevel);
        Package p = clazz.getPackage();
        String javaPackage = (p == null)? null:p.getName();
        generateClass(accessors, persitsent, clazz.getName(), null, null, javaPackage);
    }

    public void generateBeanClass(Class clazz, boolean persitsent) throws Exception {
        generateFromInterface(clazz, persitsent, false);
    }

    public void generateFromGetters(Class clazz, boolean persitsent) throws Exception {
        generateFromInterface(clazz, persitsent, true);
    }

    /**
     * onlyGetters goes to ClassAnalizer.getGetSetPairs: generateBeanClass passes false and
     * generateFromGetters passes true. The members are Methods, so property names come from method
     * names with get or set removed.
     */
    public void generateFromInterface(Class clazz, boolean persitsent, boolean onlyGetters) throws Exception {
        mInitialClass = clazz;
        Set accessors = ClassAnalizer.getGetSetPairs(clazz, onlyGetters);
        Package p = clazz.getPackage();
        String javaPackage = (p == null)? null:p.getName();
        generateClass(accessors, persitsent, clazz.getName(), null, null, javaPackage);
    }
    public void setDefaultReplacement(char c, String repl) {
        // Replacement policies exist only on DefaultClassNameMapper; with any other mapper the
        // call is ignored.
        if(!(mMapper instanceof DefaultClassNameMapper))
            return;
        ((DefaultClassNameMapper)mMapper).setDefaultReplacement(c, repl);
    }
    /**
     * Hooks for building definitions directly; their class or source arguments are objects
     * returned by earlier create calls, and DirectClassGenerator reads a null class argument as
     * the class currently being built.
     */
    public abstract Object createEmptyClass(String javaName) throws Exception;
    public abstract void addSuper(Object clazz, String superName) throws Exception;
    public abstract void useProcedureBlock(Object clazz, boolean flag) throws Exception;
    public abstract void defineIsPersistent(Object clazz) throws Exception;
    public abstract void defineIsSerial(Object clazz) throws Exception;
    public abstract void defineIsDatatype(Object clazz) throws Exception;
    public abstract void defineIsAbstract(Object clazz) throws Exception;
    public abstract Object createParameter(Object src, String name, String value) throws Exception;
    public abstract Object createProperty(Object clazz, String name) throws Exception;
    public abstract void defineType(Object source, String property)  throws Exception;
    public abstract void defineIsList(Object source) throws Exception;
    public abstract void defineIsArray(Object source) throws Exception;
    public abstract void defineIsTransient(Object source, boolean flag) throws Exception;
    public abstract void defineIsRequired(Object source, boolean flag) throws Exception;
    public abstract void defineInverse(Object source, String property) throws Exception;
    public abstract Object createMethod(Object src, String name) throws Exception;
    public abstract void defineReturnType(Object src, String type) throws Exception;
    public abstract void defineIsFinal(Object src, boolean isFinal) throws Exception;
    public abstract void defineIsStatic(Object src, boolean isStatic) throws Exception;
    public abstract void defineBody(Object src, String lines) throws Exception;
    public abstract void defineArguments(Object src, String[] types, String[] names, boolean[] byRefValues, String[] defaultValues) throws Exception;

    /**
     * Every argument is passed by value with no default. names must be at least as long as types;
     * with DirectClassGenerator, types {"%String"} and names {"a"} give the spec "a:%String".
     */
    public void defineArguments(Object src, String[] types, String[] names) throws Exception {
        boolean[] byRefValues = new boolean[types.length];
        for(int i = 0; i < byRefValues.length; i++)
            byRefValues[i] = false;
        defineArguments(src, types, names, byRefValues, new String[types.length]);
    }

    public abstract void saveClass(Object src) throws Exception;

    public void generateClass(Set members, boolean isPersistent, String javaName, String superName,
        String packageName, String javaPackage) throws Exception {
        // The dictionary package falls back to the Java package and then to "User": no packages at
        // all, with javaName "Foo", gives packageName "User".
        if (packageName == null && javaPackage == null)
            packageName = "User";
        else if (packageName == null)
            packageName = javaPackage;
        // Strips the package prefix and its dot from a fully qualified name: javaName "a.b.Foo"
        // with javaPackage "a.b" becomes "Foo", and javaClassName is rebuilt as "a.b.Foo".
        if (javaPackage != null && javaName.startsWith(javaPackage))
            javaName = javaName.substring(javaPackage.length() + 1);
        String javaClassName;
        if(javaPackage == null)    
            javaClassName = javaName;
        else
            javaClassName = javaPackage + '.' + javaName;

        // The dictionary name is package plus simple name with '$' and '_' spelled out: for
        // "a.b.Outer$In" the default mapper gives "a.b.OuterDollarIn".
        String cachePackageName = packageName + "." + javaName;
        // Replace "$" and "_" in the name with their textual replacements

        cachePackageName = mMapper.replaceDollars(cachePackageName);
        cachePackageName = mMapper.replaceUnderscores(cachePackageName);
        /*
         * See if we can find this class locally.
         */

        if(mInitialClass == null) {
            try {
                // A class that cannot be loaded leaves mInitialClass null, so
                // getDependencies(true) falls back to the recorded dependencies.
                mInitialClass = Class.forName(javaClassName);
            } catch(ClassNotFoundException e) {
            }
        }
        // Registered before NAME is sent, and NAME must be the first define, because
        // DirectClassGenerator creates the class definition on NAME and later calls write into it.
        mTypeMap.put(javaClassName, cachePackageName);

        //define class attributes
        define(NAME, cachePackageName);
        // A client name is sent only when the names differ: "a.b.Outer$In" maps to
        // "a.b.OuterDollarIn", so the client name becomes "Outer$In", while "a.b.Foo" maps to
        // itself and sends none.
        if (!cachePackageName.equals(javaClassName))
            define(CLASS_CLIENT_NAME, javaName);
        if (isPersistent) {
            // Persistent classes default their super to the Persistent library type and also get
            // an SQL table name.
            define(TYPE, isPersistent);
            if (superName == null) 
                superName = PERSSITENT_TYPE;
            String sqlTableName = javaName;
            // A simple name that SQLReservedWords reports as reserved gets a leading underscore,
            // so the table name cannot collide with SQL syntax.
            if (SQLReservedWords.isReserved(sqlTableName))
                sqlTableName = '_' + sqlTableName;
            define(CLASS_SQL_NAME, sqlTableName);
        }           

        // Non-persistent classes, and any other class still without a super, get the
        // RegisteredObject library type.
        if (superName == null) 
            superName = BASIC_TYPE;
        define(SUPER, superName);
        if (javaPackage != null) 
            define(JAVAPACKAGE, javaPackage);

        //Save away the field names
        Set allFields = new HashSet(members.size());
        // All member names are collected first so cacheFieldNameFor can avoid giving a property
        // the same name as another member; every element must be a java.lang.reflect.Member.
        for(Iterator i = members.iterator(); i.hasNext(); ) {
            Member m = (Member)i.next();
            allFields.add(m.getName());
        }
        // Filled by processExceptions as each member is handled; the merge rules in
        // getExceptionToThrow shrink it to the exception types every method can accept.
        Set exceptionsToThrow = new HashSet();
        boolean hasMethods = false;
        //iterate through the fields
        for (Iterator it = members.iterator(); it.hasNext();) {
            Object o = it.next();
            // Becomes true as soon as any member exists, so a class with no members never sends
            // ALLOWEDEXCEPTIONS.
            hasMethods = true;
            generateField(o, allFields, exceptionsToThrow);
        }
        // When CacheException survives the merge, no list is sent at all.
        if (hasMethods && !exceptionsToThrow.contains(CacheException.class))
            define(ALLOWEDEXCEPTIONS, exceptionsToThrow);
        define(CLASS_END);
    }

    /**
     * DirectClassGenerator acts only on ALLOWEDEXCEPTIONS here and ignores other codes.
     */
    protected abstract void define(int type, Set value) throws Exception;

    private void generateField(Object fieldOrMethod, Set reservedNames, Set exceptionTypes) throws Exception {
        // typeOfField returns null for anything other than a Field or a Method, so getName would
        // throw for any other member type.
        Class fieldType = typeOfField(fieldOrMethod);
        String fieldTypeName = fieldType.getName();
        String javaFieldName = javaFieldNameFor(fieldOrMethod);
        // The default mapper returns only 0, 264, 513 or 520; the other cases serve other mappers.
        int collectionType = mMapper.cacheCollectionTypeFor(fieldOrMethod);
        String cacheFieldType = mMapper.cacheFieldTypeFor(fieldOrMethod);
        String cacheFieldName = mMapper.cacheFieldNameFor(fieldOrMethod, reservedNames);
        // Records the member's Java type against its dictionary type, so getTypeMap also covers
        // member types.
        mTypeMap.put(fieldTypeName, cacheFieldType);
        processExceptions(fieldOrMethod, exceptionTypes);
        // Arrays send false and every other type sends true; the value ends up in
        // COLLECTION_WITH_CLASSNAME.
        boolean isDirectAccess = !fieldType.isArray();
        // With the default mapper, an int[] field gives 264 and "%Library.Integer" and becomes a
        // list property; an ArrayList field gives 520 and also becomes a list; a HashMap field
        // gives 513 and becomes an array property.
        switch (collectionType) {
            case 0: {
                writeSimpleAttribute(cacheFieldName, cacheFieldType, fieldTypeName);
                break;
            }
            case 1:
            case 257:
            case 513:{
                writeArrayAttribute(cacheFieldName, cacheFieldType, isDirectAccess, fieldType);
                break;
            }
            case 8:
            case 264:
            case 520:{
                writeListAttribute(cacheFieldName, cacheFieldType, isDirectAccess, fieldType);
                break;
            }
            case 21:
            case 25:
                // These codes stop generation with a CacheException, and so does any code not
                // listed.
                throw new CacheException("Relationships not yet supported.");
            default:{
                throw new CacheException("Ubknown collection type: " + collectionType);
            }
        }
        // Sent after PROPERTY_END, which still works because the property just closed stays
        // current: field "count" becomes property "Count" with client name "count".
        if (!cacheFieldName.equals(javaFieldName))
            define(PROPERTY_CLIENT_NAME, javaFieldName);
    }

    /**
     * Method should be called to process the exceptions declared by the fieldOrMethod.
     * Gets exception to throw and sets up the possible RTE
     */
    private static void processExceptions(Object fieldOrMethod, Set exceptionTypes) {
        // A method merges its declared exceptions through getExceptionToThrow, while a field adds
        // CacheException only if nothing has been collected yet.
        if (fieldOrMethod instanceof Method) {
            getExceptionToThrow((Method)fieldOrMethod, exceptionTypes);
        } else if (exceptionTypes.isEmpty())
            exceptionTypes.add(CacheException.class);
    }

    public void setJavaProjectionPackage(Object theClass, String projectionPackage) throws Exception {
        define(JAVAPACKAGE, projectionPackage);
    }

    public void setJavaProjectionClassName(Object theClass, String projectionClassName) throws Exception {
        define(CLASS_CLIENT_NAME, projectionClassName);
    }

    /**
     * Builds the exceptions this method can accept, then narrows existing to the entries every
     * method seen so far can take. A declared type that is CacheException or one of its supertypes
     * admits CacheException. Any other type is admitted when a public one-argument constructor
     * accepts a CacheException. A method with none of these gets CacheRunTimeException.
     */
    private static void getExceptionToThrow(Method method, Set existing) {
        Class runTimeException = CacheRunTimeException.class;
        Set allowed = new HashSet();
        Class[] types = method.getExceptionTypes();
        //Iterate over all exceptions thrown by the method
        for (int i = 0; i < types.length; i++) {
            Class type = types[i];
            //if it is a CacheException, just skip all other parts
            if (type.isAssignableFrom(CacheException.class)) {
                allowed.add(CacheException.class);
                allowed.add(type);
                continue;
            }
            //check if the exception can be converted to CacheException
            Constructor[] constructors = type.getConstructors();
            for (int j =0; j < constructors.length; j++) {
                Class[] args = constructors[j].getParameterTypes();
                if (args.length == 1) {
                    if (args[0].isAssignableFrom(CacheException.class)) {
                        allowed.add(type);
                    }
                }
            }
        }
        if (allowed.isEmpty()) {
            allowed.add(runTimeException);
        }
        //Now the allowed set has only exceptions that can be converted to CacheException.
        if (existing.isEmpty()) {
            existing.addAll(allowed);
        } else { // need to jump through hoops
            // An existing entry A survives only if some allowed type is A or a supertype of A:
            // existing {A} with allowed {B} keeps A only when B.isAssignableFrom(A).
            for (Iterator it = existing.iterator(); it.hasNext();) {
                Class excCandidate = (Class)it.next();
                //if it is itself RTE then skip the rest.
                if (excCandidate.equals(runTimeException))
                    continue;
                boolean suitable = false;
                for (Iterator it2 = allowed.iterator(); it2.hasNext();) {
                    Class allowedExc = (Class)it2.next();
                    if (allowedExc.isAssignableFrom(excCandidate))
                        suitable = true;
                }
                if (!suitable)
                    it.remove();
            }
            // If every entry was removed, CacheRunTimeException is added so the set is never left
            // empty.
            if (existing.isEmpty())
                existing.add(runTimeException);
        }
    }

    /**
     * Block layout: open code, name, dictionary type, Java type, end; the Java type is the member
     * type's class name.
     */
    private void writeSimpleAttribute(String name, String type, String nativeType) throws Exception {
        define(SINGLE_PROPERTY);
        define(PROPERTY_NAME, name);
        define(PROPERTY_TYPE, type);
        define(PROPERTY_JAVA_TYPE, nativeType);
        define(PROPERTY_END);
    }

    private void writeArrayAttribute(String name, String type, boolean isDirectAccess, Class reflectedField) throws Exception {
        define(ARRAY_PROPERTY);
        define(PROPERTY_NAME, name);
        define(PROPERTY_TYPE, type);
        define(COLLECTION_WITH_CLASSNAME, isDirectAccess);

        // The Java type is left out when the member is declared exactly as Map; a HashMap field
        // records "java.util.HashMap".
        if ((reflectedField != null) && (!Map.class.equals(reflectedField)))
            define(PROPERTY_JAVA_TYPE, reflectedField.getName());
        define(PROPERTY_END);
    }

    private void writeListAttribute(String name, String type, boolean isDirectAccess, Class reflectedField) throws Exception {
        define(LIST_PROPERTY);
        define(PROPERTY_NAME, name);
        define(PROPERTY_TYPE, type);
        define(COLLECTION_WITH_CLASSNAME, isDirectAccess);

        // Likewise left out only when the member is declared exactly as List, so an ArrayList
        // field records its concrete class name.
        if (reflectedField != null && !List.class.equals(reflectedField))
            define(PROPERTY_JAVA_TYPE, reflectedField.getName());
        define(PROPERTY_END);
    }

    /**
     * A field's declared type, or a method's return type; for setter members the return type is
     * used too.
     */
    private static Class typeOfField(Object o) {
        Class result = null;
        if (o instanceof Field)
            result = ((Field)o).getType();
        else if (o instanceof Method)
            result = ((Method)o).getReturnType();
        return result;
    }

    private static String javaFieldNameFor(Object o) {
        String result = null;
        if (o instanceof Field) {
            result = ((Field)o).getName(); //same names will be reserver if needed.
        } else if (o instanceof Method) {
            result = ((Method)o).getName(); //same names will be reserver if needed.
            // "getAge" and "setAge" both become "Age"; other names such as "isActive" are kept
            // whole.
            if (result.startsWith("get") || result.startsWith("set"))
                result = result.substring(3);
        }
        return result;
    }

    private static String testForPrimitiveType(Class type) {
        // Whole-number types, wrapped or primitive, including char and byte, map to Integer; float
        // and double map to Float. Boolean, String and the three java.sql time types have their
        // own names. null means the type is not built in, and callers rely on that.
        if (type.equals(Integer.class) || 
            type.equals(int.class))
            return INTEGER_TYPE;
        else if (type.equals(Long.class) ||
            type.equals(long.class))
            return INTEGER_TYPE;
        else if (type.equals(Short.class) ||
            type.equals(short.class))
            return INTEGER_TYPE;
        else if (type.equals(Float.class) ||
            type.equals(float.class))
            return FLOAT_TYPE;
        else if (type.equals(Double.class) ||
            type.equals(double.class))
            return FLOAT_TYPE;
        else if (type.equals(Character.class) ||
            type.equals(char.class))
            return INTEGER_TYPE;
        else if (type.equals(Byte.class) ||
            type.equals(byte.class))
            return INTEGER_TYPE;
        else if (type.equals(Boolean.class) ||
            type.equals(boolean.class))
            return BOOLEAN_TYPE;
        else if (type.equals(String.class))
            return STRING_TYPE;
        else if (type.equals(java.sql.Date.class))
            return DATE_TYPE;
        else if (type.equals(java.sql.Time.class))
            return TIME_TYPE;
        else if (type.equals(java.sql.Timestamp.class))
            return TIMEST_TYPE;
        else
            return null;
    }

    /**
     * Parameter variants differ only in how the value is turned into text and which type tag is
     * stored.
     */
    public abstract Object createParameter(Object clazz, String name, int nativeValue) throws Exception;
    public abstract Object createParameter(Object clazz, String name, boolean nativeValue) throws Exception;
    public abstract Object createParameter(Object clazz, String name, Object nativeValue, String type) throws Exception;
    public abstract Object createIndex(Object clazz, String name, String properties, boolean primaryKey, boolean unique) throws Exception;
    /**
     * The returned Writer receives the XData block's content.
     */
    public abstract Writer createXData(Object clazz, String name) throws Exception;
    public abstract JavaBlock getJavaBlock(Object clazz) throws Exception;

    private static Map objectMap = null;

    /**
     * The map is built on first lookup and reused after that.
     */
    private static String findInMap(Class type) {
        if (objectMap == null)
            initMap();
        return (String)objectMap.get(type);
    }

    /**
     * Oid and Id are stored as strings and SList as the library List type; cacheClassNameFor
     * checks these before treating a type as a user class.
     */
    private static void initMap() {
        objectMap = new HashMap();
        objectMap.put(Oid.class,
            STRING_TYPE);
        objectMap.put(Id.class,
            STRING_TYPE);
        objectMap.put(SList.class,
            "%Library.List");
    }

    private static boolean testForExclusion(SortedSet exclusions, String name) {
        if (exclusions == null)
            return false;
        // Appending '\000' makes the name itself, and every prefix of it, sort below the
        // candidate, so headSet holds every possible prefix. Only its greatest entry is then
        // tested as a prefix: exclusions {"java.", "javax."} with name "java.util.List" leave
        // "java." as the last entry, so the result is true.
        String candidate = name + '\000';
        SortedSet part = exclusions.headSet(candidate);
        if (part.isEmpty())
            return false;
        // An empty head set means every exclusion sorts after the name, and none can be its
        // prefix.
        return (name.startsWith((String)part.last()));
    }

    protected abstract void define(int type, String value) throws Exception;

    protected abstract void define(int type, boolean value) throws Exception;

    protected abstract void define(int value1, int value2) throws Exception;

    /**
     * Opens or closes class and property blocks; codes a backend does not know are ignored.
     */
    protected abstract void define(int value) throws Exception;

    /**
     * cacheCollectionTypeFor must return a code that generateField's switch accepts, or generation
     * fails with a CacheException.
     */
    public static interface ClassNameMapper {
        String cacheClassNameFor(Class clazz);
        String cacheFieldNameFor(Object fieldOrMethod, Set existing);
        String cacheFieldTypeFor(Object fieldOrMethod);
        int cacheCollectionTypeFor(Object fieldOrMethod);
        String replaceDollars(String name);
        String replaceUnderscores(String name);
        void addExclusions(Collection collection);
    }

    /**
     * Built with the generator's dependency set, it records each user type it names in that set
     * unless an exclusion prefix matches.
     */
    public static class DefaultClassNameMapper implements ClassNameMapper {
        private Set mDependencies;
        private SortedSet mExclusions;
        /**
         * While null, the replacement is shortened step by step to keep names within 31
         * characters; once set through setDefaultReplacement, that text is always used.
         */
        private String uReplacement = null;
        private String dReplacement = null;

        /**
         * mDependencies stays null here, so this mapper records no dependencies.
         */
        public DefaultClassNameMapper() {
        }

        public String cacheFieldNameFor(Object fieldOrMethod, Set existing) {
            return cacheFieldNameFor(javaFieldNameFor(fieldOrMethod), existing);
        }

        private String cacheFieldNameFor(String proposed, Set existing) {
            // proposed must be non-empty, since charAt(0) throws on an empty string.
            char firstLetter = proposed.charAt(0);
            if (Character.isLowerCase(firstLetter)) {
                firstLetter = Character.toUpperCase(firstLetter);
                String tmp = firstLetter + proposed.substring(1);
                // Capitalizes only when no other member already has the capitalized name: "count"
                // becomes "Count", but stays "count" when a member named "Count" exists.
                if (!existing.contains(tmp))
                    proposed = tmp;
            }
            // Underscores are always spelled out: "max_size" becomes "Max_size" and then
            // "MaxUnderscoresize".
            return replaceUnderscores(proposed);
        }

        public String cacheFieldTypeFor(Object fieldOrMethod) {
            return cacheClassNameFor(typeOfField(fieldOrMethod));
        }

        public int cacheCollectionTypeFor(Object fieldOrMethod) {
            return cacheCollectionTypeFor(typeOfField(fieldOrMethod));
        }

        private int cacheCollectionTypeFor(Class type) {
            // Arrays of built-in element types give 264 and other arrays give 520, so int[] gives
            // 264 while Foo[] gives 520.
            if (type.isArray()) {
                Class componentType = type.getComponentType();
                String prim = testForPrimitiveType(componentType);
                if (prim != null)
                    return 264;
                else
                    return 520;
            }
            // Collections give 520, as other arrays do, and generateField turns both into list
            // properties.
            if (Collection.class.isAssignableFrom(type)) {
                return 520;
            }
            // Maps give 513, which generateField turns into array properties; everything else
            // gives 0.
            if (Map.class.isAssignableFrom(type)) {
                return 513;
            }
            return 0;
        }

        private String getCollectionElementType(Class type) {
            // Only called for array types, so the component type is never null here.
            Class collectionElement = type.getComponentType();
            String prim = testForPrimitiveType(collectionElement);
            if (prim != null)
                return prim;
            else {
                // Nested arrays become lists: String[][] gives ListOfDataTypes and Foo[][] gives
                // ListOfObjects. An array of collections or maps also gives ListOfObjects, and
                // Foo[] gives Foo's own dictionary name.
                if (collectionElement.isArray()) {
                    prim = testForPrimitiveType(collectionElement.getComponentType());
                    if (prim == null)
                        return OBJECT_LIST_TYPE;
                    else
                        return DATA_LIST_TYPE;
                } else if (Collection.class.isAssignableFrom(collectionElement))
                    return OBJECT_LIST_TYPE;
                else if (Map.class.isAssignableFrom(collectionElement))
                    return OBJECT_LIST_TYPE;
                return cacheClassNameFor(collectionElement);
            }
        }

        public String cacheClassNameFor(Class fieldType) {
            // Tried in order: arrays, collections and maps, built-in types, interfaces, the
            // Oid/Id/SList map, classes derived from CacheRootObject, and finally plain user
            // classes.
            if (fieldType.isArray())
                return getCollectionElementType(fieldType);

            if (Collection.class.isAssignableFrom(fieldType))
                return BASIC_TYPE;
            else if (Map.class.isAssignableFrom(fieldType))
                return BASIC_TYPE;
            String primitive = testForPrimitiveType(fieldType);
            if (primitive != null)
                return primitive;
            // Interfaces are tested after built-in types and before the map lookup, so any
            // interface not matched above becomes RegisteredObject.
            if (fieldType.isInterface())
                return BASIC_TYPE;

            String tmp = findInMap(fieldType);
            if (tmp != null)
                return tmp;
            // Classes derived from CacheRootObject supply their own name; if that lookup fails in
            // any way, the exception is swallowed and the class is treated as a plain user class.
            if (BASE_CACHE_CLASS.isAssignableFrom(fieldType))
                try {
                    return getCacheClassName(fieldType);
                }catch(Exception de){
                }
            String className = fieldType.getName();
            // Only this path records dependencies, so built-in, interface and container types
            // never appear in the dependency set.
            if (mDependencies != null && !testForExclusion(mExclusions, className))
                mDependencies.add(fieldType);
            // A nested class "a.b.Outer$In" is returned as "a.b.OuterDollarIn".
            className = replaceDollars(className);
            return replaceUnderscores(className);
        }

        public void addExclusions(Collection exclusions) {
            if (mExclusions == null)
                mExclusions = new TreeSet();
            mExclusions.addAll(exclusions);
        }

        public DefaultClassNameMapper(Set dependencies) {
            mDependencies = dependencies;
        }

        public String replaceDollars(String src) {
            // A fixed replacement skips the length checks entirely.
            if (dReplacement != null)
                return replace(src, '$', dReplacement);
            String tmpName = replace(src, '$', "Dollar");
            // Each shorter form is tried from the original text: a 30-character name with one '$'
            // is 35 characters with "Dollar" and 32 with "Dlr", so it ends as 30 characters with
            // "D".
            if (tmpName.length() > 31)
                tmpName = replace(src, '$', "Dlr");
            if (tmpName.length() > 31)
                tmpName = replace(src, '$', "D");
            return (tmpName);
        }

        public String replaceUnderscores(String src) {
            // Same scheme as replaceDollars, using "Underscore", then "Und", then "U".
            if (uReplacement != null)
                return replace(src, '_', uReplacement);

            String tmpName = replace(src, '_', "Underscore");
            if (tmpName.length() > 31)
                tmpName = replace(src, '_', "Und");
            if (tmpName.length() > 31)
                tmpName = replace(src, '_', "U");
            return (tmpName);
        }


        public String replace(String src, char c, String changeTo) {
            // \Q and \E quote the character so '$' is matched literally and not as a regex anchor.
            String pattern = "\\Q" + c + "\\E";
            return src.replaceAll(pattern, changeTo);
        }

        private String getCacheClassName(Class fieldClass) throws Exception {
            // getDeclaredField looks only at fieldClass itself, so a name field declared only on a
            // superclass throws NoSuchFieldException, which cacheClassNameFor swallows.
            Field f = fieldClass.getDeclaredField("CACHE_CLASS_NAME");
            int modifiers = f.getModifiers();
            if (!Modifier.isStatic(modifiers))
                throw new Exception("Class " + fieldClass.getName() + " does not seem to be a Cache class");

            // Needed so a non-public static field can be read; f.get(null) works only because the
            // field was checked to be static.
            f.setAccessible(true);
            return (String)f.get(null);
        }

        /**
         * Only '_' and '$' have policies; any other character throws IllegalArgumentException.
         */
        public void setDefaultReplacement(char c, String repl) {
            switch (c) {
                case '_' :
                    uReplacement = repl;
                    break;
                case '$' :
                    dReplacement = repl;
                    break;
                default :
                    throw new IllegalArgumentException("No replacemn policy for " + c);
            }
        }
    }

    /**
     * Every hook and define overload here is empty or returns null, so generateClass still maps
     * names, fills the type map and dependencies, and checks collection codes, but builds nothing.
     */
    private static class ClassMapper extends CacheClassGenerator {
        public ClassMapper() {
        }

        /**
         * The null result means no definition object exists for later hook calls to work on.
         */
        public Object createEmptyClass(String javaName) {
            return null;
        }

        protected void define(int type, Set value) {
        }

        protected void define(int type, String value) {
        }

        protected void define(int type, boolean value) {
        }

        protected void define(int value1, int value2) {
        }

        protected void define(int value) {
        }

        public void useProcedureBlock(Object clazz, boolean flag) {
        }

        public void addSuper(Object clazz, String className) throws Exception {
        }

        public void defineIsPersistent(Object clazz) throws Exception {
        }

        public void defineIsSerial(Object clazz) throws Exception {
        }

        public void defineIsDatatype(Object clazz) throws Exception {
        }

        public void defineIsAbstract(Object clazz) throws Exception {
        }

        public Object createParameter(Object clazz, String name, String value) throws Exception {
            return null;
        }

        public Object createParameter(Object clazz, String name, int value) throws Exception {
            return null;
        }
        public Object createParameter(Object clazz, String name, boolean value) throws Exception {
            return null;
        }

        public Object createParameter(Object clazz, String name, Object value, String type) throws Exception {
            return null;
        }
        public Object createIndex(Object clazz, String name,String properties, boolean primaryKey, boolean unique) throws Exception {
            return null;
        }
        public Writer createXData(Object clazz, String name) throws Exception {
             return null;
        }
        public JavaBlock getJavaBlock(Object clazz) throws Exception {
            return null;
        }

        public Object createProperty(Object clazz, String name) throws Exception {
            return null;
        }

        public void defineType(Object source, String property) throws Exception {
        }

        public void defineIsList(Object source) throws Exception {
        }

        public void defineIsArray(Object source) throws Exception {
        }

        public void defineIsTransient(Object source, boolean flag) throws Exception {
        }

        public void defineIsRequired(Object source, boolean flag) throws Exception {
        }

        public void defineInverse(Object source, String property) throws Exception {
        }

        public Object createMethod(Object clazz, String name) throws Exception {
            return null;
        }
        public void defineReturnType(Object source, String property) throws Exception {
        }

        public void defineIsFinal(Object src, boolean isFinal) throws Exception {
        }

        public void defineIsStatic(Object src, boolean isStatic) throws Exception {
        }

        public void defineBody(Object src, String lines) throws Exception {
        }

        public void defineArguments(Object src, String[] types, String[] names, boolean[] byRefValues, String[] defaultValues) throws Exception {
        }

        public void saveClass(Object src) throws Exception {
        }
    }

    /**
     * Keeps the objects it is building in fields, so define calls, which name no target, act on
     * the class or property created last. Hook calls given a null owner likewise fall back to the
     * current class.
     */
    private static class DirectClassGenerator extends CacheClassGenerator {
        private Database mDB;
        /**
         * Current class, property, method, XData block and Java block; each is replaced when a new
         * one is created or passed in.
         */
        private ClassDefinition cdef;
        private PropertyDefinition pdef;
        private MethodDefinition mdef;
        private XDataDefinition xData;
        private JavaBlock javaBlock;

        public DirectClassGenerator(Database db) {
            super();
            mDB = db;
        }

        public Object createEmptyClass(String name) throws Exception {
            // Creation may open or delete an existing class, depending on mDeleteOldClasses.
            newClassDefinition(name);
            cdef.setProcedureBlock(Boolean.TRUE);
            return cdef;
        }

        public void useProcedureBlock(Object clazz, boolean flag) throws Exception {
            // A non-null clazz becomes the current class; with null, the class built last is
            // changed.
            if (clazz != null)
                cdef = (ClassDefinition)clazz;
            cdef.setProcedureBlock(new Boolean(flag));
        }

        public void addSuper(Object clazz, String className) throws Exception {
            if (clazz != null)
                cdef = (ClassDefinition)clazz;
            // Supers are kept as a comma-separated list and a new name is appended: super "A" plus
            // "B" gives "A,B".
            String oldValue = cdef.getSuper();
            if(oldValue == null || oldValue.length() == 0)
                cdef.setSuper(className);
            else {
                // The duplicate test is a substring match, so adding "Foo" when the list already
                // holds "a.Foo" changes nothing.
                if (oldValue.indexOf(className) >= 0)
                    return;
                cdef.setSuper(oldValue + ',' + className);
            }
        }

        public void defineIsPersistent(Object clazz) throws Exception {
            if (clazz != null)
                cdef = (ClassDefinition)clazz;
            cdef.setClassType("persistent");
        }

        public void defineIsSerial(Object clazz) throws Exception {
            if (clazz != null)
                cdef = (ClassDefinition)clazz;
            cdef.setClassType("serial");
        }

        public void defineIsDatatype(Object clazz) throws Exception {
            if (clazz != null)
                cdef = (ClassDefinition)clazz;
            cdef.setClassType("datatype");
        }

        public void defineIsAbstract(Object clazz) throws Exception {
            if (clazz != null)
                cdef = (ClassDefinition)clazz;
            cdef.setAbstract(new Boolean(true));
        }

        public Object createParameter(Object owner, String name, String value) throws Exception {
            return createParameter(owner, name, value, "STRING");
        }
        public Object createParameter(Object owner, String name, int nativeValue) throws Exception {
            return createParameter(owner, name, String.valueOf(nativeValue), "INTEGER");
        }
        public Object createParameter(Object owner, String name, boolean nativeValue) throws Exception {
            return createParameter(owner, name, String.valueOf(nativeValue), "BOOLEAN");
        }

        /**
         * createParameter(c, "MAX", 5) stores default "5" with type "INTEGER"; the String and
         * boolean variants store "STRING" and "BOOLEAN".
         */
        public Object createParameter(Object owner, String name, Object nativeValue, String type) throws Exception {
            if (owner != null)
                cdef = (ClassDefinition)owner;
            ParameterDefinition pd = null;
            // An existing parameter of the same name is reused, so calling twice updates one
            // parameter instead of adding a second.
            List params = cdef.getParameters().asList();
            for (Iterator it = params.iterator(); it.hasNext();) {
                pd = (ParameterDefinition)it.next();
                if (name.equals(pd.getName()))
                    break;
                else
                    pd=null;
            }
            // New parameters are attached to the current class and start out not final.
            if (pd == null) {
                pd = new ParameterDefinition(mDB);
                pd.setName(name);
                pd.setparent(cdef);
                pd.setFinal(Boolean.FALSE);
            }
            // A null value clears the default; any other value is stored through toString.
            if (nativeValue == null)
                pd.setDefault(null);
            else
                pd.setDefault(nativeValue.toString());
            pd.setType(type);
            return pd;
        }

        public Object createProperty(Object clazz, String name) throws Exception {
            // Property names passed here get the same underscore treatment as generated names; the
            // new property becomes the current one.
            name = mMapper.replaceUnderscores(name);
            if (clazz != null)
                cdef = (ClassDefinition)clazz;
            pdef = new PropertyDefinition(mDB);
            pdef.setName(name);
            pdef.setparent(cdef);
            return pdef;
        }

        public Object createIndex(Object owner, String name, String properties, boolean primarykey, boolean unique) throws Exception {
            if (owner != null)
                cdef = (ClassDefinition)owner;
            // properties is stored as given; primary key and unique flags are set on the new
            // index.
            IndexDefinition idef = new IndexDefinition(mDB);
            idef.setName(name);
            idef.setparent(cdef);
            idef.setProperties(properties);
            idef.setPrimaryKey(new Boolean(primarykey));
            idef.setUnique(new Boolean(unique));
            return idef;
        }

        public Writer createXData(Object owner, String name) throws Exception {
            if (owner != null)
                cdef = (ClassDefinition)owner;
            // Looks for an XData block with this name on the current class and reuses it when
            // found.
            List l = cdef.getXDatas().asList();
            boolean found = false;
            for (Iterator it = l.iterator(); it.hasNext();) {
                xData = (XDataDefinition)it.next();
                if (name.equals(xData.getName())) {
                    found = true;
                    break;
                }
            }
            // When none matches, a new block is created, and it becomes the current one that
            // saveClass saves; only the block used last is saved.
            if (!found) {
                xData = new XDataDefinition(mDB);
                xData.setparent(cdef);
                xData.setName(name);
            }
            // Content written to this Writer becomes the block's data.
            return xData.getDataOut();
        }

        public JavaBlock getJavaBlock(Object owner) throws Exception {
            if (owner != null)
                cdef = (ClassDefinition)owner;
            // The Java block is created once and reused for every later call on this generator.
            if (javaBlock == null)
                javaBlock = new JavaBlock(mDB);
            return javaBlock;
        }
        public void defineType(Object source, String property) throws Exception {
            // Each property setter makes its source the current property, so later define calls
            // affect it.
            pdef = (PropertyDefinition)source;
            pdef.setType(property);
        }

        public void defineIsList(Object source) throws Exception {
            pdef = (PropertyDefinition)source;
            pdef.setCollection("list");
        }

        public void defineIsArray(Object source) throws Exception {
            pdef = (PropertyDefinition)source;
            pdef.setCollection("array");
        }

        public void defineIsTransient(Object source, boolean flag) throws Exception {
            pdef = (PropertyDefinition)source;
            pdef.setTransient(new Boolean(flag));
        }

        public void defineIsRequired(Object source, boolean flag) throws Exception {
            pdef = (PropertyDefinition)source;
            pdef.setRequired(new Boolean(flag));
        }

        public void defineInverse(Object source, String property) throws Exception {
            pdef = (PropertyDefinition)source;
            pdef.setInverse(property);
        }

        public Object createMethod(Object clazz, String name) throws Exception {
            // Method names get the same underscore treatment as properties and are attached to the
            // current class on creation.
            name = mMapper.replaceUnderscores(name);
            if (clazz != null)
                cdef = (ClassDefinition)clazz;
            MethodDefinition md = new MethodDefinition(mDB);
            md.setName(name);
            md.setparent(cdef);
            return md;
        }

        public void defineReturnType(Object source, String property) throws Exception {
            mdef = (MethodDefinition)source;
            mdef.setReturnType(property);
        }

        public void defineIsFinal(Object src, boolean isFinal) throws Exception {
            // Accepts a method or a parameter and sets its final flag; any other type throws.
            if (src instanceof MethodDefinition) {
                mdef = (MethodDefinition)src;
                mdef.setFinal(new Boolean(isFinal));
            } else if (src instanceof ParameterDefinition) {
                // This local shadows the pdef field, so the current property is left unchanged.
                ParameterDefinition pdef = (ParameterDefinition)src;
                pdef.setFinal(new Boolean(isFinal));
            } else
                throw new Exception("Unsupported type: " + src.getClass().getName());
        }

        public void defineIsStatic(Object src, boolean isStatic) throws Exception {
            // A static Java method is marked as a class method in the dictionary.
            mdef = (MethodDefinition)src;
            mdef.setClassMethod(new Boolean(isStatic));
        }

        public void defineBody(Object src, String lines) throws Exception {
            mdef = (MethodDefinition)src;
            // The lines go to the method's implementation stream and are flushed at once.
            Writer implementationOut = mdef.getImplementationOut();

            implementationOut.write(lines);
            implementationOut.flush();
        }

        /**
         * Builds the formal spec. Names {a,b}, types {%String,%Integer}, byRefValues {true,false}
         * and defaultValues {null,"5"} give "&a:%String,b:%Integer=5". byRefValues and
         * defaultValues may be null; otherwise they and names must be at least types.length long.
         */
        public void defineArguments(Object src, String[] types, String[] names, boolean[] byRefValues, String[] defaultValues) throws Exception {
            mdef = (MethodDefinition)src;

            // Arguments are joined with commas, and the loop avoids a trailing comma after the
            // last one.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < types.length; i++) {
                // '&' marks an argument passed by reference.
                if (byRefValues != null && byRefValues[i])
                    sb.append('&');
                sb.append(names[i]).append(':').append(types[i]);
                if (defaultValues != null && defaultValues[i] != null)
                    sb.append('=').append(defaultValues[i]);
                if (i < types.length - 1)
                    sb.append(',');
            }
            mdef.setFormalSpec(sb.toString());
        }

        public void saveClass(Object src) throws Exception {
            if (src != null)
                cdef = (ClassDefinition)src;
            // Save order is the XData block, then the class, then the Java block under the saved
            // class's name.
            if (xData != null)
                xData.save();
            cdef.save();
            if (javaBlock != null)
                javaBlock.sys_Save(cdef.getName());
        }

        protected void define(int type, Set value) throws Exception {
            // Exception class names are added to the Java block's allowed list; getJavaBlock(null)
            // creates that block first if it does not exist yet.
            switch (type) {
                case ALLOWEDEXCEPTIONS:
                    getJavaBlock(null);
                    List allowed = javaBlock.getAllowedExceptions();
                    for (Iterator it = value.iterator(); it.hasNext();) {
                        Class excType = (Class)it.next();
                        allowed.add(excType.getName());
                    }
                    break;
            }
        }

        protected void define(int type, String value) throws Exception {
            switch (type) {
                case NAME:
                    // NAME replaces the current class, so every later define of this run writes
                    // into the new definition.
                    newClassDefinition(value);
                    break;
                case SUPER :
                    cdef.setSuper(value);
                    break;
                case CLASS_CLIENT_NAME:
                    cdef.setClientName(value);
                    break;
                case CLASS_SQL_NAME:
                    cdef.setSqlTableName(value);
                    break;
                case PROPERTY_NAME:
                    pdef.setName(value);
                    break;
                case PROPERTY_TYPE:
                    pdef.setType(value);
                    break;
                case PROPERTY_CLIENT_NAME:
                    pdef.setClientName(value);
                    break;
                case JAVAPACKAGE:
                    // The Java package is stored in the Java block, which is saved only by
                    // saveClass, not by CLASS_END.
                    getJavaBlock(null);
                    javaBlock.getPackage().setImplementation(value);
                    break;
                case PROPERTY_JAVA_TYPE:
                    // The Java type is kept as the JAVATYPE parameter of the property.
                    pdef.getParameters().put("JAVATYPE", value);
                    break;
            }
        }
        protected void define(int type, boolean value) throws Exception {
            switch (type) {
                case TYPE:
                    // A false value leaves the class type as it is.
                    if (value)
                        cdef.setClassType("persistent");
                    break;
                // Only a true value stores CLASSNAME = 1, so array properties carry no CLASSNAME
                // parameter.
                case COLLECTION_WITH_CLASSNAME:
                    // put a magic key in the pdef.params holding
                    // a flag saying that type is a classname
                    if (value)
                        pdef.getParameters().put("CLASSNAME", new Integer(1));
                    break;
            }
        }
        protected void define(int value1, int value2) throws Exception {
        }

        protected void define(int value) throws Exception {
            switch (value) {
                // Each property kind starts a new detached definition; array and list kinds also
                // set the collection kind.
                case SINGLE_PROPERTY:
                    pdef = new PropertyDefinition(mDB);
                    break;
                case ARRAY_PROPERTY:
                    pdef = new PropertyDefinition(mDB);
                    pdef.setCollection("array");
                    break;
                case LIST_PROPERTY:
                    pdef = new PropertyDefinition(mDB);
                    pdef.setCollection("list");
                    break;
                case RELATIONSHIP:
                    pdef = new PropertyDefinition(mDB);
                    pdef.setRelationship(Boolean.TRUE);
                    break;
                case PROPERTY_END:
                    // Until this point the property is not attached to any class.
                    pdef.setparent(cdef);
                    break;
                case CLASS_END:
                    // Saves only the class definition; the XData block and Java block are stored
                    // only when saveClass runs.
                    cdef.save();
                    break;

            }

        }

        private void newClassDefinition(String name) throws Exception {
            // The name is normalized before the existence check, so the lookup uses the
            // dictionary's form of the name.
            Id id = new Id(ClassDefinition.NormalizeClassname(mDB, name));
            if (ClassDefinition.exists(mDB, id)) {
                // With deletion off, the existing class is opened and updated in place, keeping
                // what it already holds.
                if (!mDeleteOldClasses) {
                    cdef = (ClassDefinition)ClassDefinition.open(mDB, id);
                    return;
                }
                // With deletion on, the old class is removed first, and the new definition starts
                // out empty.
                ClassDefinition.delete(mDB, id);
            }
            cdef = new ClassDefinition(mDB);
            cdef.NameSet(name);
        }
    }
}
