/*
 * Reads Event annotations from a Java class by reflection and, for each event that declares
 * fields, builds a class definition with an XMLClassGenerator, adds indices and typed properties,
 * and saves it to a file. generate drives this: getClassDefs fills matching lists of files and
 * class names and returns the field types it treats as embedded. Those types are generated
 * recursively first, and then the files of this level are loaded and compiled through the session.
 * The other public methods answer queries about a named event's declared fields, such as whether
 * it has indices, its zero-based projection, its property names in position order and a field's
 * ordinal position.
 */
package com.selberix.xep.internal;

import com.selberix.gateway.XMLClassGenerator;
import com.selberix.mds.internal.MDSTypeInfo;
import com.selberix.mds.jni.MDSSessionJNI;
import com.selberix.xep.EventPersister;
import com.selberix.xep.annotations.Event;
import com.selberix.xep.annotations.Events;
import com.selberix.xep.annotations.Field;
import com.selberix.xep.annotations.Index;
import com.selberix.xep.annotations.IndexType;
import com.selberix.xep.internal.filter.OrdinalPosition;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;

public class StreamEventGenerator extends Generator {

    /**
     * Generates class defs for the supplied class and its embedded classes, then loads and
     * compiles them.
     *
     * @param className the Java class
     * @param events the event decoration info
     * @param persister the event persister
     * @throws Exception on a catastrophe
     */
    public static void generate(MDSSessionJNI jni, String className, ArrayList<Event> events, EventPersister persister,
                                boolean serial) throws Exception {
        ArrayList<String> classes = null;
        ArrayList<File> files = new ArrayList<File>();
        ArrayList<String> classNames = new ArrayList<String>();
        // getClassDefs returns the embedded type names and also appends to files and classNames,
        // which stay index-aligned for loadClasses.
        classes =  getClassDefs(className, events, files, classNames, serial);
        // Events that declare no fields were skipped, so these are the embedded classes of the
        // others.
        if (classes != null) {
            for (int i = 0; i < classes.size(); i++) {
                String classDef = classes.get(i);
                Class embedded = Class.forName(classDef);
                // Embedded classes are always generated with serial set to true, whatever the
                // caller passed, so their class names carry the "Serial" suffix. An embedded class
                // with no Event or Events annotation yields an empty list and produces nothing.
                generate(jni, classDef, getEventAnnotations(embedded), persister, true);
            }
        }
        // Loading and compiling happen after the recursion, so embedded classes are compiled
        // before the classes that use them; if no event declared fields, there is nothing to load.
        if (!files.isEmpty()){
	        Class[] clazzes = loadClasses(jni, files, classNames);
            compile(jni, clazzes);
		}
    }

    /**
     * Returns true when any Event on the class, from an Events container or a lone Event, lists at
     * least one Index; streamName plays no part, and an Index with an empty name still counts.
     */
    public static boolean hasIndices(String className, String streamName) throws Exception {
        Object[] annotations = getAnnotations(Class.forName(className), "Event");
        if (annotations == null) return false;
        for (int i = 0; i < annotations.length; i++) {
            Event event = (Event) annotations[i];
            Index[] indexArray = event.index();
            if (indexArray.length > 0) return true;
        }
        return false;
    }

    /**
     * No type info is generated; always returns null.
     *
     * @param className the Java class
     * @param streamName the event declaration name
     * @return null
     * @throws Exception on a catastrophe
     */
    public static MDSTypeInfo getTypeInfo(String className, String streamName) throws Exception {
        return null;
    }

    /**
     * Each event with fields adds one saved file and one class name, in matching order, to files
     * and classNames. The returned list holds the embedded class names of every event processed.
     */
    public static ArrayList<String> getClassDefs(String className, ArrayList<Event> events, ArrayList<File> files,
                                  ArrayList<String> classNames, boolean serial) throws Exception {
        ArrayList<String> embedded = new ArrayList<String>();
        String eventName;
        Class clazz = Class.forName(className);
        ArrayList<java.lang.reflect.Field> allFields = getAllFields(clazz);
        XMLClassGenerator gen;
        for (int i = 0; i < events.size(); i++) {
            Event event = events.get(i);
            String compiled;
            eventName = event.name();
            compiled = getClassLastCompiled(clazz);
            Field[] fields = event.fields();
            // An event without fields is skipped; the events after it are still generated.
            if (fields == null || fields.length == 0) continue;
            // A fresh generator for each event, so every event's class is built and saved on its
            // own.
            gen = new XMLClassGenerator();
            Object cls = createClass(gen, eventName, compiled, serial);
            generateIndices(event, gen, cls, allFields, fields);
            embedded.addAll(getEmbeddedClasses(clazz, fields));
            // The names handed to generateStorage come from generateProperties in the map's
            // iteration order.
            generateStorage(cls, gen, eventName, generateProperties(gen, cls, allFields, fields));
            File f = gen.saveAsFile(cls, eventName);
            // The file is saved under the plain event name, but the registered class name gets
            // "Serial" appended when serial is set; event "Trade" becomes "TradeSerial".
            if (serial) classNames.add(eventName + "Serial"); else classNames.add(eventName);
            files.add(f);
        }
        return embedded;
    }
    
