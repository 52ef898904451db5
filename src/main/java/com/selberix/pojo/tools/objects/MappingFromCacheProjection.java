package com.selberix.pojo.tools.objects;

import java.lang.reflect.Field;

public class MappingFromCacheProjection extends MappingNullProvider implements Java2DBMapping {
	/**
	 * Java class is expected to have public'CACHE_CLASS_NAME' , and it will be used to determine Cache class name 
	 */
	public String cacheClassNameFor(Class javaClass){
		String result=null;
		try {
			// A missing or inaccessible public static field gives null, leaving the class without
			// a name.
			Field f = javaClass.getField("CACHE_CLASS_NAME");
			result=(String)f.get(null);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
		return result;
	}
	
	/**
	 * Applies the same lookup to the declared type of the field.
	 */
	public String cacheFieldTypeFor(Object javaField){
		return cacheClassNameFor(DefaultMappingProvider.typeOfField(javaField));
	}
}
