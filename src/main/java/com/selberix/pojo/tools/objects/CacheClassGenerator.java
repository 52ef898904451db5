/*
 * Turns a Java class into a sequence of calls on a class builder. mapClass first opens or loads
 * the target class. It then builds the comma-separated superclass list, sets table or serial
 * options, maps every field and any unmapped properties, and adds indices. Each property goes
 * through the private generateField overload, which picks a writer by numeric kind, adds a
 * Java-name token when the names differ, copies its parameters and ends with token 290. The define
 * and parameter helpers do nothing while the builder is null. processExceptions narrows a shared
 * exception set member by member.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.cache.CacheClassBuilder;
import com.selberix.cache.ClassGenerationConstants;
import com.selberix.classes.Compiler.LG.JavaBlock;
import com.selberix.classes.Compiler.LG.JavaBlockNameSet;
import com.selberix.objects.CacheException;
import com.selberix.objects.CacheRunTimeException;
import com.selberix.objects.ObjectServerInfo;
import com.selberix.objects.reflect.CacheIndexInfo;
import com.selberix.objects.reflect.CacheRelationshipInfo;
import com.selberix.objects.reflect.TypeModifiers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * mMappingTool and mInitialClass are not declared here and come from the inherited types.
 */
public class CacheClassGenerator extends JavaCacheClassMapper implements TypeModifiers, ClassGenerationConstants {
    ///////////////////////////////////////////////////////////////////////////////////////////
    //       Constructor
    //////////////////////////////////////////////////////////////////////////////////////////
    public CacheClassGenerator(CacheClassBuilder pBuilder) {
        // The builder must also implement CacheClassBuilder.InternalAPI or the cast throws
        // ClassCastException; a null builder leaves mBuilder null.
        mBuilder = (CacheClassBuilder.InternalAPI) pBuilder;
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////
    //       Protected Methods
    //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void enableVersionChecking(Field pField, Set pUnmappedFields, Set pExceptions) throws Exception {
        ObjectServerInfo serverVersion = mBuilder.getServerVersion();
        
        // The old path runs only when both parts are low: 5.1 takes it, but 5.2 does not, because
        // its minor version is not below 2.
        if ((serverVersion.getMajorObjectVersion() < 6) && (serverVersion.getMinorObjectVersion() < 2)){
            // older servers only get the _Version patch
            enableVersionChecking51J(pField.getName());
            return;
        }
        // The field is mapped first so that cacheFieldNameFor can report its cache name, which
        // then becomes the VERSIONPROPERTY parameter.
        mapField(pField, pUnmappedFields, pExceptions);
        String cacheName = mMappingTool.cacheFieldNameFor(pField, pUnmappedFields);
        mBuilder.createParameter(null, VERSION_PROPERTY, cacheName);
    }

    /**
     * Accepts only a field literally named _Version and sets VERSIONCHECKING to 1; any other name
     * throws CacheException.
     */
    private void enableVersionChecking51J(String pName) throws Exception {
        if (!pName.equals("_Version")) {
            throw new CacheException("This implementation only supports _Version for version checking.");
        }
        mBuilder.createParameter(null, VERSION_CHECKING, 1);
    }

    @Override
    protected void handleIdField(Class pClass, String pFieldName, int pType) throws Exception {
        switch (pType) {
            // An assigned id only records the field as the client projection placeholder, and no
            // key is created.
            case Java2DBMapping.DATABASE_ID_TYPE_ASSIGNED:
                setupIdPlaceHolder(pFieldName);
                break;
            case Java2DBMapping.DATABASE_ID_TYPE_CUSTOM:
                // A custom id gets an ID key named after the field, so field "id" yields key
                // "idKey" over property "id".
                createIDKey(pFieldName + "Key", pFieldName);
                break;
            default:
                throw new IllegalArgumentException("Invalid ID type: " + pType +
                                                   " for class " + pClass.getName());
        }
    }

    private void setupIdPlaceHolder(String pIdField) throws Exception {
        JavaBlock do_cls = (JavaBlock)mBuilder.getClientProjectionSettings(null);
        do_cls.setIdPlaceholder(pIdField);
    }