    /**
     * Returns one zero-based position per declared field, in declaration order; fields at
     * positions 1 and 3 give {0, 2}. It returns null when no event has this name and an empty
     * array when the event declares no fields. It throws if a declared name is not a field of the
     * class.
     */
    public static int[]  getProjection(String className, String streamName) throws Exception {
        Event event = getPersistentEventByName(className, streamName);
        if (event == null) return null;
        Class clazz = Class.forName(className);
        Field[] fields = event.fields();
        int[] positions = new int[fields.length];
        if (fields.length == 0) return positions;
        ArrayList<java.lang.reflect.Field> allFields = getAllFields(clazz);
        for (int i = 0; i < fields.length; i++) {
            positions[i] = fields[i].position() - 1;
            java.lang.reflect.Field f = getField(allFields, fields[i].name());
            if (f == null) throw new Exception("Field not found");
        }
        return positions;
    }

    /**
     * Each named Index becomes a comma-joined spec of its listed names that exist among the
     * class's reflected fields, not just the event's declared fields. Unknown names are dropped,
     * so with "a", "zz" and "b", where zz is absent, the spec is "a,b".
     */
    private static void generateIndices(Event event, XMLClassGenerator gen, Object cls, ArrayList<java.lang.reflect.Field> allFields,
                                        Field[] fields) throws Exception{
        Index[] indexArray = event.index();
        for (int i = 0; i < indexArray.length; i++) {
            String[] indexedFields = indexArray[i].fields();
            String indexName = indexArray[i].name();
            // Indices with an empty name are skipped, as is every index when the event declares no
            // fields.
            if (fields.length == 0 || indexName.equals("")) {
                continue;
            }
            String indexSpec = "";
            boolean ok = false;
            for (int j = 0; j < indexedFields.length; j++) {
                for (int k = 0; k < allFields.size(); k++) {
                    java.lang.reflect.Field f = allFields.get(k);
                    if (!f.getName().equals(indexedFields[j])) continue;
                    if (!indexSpec.equals("")) indexSpec += ",";
                    indexSpec += indexedFields[j];
                    ok = true;
                    break;
                }
            }
            // Throws only when none of the listed names matched, which also covers an Index whose
            // field list is empty.
            if (!ok) throw new Exception("Invalid index annotation (name = " + indexName + ")");
            if (indexSpec.equals("")) continue;
            IndexType type = indexArray[i].type();
            // IndexType.none creates nothing; simple uses the three-argument call, and any other
            // type passes its enum name as the extra argument.
            if (type != IndexType.none) {
                if (type == IndexType.simple) {
                    gen.createIndex(cls, indexName, indexSpec);
                } else {
                    gen.createIndex(cls, indexName, indexSpec, indexArray[i].type().toString());
                }
            }
        }
    }


    /**
     * For each declared field, looks up the reflected field, which throws if it is absent, then
     * checks its position and creates a property whose type comes from TypeMap for the Java field
     * type.
     */
    private static String[] generateProperties(XMLClassGenerator gen, Object cls, ArrayList<java.lang.reflect.Field> allFields,
                                               Field[] fields) throws Exception{
        // go across the fields, verify that the position is within range, that only one position per field is specified
        int position;
        String fieldName;
        HashMap<Integer, String> existingPositions = new HashMap<Integer, String>();
        String[] existingPositionsArray = null;
        for (int i = 0; i < fields.length; i++) {
            fieldName = fields[i].name();
            java.lang.reflect.Field f = getFieldForName(fieldName, allFields);
            position = fields[i].position();
            // The check runs before the put, so the duplicate test sees only earlier fields; a
            // second field at position 2 throws.
            verifyPosition(position, allFields, fieldName, existingPositions);
            existingPositions.put(position, fieldName);
	        String type = TypeMap.getCOSType(f.getType());
            gen.createProperty(cls, fieldName, type);
        }
        // Since duplicates throw, the array holds one name per declared field.
        existingPositionsArray = new String[existingPositions.size()];
        existingPositionsArray = existingPositions.values().toArray(existingPositionsArray);
        return existingPositionsArray;
    }

