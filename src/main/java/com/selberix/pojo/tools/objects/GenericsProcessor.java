/*
 * Finds the element class of a generically declared collection field or getter: the single type
 * argument for a Collection, or the value argument for a Map. Raw or non-generic declarations give
 * null. A type argument that is itself not a plain class gives null only when nested generics are
 * ignored, and an IllegalArgumentException otherwise. Any other member kind or generic shape also
 * throws. A small main method prints the results for three public fields of a sample class.
 */
package com.selberix.pojo.tools.objects;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

public class GenericsProcessor {
    /**
     * The declared generic type is examined, and the erased type only decides between Collection
     * and Map; e.g. List<String> gives String, Map<String, Integer> gives Integer and a raw List
     * gives null.
     */
    public static Class getCollectionElementType(Member f, boolean ignoreNestedGenerics) {
        Type type;
        String strep;
        Class fieldClass;
        if(f instanceof Field) {
            Field fld = (Field)f;
            type = fld.getGenericType();
            strep = fld.toGenericString();
            fieldClass = fld.getType();
        } else if (f instanceof Method) {
            Method mtd = (Method)f;
            type = mtd.getGenericReturnType();
            strep = mtd.toGenericString();
            fieldClass = mtd.getReturnType();
        } else throw new IllegalArgumentException("Unknown Memeber type "+f.getClass().getName());
        if(type instanceof Class) return null;
        else if(type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType)type;
            Type[] actualTypes = pt.getActualTypeArguments();
            if(actualTypes.length == 0) return null; // fall thru to type of field
            if(Collection.class.isAssignableFrom(fieldClass)) {
                if(actualTypes.length != 1)
                    throw new IllegalArgumentException("Field "+strep+" is not a valid collection.");
                // A wildcard, a type variable or a parameterized argument such as
                // List<List<String>> is not a Class, so it is handled as a nested generic.
                if(!(actualTypes[0] instanceof Class)) {
                    return handleNestedGenerics(ignoreNestedGenerics, type, strep);
                } else return (Class)actualTypes[0];
            } else if(Map.class.isAssignableFrom(fieldClass)) {
                if(actualTypes.length != 2)
                    throw new IllegalArgumentException("Field "+strep+" is not a valid collection.");
                if(!(actualTypes[1] instanceof Class)) {
                    return handleNestedGenerics(ignoreNestedGenerics, type, strep);
                } else return (Class)actualTypes[1];
            } else throw new IllegalArgumentException("Field "+strep+" is not a valid collection.");
        } else throw new IllegalArgumentException("Failed to process field "+strep+". Type "+type.toString()+
                " is not supported.");
    }

    /**
     * When nested generics are ignored, the caller gets null, as if no element type were declared.
     */
    private static Class handleNestedGenerics(boolean ignoreNestedGenerics, Type type, String strep) {
        if(ignoreNestedGenerics) return null;
        else throw new IllegalArgumentException("Failed to process field "+strep+". Nested generics: "+type.toString()+
                " are not supported.");
    }

    /**
     * Needs the named class on the classpath with public fields of these names; otherwise forName
     * or getField throws.
     */
    public static void main(String args[]) throws Exception {
        Class cls = Class.forName("bank.Customer");
        Field one = cls.getField("name");
        Field two = cls.getField("accounts");
        Field three = cls.getField("addresses");
        System.out.println(one.toString()+": "+getCollectionElementType(one, false));
        System.out.println(two.toString()+": "+getCollectionElementType(two, false));
        System.out.println(three.toString()+": "+getCollectionElementType(three, false));
    }
}