    @Override
    protected void generateField(Object pPropInfo, Set pUnmappedFields, Set pExceptions, Class pClass, String pClassName, String pCardinality)
            throws Exception {
        // Transient members produce no property and add nothing to the exception set.
        if (mMappingTool.isMemberTransient(pPropInfo))
            return;

        String attr_name = DefaultMappingProvider.javaFieldNameFor(pPropInfo);

        int propertyKind = mMappingTool.getPropertyKind(pPropInfo);
        String cache_name = mMappingTool.cacheFieldNameFor(pPropInfo, pUnmappedFields);
        // The shared exception set is narrowed before this member is written, so it reflects every
        // member processed so far.
        processExceptions(pPropInfo, pExceptions);
        generateField(cache_name, attr_name, propertyKind, pPropInfo, pClassName, pCardinality, pClass,
                      mMappingTool.getPropertyParameters(pPropInfo));
    }

    /**
     * Define a property on a class
     *
     * @param pCacheFieldName - the name of the property
     * @param pJavaFieldName - the name of the java member, may be null
     * @param pKind - the type of the property (attribute, array, etc...)
     * @param pPropInfo - the java member being mapped
     * @param pTypeName - the type of the property
     * @param pContentsType - the type of objects in the containers
     * @param pClass  - the container class of the member, may be null
     * @param pParameters - the parameters of the property
     * @throws Exception
     */
    private void generateField(String pCacheFieldName, String pJavaFieldName, int pKind, Object pPropInfo,
                               String pTypeName, String pContentsType, Class pClass, Map pParameters) throws Exception {
        // Only a non-array container class counts as a list, and this flag reaches
        // writeListAttribute only; array kinds always pass false.
        boolean isCacheList = pClass != null && !pClass.isArray();

        CacheRelationshipInfo cri = null;
        switch (pKind) {
            case 0:
                // Kind 0 becomes a relationship only when the mapping tool returns relationship
                // info for the member; otherwise it is a simple attribute.
                cri = mMappingTool.relationshipFor(pPropInfo);
                if (cri == null)
                    writeSimpleAttribute(pCacheFieldName, pTypeName, pContentsType, pParameters);
                else
                    writeRelationship(pCacheFieldName, pContentsType, cri);
                break;
            case 1:
            case 257:
            case 513:
                writeArrayAttribute(pCacheFieldName, pTypeName, false, pClass);
                break;
            case 8:
            case 264:
            case 520:
                writeListAttribute(pCacheFieldName, pTypeName, isCacheList, pClass);
                break;
            case 17:
            case 19:
            case 21:
                cri = mMappingTool.relationshipFor(pPropInfo);
                writeRelationship(pCacheFieldName, pContentsType, cri);
                break;
            case 32:
            case 64:
                writeStreamAttribute(pCacheFieldName, pKind, pContentsType);
                break;
            default:
                throw new CacheException("Property " + pJavaFieldName + " has unknown kind: " + pKind);
        }
        // Token 213 records the Java name only when it differs from the cache name; unmapped
        // fields pass null and skip it.
        if (pJavaFieldName != null && !pCacheFieldName.equals(pJavaFieldName))
            define(213, pJavaFieldName);

        // Each property parameter is added before token 290, which is always defined last for the
        // property.
        for (Iterator it = pParameters.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            createPropertyParameter((String) entry.getKey(), entry.getValue());
        }
        define(290);
    }

    /**
     * A field member adds CacheException only when the set is still empty; a method member narrows
     * the set through getExceptionToThrow.
     */
    private static void processExceptions(Object pPropInfo, Set pExceptions) {
        if (pPropInfo instanceof Method) {
            getExceptionToThrow((Method) pPropInfo, pExceptions);
        } else {
            if (pExceptions.isEmpty()) {
                pExceptions.add(CacheException.class);
            }
        }
    }

    private void writeSimpleAttribute(String pName, String pType, String pCacheType, Map pParams) throws Exception {
        define(201, pName);
        define(212, pType);
        // A type ending in "String", such as java.lang.String, gets token 222 with "4096" unless
        // the parameters already carry MAXLEN.
        if (!pParams.containsKey("MAXLEN") && pType.endsWith("String")) {
            define(222, "4096");
        }
        if (pCacheType != null) {
            define(214, pCacheType);
        }
    }

    private void writeStreamAttribute(String pName, int pKind, String pCacheType) throws Exception {
        define(201, pName);
        String streamType;
        // Kind 32 maps to the global binary stream and 64 to the global character stream; any
        // other kind throws.
        switch (pKind) {
            case 32:
                streamType = CLIENT_INTERNAL_STREAM;
                break;
            case 64:
                streamType = CLIENT_EXTERNAL_STREAM;
                break;
            default:
                throw new CacheException("Unknown stream type: " + pKind);
        }
        define(212, streamType);
        if (pCacheType != null) {
            define(214, pCacheType);
        }
    }