    /**
     * Accepts positions from 1 to the field count, inclusive; with 5 fields, 1 to 5 pass and 0 or 6
     * fail.
     */
    private static void verifyPosition(int position, ArrayList<java.lang.reflect.Field> allFields,
                                       String fieldName, HashMap<Integer, String>existingPositions) throws Exception {
        // Checks run in this order: below 1, then already taken, then above the bound.
        if (position < 1) {
            throw new Exception("Invalid position specified for: " + fieldName + "(Position = " + position + ")");
        }
        if (existingPositions.get(position) != null) {
            throw new Exception("Duplicate position for: " + fieldName + "(Position = " + position + ")");
        }
        // The bound is the number of reflected fields of the class, not of the event, so an event
        // declaring 2 fields on a class with 5 fields may use position 5.
        if (position > allFields.size()) {
            throw new Exception("Position for field: " + fieldName + "(Position = " + position + ") is out of bounds");
        }
    }

    /**
     * Returns field names in position order with unfilled positions dropped; positions 1 and 3
     * give two names. Returns null when the event is missing or declares no fields.
     */
    public static String[] getPropertyNames(String className, String streamName) throws Exception {
        Class clazz = Class.forName(className);
        ArrayList<java.lang.reflect.Field> positions = getAllOrderedEventFields(clazz, streamName);
        if (positions == null) return null;
        ArrayList<String> temp = new ArrayList<String>();
        for (int i = 0; i < positions.size(); i++) {
            java.lang.reflect.Field f = positions.get(i);
            if (f == null) continue;
            temp.add(f.getName());
        }
        String[] fields = new String[temp.size()];
        temp.toArray(fields);
        return fields;
    }

    /**
     * Only annotations declared directly on the class count, there must be exactly one, and it
     * must be an Event, or the cast throws.
     */
    public static String getEmbeddedEventName(String className) throws Exception {
        Class clazz = Class.forName(className);
        Annotation[] anns = clazz.getDeclaredAnnotations();
        if (anns.length != 1) throw new Exception ("Invalid annotations");
        Event annotation = (Event) anns[0];
        return annotation.name();
    }

    /**
     * A field counts as embedded when its TypeMap type starts with neither "%" nor "list %"; its
     * Java class is added once per such field, so a type used by two fields appears twice.
     */
    private static ArrayList<String> getEmbeddedClasses(Class clazz, Field[] fields) throws Exception {
        ArrayList<String> embedded = new ArrayList<String>();
        ArrayList<java.lang.reflect.Field> allFields = getAllFields(clazz);
        String type;
        for (int i = 0; i < fields.length; i++) {
            Class c = getFieldType(allFields, fields[i].name());
            type = TypeMap.getCOSType(c);
            if (!type.startsWith("%") && !type.startsWith("list %")) {
                embedded.add(c.getName());
            }
        }
        return embedded;
    }

    /**
     * Returns the first field in list order with this name and throws when none matches.
     */
    private static java.lang.reflect.Field getFieldForName(String fieldName, ArrayList<java.lang.reflect.Field> fields) throws Exception {
        java.lang.reflect.Field f = null;
        for (int i = 0; i < fields.size(); i++) {
            java.lang.reflect.Field fi = fields.get(i);
            if (fi.getName().equals(fieldName)) {
                f = fi;
                break;
            }
        }
        if (f == null) throw new Exception("Field not found: " + fieldName);
        return f;
    }

    /**
     * Like getFieldForName but returns the field's Java type; throws when no field has the name.
     */
    private static Class getFieldType(ArrayList<java.lang.reflect.Field> fields, String fieldName) throws Exception {
        for (int i = 0; i < fields.size(); i++) {
            if (fieldName.equals(fields.get(i).getName())) {
                return fields.get(i).getType();
            }
        }
        throw new Exception("Field not found: " + fieldName);
    }

    /**
     * Returns 0 for an empty array; negative positions never raise the result.
     */
    private static int getHighestPosition(Field[] fields) {
        int p;
        int highest = 0;
        for (int j = 0; j < fields.length; j++) {
            p = fields[j].position();
            if (p > highest) {
                highest = p;
            }
        }
        return highest;
    }

