/*
 * Extends PropertyDescriptor so a property can be backed directly by a Java field that has no
 * accessors, or by a getter/setter pair as usual. When a field is present, the property type comes
 * from that field. The static helpers accept any PropertyDescriptor: plain descriptors never
 * report a field and answer getter/setter questions from their own accessor methods.
 */
package com.privitec.tools.objects;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PersistentPropertyDescriptor extends PropertyDescriptor {
  private Field mField;
  
  /**
   * The superclass is given null read and write methods, so the type has to come from the field
   * through getPropertyType below. JavaCacheClassMapper builds one this way for a version field
   * that no property carries.
   */
  public PersistentPropertyDescriptor(Class clazz, Field field) throws IntrospectionException {
    super(field.getName(), clazz, null, null);
    mField = field;
  }

  public PersistentPropertyDescriptor(String propertyName, Method getter, Method setter) throws IntrospectionException {
    super(propertyName, getter, setter);
    mField = null;
  }


  /**
   * Field-backed descriptors report the field's declared type instead of asking the accessor-less
   * superclass.
   */
  public synchronized Class getPropertyType() {
    if (mField == null) {
      return super.getPropertyType();
    } else {
      return mField.getType();
    }
  }

  public Field getField() {
    return mField;
  }

  public boolean hasField() {
    return mField != null;
  }
  
  public boolean hasGetter() {
    return getReadMethod() != null;

  }
  
  public boolean hasSetter() {
    return getWriteMethod() != null;
  }
  
  

  /**
   * A plain PropertyDescriptor always answers false here, even when a field of that name exists.
   */
  public static boolean hasField(PropertyDescriptor prop) {
    if (prop instanceof PersistentPropertyDescriptor) {
      return ((PersistentPropertyDescriptor)prop).hasField();
    } else {
      return false;
    }
  }

  public static boolean hasGetter(PropertyDescriptor prop) {
    if (prop instanceof PersistentPropertyDescriptor) {
      return ((PersistentPropertyDescriptor)prop).hasGetter();
    } else {
      return prop.getReadMethod() != null;
    }
  }

  public static boolean hasSetter(PropertyDescriptor prop) {
    if (prop instanceof PersistentPropertyDescriptor) {
      return ((PersistentPropertyDescriptor)prop).hasSetter();
    } else {
      return prop.getWriteMethod() != null;
    }
  }
  
  public static Field getField(PropertyDescriptor prop) {
    if (prop instanceof PersistentPropertyDescriptor) {
      return ((PersistentPropertyDescriptor)prop).getField();
    } else {
      return null;
    }
  }


  /**
   * Checks the field first, then the read method, then the write method, and returns null when
   * none is present.
   */
  public static Class getDeclaringClass(PropertyDescriptor prop) {
    Field field;

    field = getField(prop);
    if (field != null) {
      return field.getDeclaringClass();
    }

    Method method;

    method = prop.getReadMethod();
    if (method != null) {
      return method.getDeclaringClass();
    }

    method = prop.getWriteMethod();
    if (method != null) {
      return method.getDeclaringClass();
    }

    return null;
  }
}