    private void writeRelationship(String pName, String pType, CacheRelationshipInfo pCri) throws Exception {
        define(205, pName);
        define(212, pCri.inverseClass);
        if (pType != null) {
            define(214, pType);
        }

        String fkey = null;

        String cardinality = null;

        boolean makekey = false;
        // The two flags select one of four words: parentChild with pointsToManyOrChildren gives
        // "children", parentChild alone gives "parent", pointsToManyOrChildren alone gives "many",
        // and neither gives "one".
        if (pCri.parentChild) {
            if (pCri.pointsToManyOrChildren)
                cardinality = "children";
            else
                cardinality = "parent";
        } else {
            if (pCri.pointsToManyOrChildren)
                cardinality = "many";
            else
                cardinality = "one";
        }

        // The relationship is defined against pCri.inverseField with the chosen cardinality, after
        // the name and type tokens above.
        mBuilder.defineRelationship(null, cardinality, pCri.inverseField);
        if (makekey) mBuilder.createForeignKey(null, pName + "FKey", pName, pCri.inverseClass, fkey);

    }

    private void writeArrayAttribute(String pName, String pType, boolean pScalar, Class pClass) throws Exception {
        define(202, pName);
        define(212, pType);
        define(310, pScalar);
        // Token 214 names the container class unless it is null or Map itself, so a HashMap field
        // records "java.util.HashMap".
        if (pClass != null && !Map.class.equals(pClass)) define(214, pClass.getName());
    }

    private void writeListAttribute(String pName, String pType, boolean pScalar, Class pClass) throws Exception {
        define(203, pName);
        define(212, pType);
        define(310, pScalar);
        // Same rule as for arrays, except that plain List is the class left out.
        if (pClass != null && !List.class.equals(pClass)) define(214, pClass.getName());
    }

    /**
     * This is the place where primary customization is done.
     *
     * @param pExceptions - exceptions collected so far.
     * @param pClass - java class to process.
     */
    @Override
    protected void mapClass(Set pExceptions, Class pClass) throws Exception {
        if (mMappingTool.isClassTransient(pClass))
            return;
        // now give the mapper the opportunity
        // to override module or class names -

        // Map class name -
        String javaClassName = mapClassName(pClass);

        String module = DefaultMappingProvider.javaPackageName(pClass);

        // map class name for SQL queries -
        String classSqlName = mMappingTool.cacheMappedClassNameFor(javaClassName);

        // This must come before any define call, because every later token applies to the class
        // opened here.
        createEmptyClass(classSqlName); //createEmptyClass will check if we should delete old classes
        // or just load the existing one if we do not delete them.
        if (!classSqlName.equals(javaClassName))
            define(11, DefaultMappingProvider.javaShortClassName(pClass));

        // See if serial class
        boolean isSerialClass = mMappingTool.isSerial(pClass);
        // or persistent
        boolean isPersistentClass = !isSerialClass;

        String extended = mMappingTool.getExtendedClass(pClass);
        // With no explicit superclass, a direct subclass of Object gets a library base class;
        // otherwise the superclass's cache name is used and recorded as a dependency.
        if (extended == null) {
            Class superClass = pClass.getSuperclass();
            if (superClass == null || superClass.equals(Object.class)) {
                if (isPersistentClass)
                    extended = "%Library.Persistent";
                else if (isSerialClass)
                    extended = "%Library.SerialObject";
                else
                    extended = "%Library.RegisteredObject";
            } else {
                extended = mMappingTool.cacheClassNameFor(superClass);
                mMappingTool.registerDependency(superClass);
            }
        }

        if (isPersistentClass) {
            define(4608);
            define(15, mMappingTool.sqlTableNameFor(pClass));
        } else if (isSerialClass) {
            define(22);
        }

        String[] impls = mMappingTool.getImplementedClasses(pClass);
        boolean addPopulator = true;
        boolean addXMLAdaptor = true;

        // Each declared implemented class is appended, and listing Populate or Adaptor here stops
        // a second copy being added below. For example, "%Library.Persistent" with impls
        // ["%XML.Adaptor"] becomes "%Library.Persistent,%XML.Adaptor".
        for (int i = 0; i < impls.length; i++) {
            if ("%Library.Populate".equals(impls[i]))
                addPopulator = false;
            else if ("%XML.Adaptor".equals(impls[i]))
                addXMLAdaptor = false;
            extended += "," + impls[i];
        }

        if (addPopulator && mMappingTool.isPopulatable(pClass)) extended += ",%Library.Populate";
        if (addXMLAdaptor && mMappingTool.isXMLSerializable(pClass)) extended += ",%XML.Adaptor";
        
        define(51, extended);
        if (module != null) define(101, module);

        Set exceptions_to_throw = new HashSet();
        // A fresh set collects this class's exception types, while pExceptions is passed on
        // separately.
        boolean scanned = mapAllFields(pExceptions, exceptions_to_throw, pClass);

        mapUnmappedFields(pClass);

        // Token 120 is defined only when the field scan reports true and CacheException is not
        // among the collected types.
        if (scanned)
            if (!exceptions_to_throw.contains(CacheException.class)) define(120, exceptions_to_throw);

        // Indices are read for mInitialClass, and an index with null or empty properties is
        // skipped.
        CacheIndexInfo[] indices = mMappingTool.allIndicesFor(mInitialClass);
        if (indices != null) {
            for (int i = 0; i < indices.length; i++) {
                CacheIndexInfo index = indices[i];
                String properties = index.getProperties();
                if (properties == null || properties.length() == 0)
                    continue;
                // An ID-key index goes through createIDKey; every other index passes its SQL name,
                // primary and unique flags and type to createIndex.
                if (index.isIdKey()) {
                    createIDKey(index.getObjectName(), properties);
                } else {
                    mBuilder.createIndex(null, index.getObjectName(), index.getSQLName(), index.getProperties(), index.isPrimaryKey(),
                                         index.isUnique(), index.getType());
                }
            }
        }
        // Token 999 is always the last one defined for the class.
        define(999);
    }

