/*
 * Reads persistence annotations from a Java class, its declared fields and its getter/setter
 * methods, and answers mapping queries such as names, keys, indices, parameters and fetch modes
 * from them. Class queries go through getAnnotationInfo and member queries through
 * getPropertyMetadata, which calls getAnnotationInfo for the member's declaring class. The first
 * request for a class builds a ClassMetadata and caches it, so later queries reuse it until close
 * clears the cache. When no metadata is found, the queries return null, -1 or false depending on
 * the return type.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.objects.reflect.CacheIndexInfo;
import com.selberix.objects.reflect.CacheRelationshipInfo;
import com.selberix.pojo.annotations.CacheClass;
import com.selberix.pojo.annotations.CacheProperty;
import com.selberix.pojo.annotations.ClassParameter;
import com.selberix.pojo.annotations.ClassParameters;
import com.selberix.pojo.annotations.Collection;
import com.selberix.pojo.annotations.Embeddable;
import com.selberix.pojo.annotations.Extends;
import com.selberix.pojo.annotations.FetchType;
import com.selberix.pojo.annotations.ID;
import com.selberix.pojo.annotations.IDType;
import com.selberix.pojo.annotations.Implements;
import com.selberix.pojo.annotations.Index;
import com.selberix.pojo.annotations.Indices;
import com.selberix.pojo.annotations.Lob;
import com.selberix.pojo.annotations.LobType;
import com.selberix.pojo.annotations.PropertyParameter;
import com.selberix.pojo.annotations.PropertyParameters;
import com.selberix.pojo.annotations.Transient;
import com.selberix.pojo.annotations.Version;

import java.beans.Introspector;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AnnotationProvider implements Java2DBMapping {

    /**
     * Cache of built metadata keyed by Class; each entry is built once by getAnnotationInfo and
     * dropped only by close.
     */
    private HashMap<Class, ClassMetadata> classMetadata = new HashMap<Class, ClassMetadata> ();

    public String cacheClassNameFor(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return null;
        return cm.getClassName();
    }

    public String sqlTableNameFor(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return null;
        return cm.getSQLTableName();
    }

    public String primaryKeyNameFor(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return null;
        return cm.getPrimaryKey();
    }

    public CacheIndexInfo[] allIndicesFor(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return null;
        return cm.getIndices();
    }

    /**
     * Returns -1 as the "no metadata" value, the same fallback getAccessType and getDatabaseIDType
     * use for int results.
     */
    public int getAccessLevel(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return -1;
        return cm.getAccessLevel();
    }

    public int getAccessType(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return -1;
        return cm.getAccessType();
    }

    public String getJavaProjectionPackage(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return null;
        return cm.getJavaProjectionPackageName();
    }

    public String getJavaProjectionClassName(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return null;
        return cm.getJavaProjectionClassName();
    }

    /**
     * Member queries take a Field or Method typed as Object; getPropertyMetadata casts it to
     * Member and AccessibleObject, so any other type throws ClassCastException rather than
     * returning null.
     */
    public String cacheFieldNameFor(Object reflectObject) {
        PropertyMetadata pm = getPropertyMetadata(reflectObject);
        if(pm == null) return null;
        return pm.getName();
    }

    public String cacheFieldTypeFor(Object reflectObject) {
        PropertyMetadata pm = getPropertyMetadata(reflectObject);
        if(pm == null) return null;
        return pm.getType();
    }

    /**
     * For a member carrying Lob this is 32 for BLOB and 64 for any other LobType, as set in
     * processLobAnnotation.
     */
    public int getPropertyKind(Object reflectObject) {
        PropertyMetadata pm = getPropertyMetadata(reflectObject);
        if(pm == null) return -1;
        return pm.getKind();
    }

    /**
     * True when any of the Relationship, Lob or Collection annotations on the member had fetch
     * EAGER; processors in this class only ever switch eager on.
     */
    public boolean isFetchTypeEager(Object reflectObject){
        PropertyMetadata pm = getPropertyMetadata(reflectObject);
        if(pm == null) return false;
        return pm.isFetchTypeEager();
    }

    public CacheRelationshipInfo relationshipFor(Object reflectObject) {
        PropertyMetadata pm = getPropertyMetadata(reflectObject);
        if(pm == null) return null;
        return pm.getRelationshipMetadata();
    }

    public boolean isSerial(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return false;
        return cm.getIsSerial();
    }

    /**
     * The version ID is the raw name of the member carrying Version, so an annotated getter gives
     * "getVersion", not "version".
     */
    public String getVersionID(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return null;
        return cm.getVersionID();
    }

    public boolean isClassTransient(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return false;
        return cm.isTransient();
    }

    public boolean isMemberTransient(Object reflectObject) {
        PropertyMetadata pm = getPropertyMetadata(reflectObject);
        if(pm == null) return false;
        return pm.isTransient();
    }

    public Map getPropertyParameters(Object reflectObject) {
        PropertyMetadata pm = getPropertyMetadata(reflectObject);
        if(pm == null) return null;
        return pm.getPropertyParameters();
    }

    /**
     * The database ID is the raw name of the member carrying ID, and getDatabaseIDType tells
     * whether that ID is system or user assigned.
     */
    public String getDatabaseID(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return null;
        return cm.getDatabaseID();
    }

    public int getDatabaseIDType(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return -1;
        return cm.getDatabaseIDType();
    }

    public boolean isPopulatable(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return false;
        return cm.isPopulatable();
    }

    public boolean isXMLSerializable(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return false;
        return cm.isXMLSerializable();
    }

    public Map getClassParameters(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return null;
        return cm.getClassParameters();
    }

    public String getExtendedClass(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return null;
        return cm.getExtendedClass();
    }

    public String [] getImplementedClasses(Class c) {
        ClassMetadata cm = getAnnotationInfo(c);
        if(cm == null) return null;
        return cm.getImplementedClasses();
    }

    /**
     * After clearing, the next query for any class rebuilds its metadata from the annotations.
     */
    public void close() {
        classMetadata.clear();
    }

    /**
     * Builds metadata in a fixed order: class annotations, then each declared field, then each
     * accessor. The entry is stored before processing, so a lookup of the same class made during
     * processing finds it instead of starting a second build.
     */
    private ClassMetadata getAnnotationInfo(Class reflectObject) {
        ClassMetadata cm = classMetadata.get(reflectObject);
        if(cm != null) return cm;
        cm = new ClassMetadata();
        classMetadata.put(reflectObject, cm);
        processCacheClassAnnotation(reflectObject, cm);
        processIndexAnnotation(reflectObject, cm);
        processIndicesAnnotation(reflectObject, cm);
        processEmbeddableAnnotation(reflectObject, cm);
        processTransientAnnotation(reflectObject, cm);
        processExtendsAnnotation(reflectObject, cm);
        processImplementsAnnotation(reflectObject, cm);
        // ClassParameters runs before ClassParameter, so when a class carries both,
        // setClassParameters receives the single-entry map last.
        processClassParametersAnnotation(reflectObject, cm);
        processClassParameterAnnotation(reflectObject, cm);

        // getDeclaredFields includes private fields but not inherited ones; annotations on a
        // superclass's fields are read only when that superclass is itself looked up.
        Field [] fields = reflectObject.getDeclaredFields();
        PropertyMetadata pm = null;
        for(int i = 0; i < fields.length; i++) {
            // Version and ID are recorded on the class metadata for every field, even when the
            // field gets no property metadata of its own.
            processVersionAnnotation(fields[i], cm);
            processDatabaseIDAnnotation(fields[i], cm);
            pm = new PropertyMetadata();
            // Each processor call sits left of the ||, so every processor always runs. Writing
            // "process || processX(...)" would short-circuit: a field with CacheProperty and Lob
            // would then never get its Lob kind.
            boolean process = processPropertyAnnotation(fields[i], pm);
            process = processTransientAnnotation(fields[i], pm) || process;
            process = processPropertyParameterAnnotation(fields[i], pm) || process;
            process = processPropertyParametersAnnotation(fields[i], pm) || process;
            process = processRelationshipAnnotation(fields[i], pm) || process;
            process = processCollectionAnnotation(fields[i], pm) || process;
            process = processLobAnnotation(fields[i], pm) || process;
            // A member is registered only if at least one of the seven property processors
            // matched; a field carrying only Version or ID is not added.
            if(process) cm.addPropertyMetadata(fields[i], pm);
        }

        // getDeclaredMethods also excludes inherited methods, matching the field scan above.
        Method [] methods = reflectObject.getDeclaredMethods();
        for(int i = 0; i < methods.length; i++) {
            String name = methods[i].getName();
            // name.substring(3) below depends on isAccessor having guaranteed a "get" or "set"
            // prefix.
            if(!isAccessor(methods[i])) continue;

            // Accessors backed by a public field are handled through the field
            try {
                // getField sees only public fields, inherited ones included, and matches case
                // exactly. The bean property name is looked up: for getName that is "name", so a
                // public field "name" causes the accessor to be skipped.
                reflectObject.getField(Introspector.decapitalize(name.substring(3)));
            } catch(NoSuchFieldException e) {
                // Reached only when no public field has the accessor's bean name; the processing
                // then mirrors the field loop.
                processVersionAnnotation(methods[i], cm);
                processDatabaseIDAnnotation(methods[i], cm);
                pm = new PropertyMetadata();
                boolean process = processPropertyAnnotation(methods[i], pm);
                process = processTransientAnnotation(methods[i], pm) || process;
                process = processPropertyParameterAnnotation(methods[i], pm) || process;
                process = processPropertyParametersAnnotation(methods[i], pm) || process;
                process = processRelationshipAnnotation(methods[i], pm) || process;
                process = processCollectionAnnotation(methods[i], pm) || process;
                process = processLobAnnotation(methods[i], pm) || process;
                // Each accessor is registered under its own Method, so an annotated getter and
                // setter pair produces two separate entries.
                if(process) cm.addPropertyMetadata(methods[i], pm);
            }            
        }
        
        return cm;
    }

    //
    //Verify that the method is an accessor method
    //
    private boolean isAccessor(Method method) {
        // Accepts a "get" method only with no parameters and a non-void return, and a "set" method
        // only with exactly one parameter and a void return. For example, getX(int) and a setter
        // that returns this are rejected; "is" getters are never accepted.
        String name = method.getName();
        if(!name.startsWith("set") && !name.startsWith("get")) return false;
        if(name.startsWith("get")) {
            if(method.getParameterTypes().length != 0 || method.getReturnType() == void.class) return false;
        } else {
            if(method.getParameterTypes().length != 1 || method.getReturnType() != void.class) return false;
        }
       return true;
    }

    //
    // Check for CacheClass annotation and process it if found
    //
    private void processCacheClassAnnotation(Class reflectObject, ClassMetadata cm) {
        // Copies all nine CacheClass attributes into the class metadata; without the annotation
        // none of these setters are called.
        CacheClass cc = (CacheClass) reflectObject.getAnnotation(CacheClass.class);
        if(cc == null) return;
        cm.setClassName(cc.name());
        cm.setSQLTableName(cc.sqlTableName());
        cm.setPrimaryKey(cc.primaryKey());
        cm.setJavaProjectionPackageName(cc.javaProjectionPackageName());
        cm.setJavaProjectionClassName(cc.javaProjectionClassName());
        cm.setAccessLevel(cc.accessLevel());
        cm.setAccessType(cc.accessType());
        cm.setPopulatable(cc.populatable());
        cm.setXMLSerializable(cc.xmlSerializable());
    }

    //
    //Check for CacheProperty annotation and process it if found
    //
    private boolean processPropertyAnnotation(Member reflectObject, PropertyMetadata pm) {
        CacheProperty cp = null;
        // A Member that is neither Field nor Method leaves cp null, so the method returns false;
        // the other member processors follow the same pattern.
        if(reflectObject instanceof Field) cp = ((Field)reflectObject).getAnnotation(CacheProperty.class);
        else if(reflectObject instanceof Method) cp = ((Method)reflectObject).getAnnotation(CacheProperty.class);

        if(cp == null) return false;

        pm.setName(cp.name());
        pm.setType(cp.type());
        pm.setSQLColumnName(cp.sqlColumnName());
        return true;
    }

    //
    //Check for Relationship annotation and process it if found
    //
    private boolean processRelationshipAnnotation(Member reflectObject, PropertyMetadata pm) {
        com.selberix.pojo.annotations.Relationship r = null;
        if(reflectObject instanceof Field) r = ((Field)reflectObject).getAnnotation(com.selberix.pojo.annotations.Relationship.class);
        else if(reflectObject instanceof Method) r = ((Method)reflectObject).getAnnotation(com.selberix.pojo.annotations.Relationship.class);

        if(r == null) return false;

        // Stores the relationship type, parent/child flag and inverse side as one
        // RelationshipMetadata, which relationshipFor returns unchanged.
        pm.setRelationship(new RelationshipMetadata(r.type(), r.parentChild(),
			                                        r.inverseClass(), r.inverseProperty()));
        if(r.fetch() == FetchType.EAGER) pm.setFetchTypeEager();

        return true;
    }

    //
    //Check for Lob annotation and process it if found
    //
    private boolean processLobAnnotation(Member reflectObject, PropertyMetadata pm) {
        Lob l = null;
        if(reflectObject instanceof Field) l = ((Field)reflectObject).getAnnotation(Lob.class);
        else if(reflectObject instanceof Method) l = ((Method)reflectObject).getAnnotation(Lob.class);

        if(l == null) return false;

        // 32: binary stream, 64: character stream
        if(l.type() == LobType.BLOB) pm.setKind(32);
		else pm.setKind(64);
        // Lob can turn eager fetching on here independently of the Relationship and Collection
        // annotations on the same member.
        if(l.fetch() == FetchType.EAGER) pm.setFetchTypeEager();
        return true;
    }

    //
    //Check for Version annotation and process it if found
    //
    private void processVersionAnnotation(Member reflectObject, ClassMetadata cm) {
        Version v = null;
        if(reflectObject instanceof Field) v = ((Field)reflectObject).getAnnotation(Version.class);
        else if(reflectObject instanceof Method) v = ((Method)reflectObject).getAnnotation(Version.class);
        // If several members carry Version, setVersionID is called for each, fields first and then
        // methods in reflection order.
        if(v != null) cm.setVersionID(reflectObject.getName());
    }

    //
    //Check for ID annotation and process it if found
    //
    private boolean processDatabaseIDAnnotation(Member reflectObject, ClassMetadata cm) {
        ID id = null;
        if(reflectObject instanceof Field) id = ((Field)reflectObject).getAnnotation(ID.class);
        else if(reflectObject instanceof Method) id = ((Method)reflectObject).getAnnotation(ID.class);
        if(id == null) return false;

        // 0: assigned by the system, 1: assigned by the user
		if(id.type() == IDType.SYSTEM_ASSIGNED) cm.setDatabaseIDType(DATABASE_ID_TYPE_ASSIGNED);
		else cm.setDatabaseIDType(DATABASE_ID_TYPE_CUSTOM);

        // Recorded even for accessors, so the stored ID name is the method name such as "getId".
        cm.setDatabaseID(reflectObject.getName());
        return true;
    }

    //
    //Check for PropertyParameter annotation and process it if found
    //
    private boolean processPropertyParameterAnnotation(Member reflectObject, PropertyMetadata pm) {
        PropertyParameter pp = null;
        if(reflectObject instanceof Field) pp = ((Field)reflectObject).getAnnotation(PropertyParameter.class);
        else if(reflectObject instanceof Method) pp = ((Method)reflectObject).getAnnotation(PropertyParameter.class);

        if(pp == null) return false;

        // If a member carries both PropertyParameter and PropertyParameters, the plural one is
        // processed afterwards, so setPropertyParameters receives its map last.
        HashMap map = new HashMap(1);
        map.put(pp.name(), pp.value());
        pm.setPropertyParameters(map);
        return true;
    }

    //
    //Check for PropertyParameters annotation and process it if found
    //
    private boolean processPropertyParametersAnnotation(Member reflectObject, PropertyMetadata pm) {
        PropertyParameters pp = null;
        if(reflectObject instanceof Field) pp = ((Field)reflectObject).getAnnotation(PropertyParameters.class);
        else if(reflectObject instanceof Method) pp = ((Method)reflectObject).getAnnotation(PropertyParameters.class);

        if(pp == null) return false;

        // Entries go into a HashMap keyed by name, so two parameters named "x" with values "1"
        // then "2" leave only "x" mapped to "2".
        PropertyParameter [] params = pp.value();
        HashMap map = new HashMap(params.length);
        for(int i = 0; i < params.length; i++ ) {
            PropertyParameter param = params[i];
            map.put(param.name(), param.value());
        }
        pm.setPropertyParameters(map);
        return true;
    }

    //
    //Check for the ClassParameter annotation and process it if found
    //
    private void processClassParameterAnnotation(Class reflectObject, ClassMetadata cm) {
        // Wraps the single parameter in a one-entry map, the same shape
        // processClassParametersAnnotation produces for several.
        ClassParameter cp = (ClassParameter) reflectObject.getAnnotation(ClassParameter.class);
        if(cp == null) return;
        HashMap map = new HashMap(1);
        map.put(cp.name(), cp.value());
        cm.setClassParameters(map);
    }

    //
    //Check for the ClassParameters annotation and process it if found
    //
    private void processClassParametersAnnotation(Class reflectObject, ClassMetadata cm) {
        ClassParameters cp = (ClassParameters) reflectObject.getAnnotation(ClassParameters.class);
        if(cp == null) return;

        // Duplicate parameter names collapse as in processPropertyParametersAnnotation: the later
        // value replaces the earlier one.
        ClassParameter [] params = cp.value();
        HashMap map = new HashMap(params.length);
        for(int i = 0; i < params.length; i++) {
            ClassParameter param = params[i];
            map.put(param.name(), param.value());
        }
        cm.setClassParameters(map);
    }

    //
    //Check for the Collection annotation and process it if found
    //
    private boolean processCollectionAnnotation(Member reflectObject, PropertyMetadata pm) {
        Collection c = null;
        if(reflectObject instanceof Field) c = ((Field)reflectObject).getAnnotation(Collection.class);
        else if(reflectObject instanceof Method) c = ((Method)reflectObject).getAnnotation(Collection.class);

        if(c == null) return false;

        // Runs after processPropertyAnnotation, so elementType replaces any type taken from
        // CacheProperty on the same member; cacheFieldTypeFor then reports the element type.
        if(c.fetch() == FetchType.EAGER) pm.setFetchTypeEager();
		pm.setCollectionType(c.type());
        pm.setType(c.elementType());
        return true;
    }

    /**
     * Passes each Index in the container to setIndex in array order; a single Index on the class
     * was already passed by processIndexAnnotation before this runs.
     */
    private void processIndicesAnnotation(Class reflectObject, ClassMetadata cm) {
        Indices indices = (Indices) reflectObject.getAnnotation(Indices.class);
        if(indices == null) return;
        Index [] indexes = indices.value();
        for(int i = 0; i < indexes.length; i++) {
            Index index = indexes[i];
            cm.setIndex(index.data(), index.description(), index.isIdKey(), index.name(),
				        index.isPrimaryKey(), index.propertyNames(), index.sqlName(),
				        index.type(), index.isUnique(), index.collation());
        }
    }

    /**
     * Handles a lone Index on the class; the same ten attributes are passed as for each entry of
     * Indices.
     */
    private void processIndexAnnotation(Class reflectObject, ClassMetadata cm) {
        Index index = (Index) reflectObject.getAnnotation(Index.class);
        if(index == null) return;
        cm.setIndex(index.data(), index.description(), index.isIdKey(), index.name(),
				      index.isPrimaryKey(), index.propertyNames(), index.sqlName(),
				      index.type(), index.isUnique(), index.collation());
    }

    /**
     * Records only the class name string given in the annotation; no Class is loaded from it here.
     */
    private void processExtendsAnnotation(Class reflectObject, ClassMetadata cm) {
        Extends ext = (Extends) reflectObject.getAnnotation(Extends.class);
        if(ext == null) return;
        cm.setExtendedClass(ext.className());
    }

    /**
     * Stores the names array from the annotation as is; getImplementedClasses returns that array.
     */
    private void processImplementsAnnotation(Class reflectObject, ClassMetadata cm) {
        Implements impl = (Implements) reflectObject.getAnnotation(Implements.class);
        if(impl == null) return;
        cm.setImplementedClasses(impl.classNames());
    }

    /**
     * metadata must be ClassMetadata when annotated is a Class, and PropertyMetadata when it is a
     * Field or Method. Otherwise the cast throws ClassCastException. Any other annotated object
     * returns false.
     */
    private boolean processTransientAnnotation(Object annotated, Object metadata) {
        // The Class branch is reached from getAnnotationInfo with a ClassMetadata, and the Field
        // and Method branches from the member loops with a PropertyMetadata.
        if(annotated instanceof Class) {
            if(((Class) annotated).getAnnotation(Transient.class) != null) {
                ((ClassMetadata)metadata).setIsTransient();
                return true;
            }
        } else if(annotated instanceof Field) {
            if(((Field) annotated).getAnnotation(Transient.class) != null) {
                ((PropertyMetadata)metadata).setIsTransient();
                return true;
            }
        } else if(annotated instanceof Method) {
            if(((Method) annotated).getAnnotation(Transient.class) != null) {
                ((PropertyMetadata)metadata).setIsTransient();
                return true;
            }
        }
        return false;
    }

    //
    //Processes Embeddable annotation
    //
    private void processEmbeddableAnnotation(Class reflectObject, ClassMetadata cm) {
        // Embeddable is stored as the serial flag, which isSerial reports.
        Embeddable embeddable = (Embeddable) reflectObject.getAnnotation(Embeddable.class);
        if(embeddable != null) cm.setIsSerial();
    }

    //
    //Returns the PropertyMetaData object for the persistent field or property.
    //Returns NULL if this field or property is not annotated
    //
    private PropertyMetadata getPropertyMetadata(Object reflectObject) {
        // setAccessible(true) is called on every lookup, before the cache is checked; it may throw
        // SecurityException or InaccessibleObjectException for members the caller cannot open.
        Member o = (Member) reflectObject;
        ((AccessibleObject)o).setAccessible(true);

        // Uses the member's declaring class, so a member inherited from a superclass is resolved
        // against that superclass's metadata and triggers its build if needed.
        ClassMetadata cm = getAnnotationInfo(o.getDeclaringClass());
        if(cm == null) return null;
        return cm.getPropertyMetadata(o);
    }

    /**
     * True only for members registered during the build, that is, those with at least one of the
     * seven property annotations.
     */
    public boolean isPropertyAnnotated(Member member) {
        PropertyMetadata pm = getPropertyMetadata(member);
        return pm != null;
    }

    /**
     * args[0] must name a loadable class; a missing argument throws ArrayIndexOutOfBoundsException
     * and an unknown name ClassNotFoundException, both passed on through throws Throwable.
     */
    public static void main(String [] args) throws Throwable {
        ProviderTest.test(new AnnotationProvider(), Class.forName(args[0]));
    }

}