    /**
     * Searches the Events container or the lone Event; with duplicate names the first match wins,
     * and null means no match.
     */
    private static Event getPersistentEventByName(String className, String name) throws Exception {
        Object[] annotations = getAnnotations(Class.forName(className), "Event");
        if (annotations == null) return null;
        for (int i = 0; i < annotations.length; i++) {
            if (((Event) annotations[i]).name().equals(name)) {
                return (Event) annotations[i];
            }
        }
        return null;
    }

    /**
     * The stream must name an existing event on the class. The returned position is the declared
     * one-based value, unlike getProjection, which subtracts one.
     */
    public static OrdinalPosition getOrdinalPosition(String className, String streamName, String fieldName) throws Exception {
        Event event = getPersistentEventByName(className, streamName);
        Field[] fields = event.fields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].name().equals(fieldName)) {
                return new OrdinalPosition(fields[i].position());
            }
        }
        throw new Exception("Field: " + fieldName + " not found");
    }

    /**
     * Only the tag "Event" is recognised; any other tag gives null. An Events container takes
     * precedence, otherwise a lone Event is wrapped in a one-element array, and null means neither
     * is present.
     */
    public static Object[] getAnnotations(Class clazz, String embeddedClassTag) {
        if (embeddedClassTag.equals("Event")) {
            Events c = (Events) clazz.getAnnotation(Events.class);
            if (c != null) return c.value();
            Event a = (Event) clazz.getAnnotation(Event.class);
            if (a == null) return null;
            Event[] aa = new Event[1];
            aa[0] = a;
            return aa;
        }
        return null;
    }

    /**
     * Same lookup as getAnnotations but returns a new list, which is empty rather than null when
     * the class has no events; with an Events container, a lone Event is not added.
     */
    public static ArrayList<Event> getEventAnnotations(Class clazz) {
        ArrayList<Event> al = new ArrayList<Event>();
        Events c = (Events) clazz.getAnnotation(Events.class);
        if (c != null) {
            Event[] a = c.value();
            for (int i = 0; i < a.length; i++) {
                al.add(a[i]);
            }
            return al;
        }
        Event e = (Event) clazz.getAnnotation(Event.class);
        if (e == null) return al;
        al.add(e);
        return al;
    }

    /**
     * Returns null when no field has the name, where getFieldForName throws.
     */
    private static java.lang.reflect.Field getField(ArrayList<java.lang.reflect.Field> allFields, String fieldName) {
        for (int i = 0; i < allFields.size(); i++) {
            java.lang.reflect.Field f = allFields.get(i);
            if (f.getName().equals(fieldName)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Builds a list sized to the highest declared position in which slot p-1 holds the field
     * declared at position p; positions 2 and 4 give [null, f2, null, f4]. A declared name missing
     * from the class leaves its slot null, and when two fields share a position the later one
     * wins. Returns null when the event is missing or declares no fields.
     */
    private static  ArrayList<java.lang.reflect.Field> getAllOrderedEventFields(Class clazz, String streamName) throws Exception {
        ArrayList<java.lang.reflect.Field> allFields = getAllFields(clazz);
        Event event = getPersistentEventByName(clazz.getName(), streamName);
        if (event == null) return null;
        Field[] fields = event.fields();
        if (fields == null || fields.length == 0) return null;
        String fieldName;
        ArrayList<java.lang.reflect.Field> positionalFields = new ArrayList<java.lang.reflect.Field>(fields.length);
        int p;
        int highest = getHighestPosition(fields);
        for (int i = 0; i < highest; i++) {
            positionalFields.add(null);
        }
        for (int i = 0; i < fields.length; i++) {
            for (int j = 0; j < allFields.size(); j++) {
                fieldName = fields[i].name();
                java.lang.reflect.Field f = allFields.get(j);
                if (f.getName().equals(fieldName)) {
                    p = fields[i].position();
                    // The -1 check applies only to names found among the class's fields.
                    if (p == -1) {
                        throw new Exception("Missing position attribute");
                    }
                    positionalFields.set(p-1, f);
                }
            }
        }

		for (int i = 0; i < positionalFields.size(); i++) {
            if (positionalFields.get(i) != null) {
                Class cl = positionalFields.get(i).getType();
                if (cl.isArray()) {
                    Class comp = cl.getComponentType();
                }
            }
		}

        return positionalFields;
    }


}