    @Override
    protected void mapUnmappedFields(Class pClass) throws Exception {
        for (Iterator iter = mMappingTool.listUnmappedFields(pClass).iterator(); iter.hasNext();) {
            Object propInfo = iter.next();
            // The Java name, contents type and container class are all null here, so these
            // properties never get token 213 or a container token.
            generateField(mMappingTool.cacheFieldNameFor(propInfo), null, mMappingTool.getPropertyKind(propInfo), propInfo,
                          mMappingTool.cacheFieldTypeFor(propInfo), null, null, mMappingTool.getPropertyParameters(propInfo));
        }
    }

    protected void createEmptyClass(String pClassName) throws Exception {
        if (mBuilder == null) {
            return;
        }
        // By default (true) the class is rebuilt empty; when false the existing class is loaded
        // and extended.
        if (mDeleteOldClasses) {
            mBuilder.createEmptyClass(pClassName);
        } else {
            mBuilder.loadExistingClass(pClassName);
        }
    }

    protected void define(int pToken, Set pValue) throws Exception {
        if (mBuilder == null) {
            return;
        }
        mBuilder.define(pToken, pValue);
    }

    protected void define(int pToken, String pValue) throws Exception {
        if (mBuilder == null) {
            return;
        }
        mBuilder.define(pToken, pValue);
    }

    /**
     * False defines nothing at all, while true defines the bare token.
     */
    protected void define(int pToken, boolean pValue) throws Exception {
        if (mBuilder == null) {
            return;
        }
        if (pValue) {
            mBuilder.define(pToken);
        }
    }

    protected void define(int pToken) throws Exception {
        if (mBuilder == null) {
            return;
        }
        mBuilder.define(pToken);
    }

    protected void createPropertyParameter(String pName, Object pValue) throws Exception {
        if (mBuilder == null) {
            return;
        }
        mBuilder.addPropertyParameter(null, pName, pValue);
    }

