/*
 * Drives the mapping of one Java class. mapClass(Class) asks the mapping tool for the class's
 * access type and collects its members through ClassAnalizer, either as fields or as getter/setter
 * pairs. mapInternal then registers the class name with the tool and passes each member through
 * mapField. One dependency set is created per mapper and handed to each tool it uses;
 * getDependencies returns that same set. generateField, enableVersionChecking and
 * handleIdField(Class, String, int) are empty protected hooks here. Call setORMTool before
 * mapping, since every setter forwards to whichever tool is current at that moment.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.cache.ClassAnalizer;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JavaCacheClassMapper {
	
	/**
	 * Every public setter and mapping step delegates to this tool.
	 */
	protected MappingToolInterface mMappingTool; 
	/**
	 * The same set object is given to each tool, so replacing the tool keeps the dependencies
	 * already gathered.
	 */
	protected Set mDependencies = new HashSet();
	/**
	 * Set by mapInternal on each call, or by mapClassName while still null; getDependencies(true)
	 * analyses the methods of this class.
	 */
	protected Class mInitialClass;
	
	public JavaCacheClassMapper(){
		mMappingTool = new DefaultMappingTool(mDependencies);
	}
	
	public void setORMTool(MappingToolInterface mapper) {
		mMappingTool = mapper;
		// The new tool gets this mapper's set, so getDependencies keeps reading the set the tool
		// was handed.
		mMappingTool.setDependecies(mDependencies);
	}


	public void setDefaultReplacement(char key, String replacement) {
		mMappingTool.setDefaultReplacement(key, replacement);
	}

	/**
	 * Set default access privelege , has to accord with Modifier.Public ,Modifier.Protected, Modifier.Private
	 * @param constant
	 */
	public void setDefaultAccessLevel(int constant ){
		// Reduces a modifier mask to one constant, with private taking precedence over protected
		// and protected over public: PUBLIC|PRIVATE gives PRIVATE. A mask with none of the three
		// bits, such as 0 for package access, throws.
		int myConstant;
		if (Modifier.isPrivate(constant))
			myConstant=Modifier.PRIVATE;
		else
			if (Modifier.isProtected(constant))
				myConstant=Modifier.PROTECTED;
			else
				if (Modifier.isPublic(constant))
					myConstant=Modifier.PUBLIC;
				else
					throw new IllegalArgumentException("Invalid value for access level:"+constant);

		mMappingTool.setDefaultAccessLevel(myConstant);
	}


	public void addExclusions(Collection classes)  {
		mMappingTool.addExclusions(classes);
	}

	/*
	 * Makes the mapping tool skip classes with nested generics.
	 */
	public void ignoreNestedGenerics() {
		mMappingTool.setIgnoreNestedGenerics(true);
	}

	/**
	 * Maps an interface as an object according to it's access type defined in it's metadata.
	 */
	public void mapClass(Class initialClass ) throws Exception {
		int accessType = mMappingTool.getAccessType(initialClass); 
		// SETTERS always throws, and so does any value outside the four constants, for example -1.
		switch (accessType){
		case MappingToolInterface.ACCESS_TYPE_FIELD:
			mapClassByFields(initialClass);
			break;
		case MappingToolInterface.ACCESS_TYPE_GETTERS:
			// GETTERS passes getterOnly=true to getGetSetPairs, while BOTH_ACCEESSORS passes
			// false.
			mapInterface(initialClass, true);
			break;
		case MappingToolInterface.ACCESS_TYPE_SETTERS:
			throw new IllegalArgumentException("Setters Only are not implemented.");
		case MappingToolInterface.ACCESS_TYPE_BOTH_ACCEESSORS:
			mapInterface(initialClass, false);
			break;
		default:
			throw new IllegalArgumentException("Unknown access type: "+accessType);
		}
	}


	/**
	 * Maps a class fields ignorig any setters and getters
	 */
	private void mapClassByFields(Class initialClass ) throws Exception {
		// Collects fields at the access level the tool reports for this class; the null and false
		// arguments are passed exactly as given.
		Set allFields=ClassAnalizer.getPersistableFields(initialClass, null, mMappingTool.getAccessLevel(initialClass), false
				);
		mapInternal(initialClass, allFields);
	}


	/**
	 * Maps an iterface , using getSetPairs() to collect field metadadata
	 */
	private void mapInterface(Class initialClass, boolean getterOnly) throws Exception {
		Set iFields=ClassAnalizer.getGetSetPairs(initialClass, mMappingTool.getAccessLevel(initialClass), getterOnly);
		mapInternal(initialClass, iFields);
	}


	/**
	 * Maps a traditional JavaBean which is a Cache first class citizen. Accepts only setter/getter mode and is similar to mapInterface
	 */
	public void mapBean(Class initialClass ) throws Exception {
		mapInterface(initialClass, false);
	}

	/**
	 * Common code to process the classes
	 */
	private void mapInternal(Class initialClass , Set fields) throws Exception {
		// Overwritten on every call, so getDependencies(true) always refers to the most recently
		// mapped class.
		mInitialClass=initialClass;
		Package pkg=initialClass.getPackage();
		String packageName=(pkg==null)?null:pkg.getName();
		String className=initialClass.getName();

		if (packageName != null) {
			// don't strip off package name if package is unnamed
			if (className.startsWith(packageName)) {
				// The +1 also drops the dot: "a.b.Foo" in package "a.b" becomes "Foo".
				className=className.substring(packageName.length()+1);
			}
		}
		// Calls the protected (Set, Class) overload, so the access-type dispatch is not run a
		// second time.
		mapClass(fields, initialClass);
	}


	protected void mapClass(Set allFields, Class initialClass) throws Exception {
		// The class is registered with the tool before any of its fields are mapped.
		String className=mapClassName(initialClass);

		Set classFields = new HashSet();

		mapAllFields(allFields, classFields, initialClass);
		// Runs after all fields are mapped; the set the tool returns is discarded.
		mapUnmappedFields(initialClass );
	}


	public Set getDependencies(boolean evaluateParameterTypes) {
		// Starts from the method-dependent types of mInitialClass, drops transient, primitive-like
		// (testForPrimitiveType non-null) and excluded classes, then adds the shared set.
		// Otherwise it returns the shared set itself, not a copy.
		if (evaluateParameterTypes && mInitialClass!=null ){
			Set result = ClassAnalizer.getMethodDependentTypes(mInitialClass, mMappingTool.getAccessLevel(mInitialClass) );
			for (Iterator iter = result.iterator(); iter.hasNext();) {
				Class elem = (Class) iter.next();
				if ( mMappingTool.isClassTransient(elem )  || DefaultMappingProvider.testForPrimitiveType(elem)!=null || mMappingTool.testForExclusion(elem.getName()))
					iter.remove();
			}
			result.addAll(mDependencies);
			return result;
		}
		return mDependencies;
	}




	public Map getTypeMap(){
		// Gives the caller its own copy of the tool's map; a null map from the tool yields an
		// empty map.
		Map typeMap = new HashMap();
		Map m = (mMappingTool.getTypemap());
		if (m !=null)
			typeMap.putAll(m);
		return typeMap;
	}

	protected String mapClassName(Class pojoClass) throws Exception{
		String pojoClassName = pojoClass.getName();
		// A class the tool already knows is not registered again. Both paths return the Java name,
		// not the cache name.
		if (mMappingTool.cacheMappedClassNameFor(pojoClassName) != null)
			return pojoClassName;

		String cacheClassName=mMappingTool.cacheClassNameFor(pojoClass);
		if(mInitialClass==null)
			mInitialClass=pojoClass;

		// realClass is true here for the class being mapped, and false in mapField for classes
		// reached through a field.
		mMappingTool.classMapped(pojoClassName, cacheClassName, true);
		return pojoClassName;
	}



	protected void mapField(Object elem, Set pendingFileds, Set classFields)  throws Exception{
		Class pojoClass = DefaultMappingProvider.typeOfField(elem);

		String cacheClassName = mMappingTool.cacheFieldTypeFor(elem);
		String pojoClassName=pojoClass.getName(); // in this case class name is used a database field type for associated object

		// Maps, collections and arrays are never registered as classes. An Address field records
		// Address with realClass false, while a List field records nothing.
		if (!Map.class.isAssignableFrom(pojoClass) &&  !Collection.class.isAssignableFrom(pojoClass) && !pojoClass.isArray())
			mMappingTool.classMapped(pojoClassName, cacheClassName, false);

		generateField(elem, pendingFileds, classFields,pojoClass, cacheClassName, pojoClassName);
	}


	protected void generateField(Object elem, Set pendingFileds, Set classFields, Class pojoClass,
			String cacheClassName, String pojoClassName) throws Exception {
		//do nothing
	}



	protected void mapUnmappedFields(Class pojoClass ) throws Exception {
		// Called for its effect on the tool only.
		mMappingTool.listUnmappedFields(pojoClass); // to record event
	}

	protected void enableVersionChecking(Field fld, Set pendingFileds, Set classFields) throws Exception {
		//do nothing by default
	}

	protected boolean mapAllFields(Set allFields, Set classFields, Class pojoClass) throws Exception {
		boolean result=false;
		// Holds the names of all members to be mapped before any single one is mapped, so every
		// mapField call sees the complete set.
		Set pendingFileds = new HashSet(allFields.size());

		String verFldName=mMappingTool.getVersionID(pojoClass);
		if (verFldName!=null){
			// Looks up only fields declared on this class; a name that is missing or inherited
			// throws NoSuchFieldException.
			Field fld = pojoClass.getDeclaredField(verFldName);
			enableVersionChecking(fld, pendingFileds, classFields);
		}

		String databaseID = mMappingTool.getDatabaseID(pojoClass);
		
		// For a custom ID, databaseID is cleared so the ID member is mapped like any other field.
		// For an assigned ID, the name is kept and that member is skipped below.
		if (handleIdField(pojoClass , databaseID))
			databaseID=null;
		
		// Two passes over the same members: the first fills pendingFileds, the second maps. Both
		// passes skip the version and ID members.
		for (Iterator iter = allFields.iterator(); iter.hasNext();) {

			Member elem = (Member) iter.next();
			String elemName=elem.getName();
			if (!elemName.equals(verFldName) && !elemName.equals(databaseID))
				pendingFileds.add(elemName);
		}
		for (Iterator iter = allFields.iterator(); iter.hasNext();) {
			// Becomes true for any non-empty member set, even if every member is then skipped.
			result = true;
			Member elem = (Member) iter.next();
			String elemName=elem.getName();
			if (!elemName.equals(verFldName) && !elemName.equals(databaseID))
				mapField(elem, pendingFileds, classFields);
		}
		return result;
	}
	
	private boolean handleIdField(Class pojoClass, String idName) throws Exception {
		// A null name returns false, so the caller keeps databaseID as null and skips no member.
		if (idName==null)
			return false;	// no mapping defined, will use cach default
		 
		boolean customID=false;
		int idType=mMappingTool.getDatabaseIDType(pojoClass);
		
		// Only ASSIGNED and CUSTOM are accepted; any other value, including -1, throws before the
		// hook is reached.
		switch(idType){
		case MappingToolInterface.DATABASE_ID_TYPE_ASSIGNED:
			customID= false;
			break;
		case MappingToolInterface.DATABASE_ID_TYPE_CUSTOM:
			customID=true;
			break;
		default:
			throw new IllegalArgumentException("Invalid ID type: "+idType+" for class "+pojoClass.getName());
		}
		// The hook runs for both accepted ID types before the flag is returned.
		handleIdField(pojoClass, idName, idType);
		return customID;
	}

	protected void handleIdField(Class pojoClass, String idName, int idType) throws Exception {
		//do nothing by default
	}
}
