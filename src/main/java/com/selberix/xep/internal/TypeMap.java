package com.selberix.xep.internal;

import com.selberix.xep.annotations.Event;
import com.selberix.xep.annotations.Field;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Maps the Java types of event fields to server types, and checks event classes.
 */
public class TypeMap {

    /**
     * The server type of a Java type: a %Library data type, "list " and the element's type for an
     * array, or the serial class of an embedded event class.
     */
    public static String getCOSType(Class c) throws Exception {
        if (c.isArray())
            return "list " + getCOSType(c.getComponentType());
        if (c == int.class || c == long.class || c == short.class || c == byte.class || c == Integer.class
                || c == Long.class || c == Short.class || c == Byte.class)
            return "%Integer";
        if (c == double.class || c == float.class || c == Double.class || c == Float.class)
            return "%Float";
        if (c == boolean.class || c == Boolean.class)
            return "%Boolean";
        if (c == String.class || c == char.class || c == Character.class)
            return "%String";
        if (c == java.sql.Date.class)
            return "%Date";
        if (c == java.sql.Time.class)
            return "%Time";
        if (c == java.util.Date.class || c == java.sql.Timestamp.class)
            return "%TimeStamp";
        ArrayList<Event> events = StreamEventGenerator.getEventAnnotations(c);
        if (events.isEmpty())
            throw new Exception("Unsupported type " + c.getName() + ": neither a data type nor an event class");
        return events.get(0).name() + "Serial";
    }

    /**
     * Checks that every field that the class's events declare exists and has a supported type,
     * and that the embedded event classes are valid and do not embed themselves. Returns whether
     * the class declares events.
     */
    public static boolean isEvent(Class c, Stack<Class> stack) throws Exception {
        if (stack.contains(c))
            throw new Exception("Circular embedding: " + c.getName() + " embeds itself");
        stack.push(c);
        ArrayList<java.lang.reflect.Field> allFields = Generator.getAllFields(c);
        ArrayList<Event> events = StreamEventGenerator.getEventAnnotations(c);
        for (Event event : events) {
            for (Field field : event.fields()) {
                java.lang.reflect.Field f = null;
                for (java.lang.reflect.Field candidate : allFields)
                    if (candidate.getName().equals(field.name()))
                        f = candidate;
                if (f == null)
                    throw new Exception("Event " + event.name() + " of " + c.getName() + " names no field of the class: " + field.name());
                String type;
                try {
                    type = getCOSType(f.getType());
                } catch (Exception e) {
                    throw new Exception("Field " + field.name() + " of " + c.getName() + ": " + e.getMessage());
                }
                if (!type.startsWith("%") && !type.startsWith("list %"))
                    isEvent(f.getType(), stack);
            }
        }
        stack.pop();
        return !events.isEmpty();
    }
}