    /**
     * Computes the exception types a method can throw that can carry a CacheException. A declared
     * type qualifies if it is a supertype of CacheException, or if it has a public one-argument
     * constructor accepting one. CacheRunTimeException is the fallback when none qualify. The
     * shared set is then cut down to members compatible with that result.
     */
    private static void getExceptionToThrow(Method pMethod, Set pExceptions) {
        Class cast_exception = CacheRunTimeException.class;
        Set mutual_set = new HashSet();
        Class[] throws_ = pMethod.getExceptionTypes();
        for (int i = 0; i < throws_.length; i++) {
          Class type = throws_[i];
            // A supertype of CacheException adds both itself and CacheException.
            if (type.isAssignableFrom(CacheException.class)) {
                mutual_set.add(CacheException.class);
                mutual_set.add(type);
            } else {
                Constructor[] ctrs = type.getConstructors();
                for (int j = 0; j < ctrs.length; j++) {
                    Constructor ctr = ctrs[j];
                    Class[] args = ctr.getParameterTypes();
                    if (args.length == 1 && args[0].isAssignableFrom(CacheException.class)) {
                        mutual_set.add(type);
                    }
                }
            }
        }
        // With no qualifying declared type, CacheRunTimeException is the only candidate.
        if (mutual_set.isEmpty()) {
            mutual_set.add(cast_exception);
        }

        // The first member seeds the set; later members keep only those entries that are subtypes
        // of some candidate, which intersects across all methods.
        if (pExceptions.isEmpty()) {
            pExceptions.addAll(mutual_set);
        } else {
            for (Iterator iterator = pExceptions.iterator(); iterator.hasNext();) {
              Class assigned = (Class) iterator.next();
                // CacheRunTimeException is always kept once present, even if this method's
                // candidates do not cover it.
                if (assigned.equals(cast_exception))
                    continue;
                boolean add = false;
                for (Iterator iter = mutual_set.iterator(); iter.hasNext();) {
                  Class type = (Class) iter.next();
                    if (type.isAssignableFrom(assigned)) {
                        add = true;
                        break;
                    }
                }
                if (!add) {
                    iterator.remove();
                    continue;
                }
            }
            // If the intersection removes every entry, CacheRunTimeException is put back so the
            // set is never left empty.
            if (pExceptions.isEmpty()) {
                pExceptions.add(cast_exception);
            }
        }
    }

    public void deleteOldClasses(boolean delete) {
        mDeleteOldClasses = delete;

    }

    /**
     * The index name doubles as the SQL name, and the index is both primary and unique with a null
     * type.
     */
    public void createPKIndex(String pIndexName, String pPropery) throws Exception {
        mBuilder.createIndex(null, pIndexName, pIndexName, pPropery, true, true, null);
    }

    public void createIDKey(String pIndexName, String pPropery) throws Exception {
        mBuilder.createIDKey(null, pIndexName, pIndexName, pPropery);
    }
    
    /**
     * Configures the client projection: it extends pName, and the initial class's package and
     * short name are filed as interface or plain-object names.
     */
    protected void setupJavaBlock(String pName, Class pInitial)throws Exception{
        JavaBlock do_cls = (JavaBlock)mBuilder.getClientProjectionSettings(null);
        do_cls.setExtends(pName);
        String initialCls = pInitial.getName();

        int dot_index = initialCls.lastIndexOf('.');

        // The name is split at the last dot, so "a.b.Foo" gives "a.b" and "Foo", while "Foo" gives
        // "" and "Foo".
        String packageName = dot_index>0? initialCls.substring(0, dot_index):"";
        String shortName = dot_index>0? initialCls.substring(dot_index+1):initialCls;

        
        JavaBlockNameSet packageName_ = do_cls.getPackage();
        JavaBlockNameSet shortName_  = do_cls.getJavaShortName();
        
        // An interface is also set as implemented, and its names go to the interface slots instead
        // of the plain-object slots.
        if (pInitial.isInterface()){
            do_cls.setImplements(initialCls);
            packageName_.setInterface(packageName);
            shortName_.setInterface(shortName);
        } else {
            packageName_.setPojo(packageName);
            shortName_.setPojo(shortName);
        }
        String impPackage = mMappingTool.getJavaProjectionPackage(pInitial);
        // A projection package or class name from the mapping tool overrides the implementation
        // slot only when it is non-null.
        if (impPackage!=null){
            packageName_.setImplementation(impPackage);
        }
        String impName = mMappingTool.getJavaProjectionClassName(pInitial);
        if (impName!= null){
            shortName_.setImplementation(impName);
        }


        do_cls.setResolveNameCollisions(false);
        // Field access requires eager fetching.
        if (mMappingTool.getAccessType(pInitial) == Java2DBMapping.ACCESS_TYPE_FIELD){
            do_cls.setEagerFetchRequired(true);
        }
    }

    public void save() throws Exception{
        mBuilder.saveClass(null);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////
    //       Protected Data
    //////////////////////////////////////////////////////////////////////////////////////////
    private CacheClassBuilder.InternalAPI mBuilder;
    /**
     * Read by createEmptyClass; set through deleteOldClasses.
     */
    protected boolean mDeleteOldClasses = true;

    private static final String VERSION_PROPERTY = "VERSIONPROPERTY";
    private static final String VERSION_CHECKING = "VERSIONCHECKING";
    private static final String CLIENT_INTERNAL_STREAM = "%Library.GlobalBinaryStream";
    private static final String CLIENT_EXTERNAL_STREAM = "%Library.GlobalCharacterStream";
}
