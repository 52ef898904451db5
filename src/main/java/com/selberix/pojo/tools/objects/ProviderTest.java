/*
 * Prints to standard output how a Java2DBMapping provider maps one class: class-level names and
 * settings, then its indices, then each declared field and each get/set accessor with no matching
 * field. The test method drives the report and passes each index and member to the two private
 * dump helpers, which only read from the provider. A class the provider calls transient ends the
 * report after its cache name.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.objects.reflect.CacheIndexInfo;
import com.selberix.objects.reflect.CacheRelationshipInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

public class ProviderTest {

    /**
     * Asks the provider for each class-level value in turn; the table, key, projection, ID and
     * version lines are skipped when the provider returns null for them. Any provider failure
     * reaches the caller unhandled.
     */
    public static void test(Java2DBMapping provider, Class cls) throws Throwable {

        System.out.println("Cache Name: " + provider.cacheClassNameFor(cls));
        if (provider.isClassTransient(cls)) {
            System.out.println("Class is marked as Transient");
            return;
        }     
        if(provider.isSerial(cls)){
        	System.out.println("This is a Serial/Embeddable Class.");
        }

        String tableName = provider.sqlTableNameFor(cls);
        if (tableName != null)
            System.out.println("Table Name: " + tableName);

        String pk = provider.primaryKeyNameFor(cls);
        if (pk != null)
            System.out.println("Primary Key: " + pk);

        System.out.print("AccessLevel: " + provider.getAccessLevel(cls));
        System.out.println("    AccessType: " + provider.getAccessType(cls));

        String projPackage = provider.getJavaProjectionPackage(cls);
        String projClass = provider.getJavaProjectionClassName(cls);
        if (projPackage != null)
            System.out.println("ProjectionPackage: " + projPackage);
        if (projClass != null)
            System.out.println("ProjectionClass: " + projClass);

        String dbid = provider.getDatabaseID(cls);
        // The ID type is queried only once an ID name exists.
        if (dbid != null) {
            System.out.print("ID: " + dbid);
            System.out.println("  ID Type: " + provider.getDatabaseIDType(cls));
        }
        String vid = provider.getVersionID(cls);
        if (vid != null)
            System.out.println("Version ID: " + vid);


        System.out.print("Indices:");
        // A null array prints "(none)", but an empty array prints nothing, so the next heading
        // lands on the same line as "Indices:".
        CacheIndexInfo iis[] = provider.allIndicesFor(cls);
        if (iis != null) {
            for (int i = 0; i < iis.length; i++) {
                dumpIndexInfo(provider, iis[i]);
            }
        } else {
            System.out.println(" (none)");
        }


        System.out.println("Properties/Methods:");
        // getDeclaredFields returns fields of every access level but none inherited, so superclass
        // properties are not reported.
        Field fields[] = cls.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            dumpPropertyInfo(provider, fields[i]);
        }

        Method methods[] = cls.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            String name = methods[i].getName();
            // Accessors are dumped only when no declared field matches the derived property name,
            // so a property backed by a field is shown once. A bare "get" or "set" names none.
            if ((name.startsWith("get") || name.startsWith("set")) && name.length() > 3) {
                try {
                    // Only the first letter after the prefix is lower-cased. getFirstName gives
                    // firstName, but getURL gives uRL, which matches no field, so that accessor is
                    // reported.
                    String propertyName = name.substring(3, 4).toLowerCase() + name.substring(4, name.length());
                    cls.getDeclaredField(propertyName);
                } catch (NoSuchFieldException e) {
                    dumpPropertyInfo(provider, methods[i]);
                }
            }
        }

    }

    /**
     * For an AnnotationProvider, a member with no annotations gets only its name and a notice. A
     * transient member prints the same class-level message that test uses and returns before the
     * blank separator line.
     */
    private static void dumpPropertyInfo(Java2DBMapping provider, Member property) {

        if (property instanceof Method) {
            System.out.println("\tMethod: " + property.getName());
        } else {
            System.out.println("\tProperty: " + property.getName());
        }
        if (provider instanceof AnnotationProvider && ((AnnotationProvider) provider).isPropertyAnnotated(property) == false) {
        	System.out.println("\tNo annotations found.");
            System.out.println();
            return;
        }
        if (provider.isMemberTransient(property)) {
            System.out.println("Class is marked as Transient");
            return;
        }
        if (provider.isFetchTypeEager(property)) {
        	System.out.println("Fetch Type: Eager.");
        }


        System.out.println("\tField Name: " + provider.cacheFieldNameFor(property));
        
        String fieldType =  provider.cacheFieldTypeFor(property);
        if (fieldType != null)
        	System.out.println("\tField Type: " + fieldType);

        System.out.println("\tProperty Kind: " + provider.getPropertyKind(property));

        // A null relationship means a plain property. Otherwise any value with
        // pointsToManyOrChildren false prints as MANY_TO_ONE.
        CacheRelationshipInfo ri = provider.relationshipFor(property);
        if (ri != null) {
            System.out.print("\tRelationship: ");
            if (ri.pointsToManyOrChildren) {
                System.out.println("(ONE_TO_MANY)");
            } else {
                System.out.println("(MANY_TO_ONE)");
            }
            if(ri.parentChild){
            	System.out.println("\t\t This is a parent-child relationship");
            }
            // These may print as "null"; RelationshipMetadata, for one, turns empty names into
            // null.
            System.out.println("\t\tInverse : " + ri.inverseClass);
            System.out.println("\t\tInverse Field: " + ri.inverseField);

        }

        System.out.println();

    }


    /**
     * Prints one index as a block framed by blank lines, one accessor per line.
     */
    private static void dumpIndexInfo(Java2DBMapping provider, CacheIndexInfo index) throws Exception {
        System.out.println();
        System.out.println("\tName : " + index.getName());
        System.out.println("\tSQLName : " + index.getSQLName());
        System.out.println("\tProperty Names : " + index.getProperties());
        System.out.println("\tisPrimaryKey : " + index.isPrimaryKey());
        System.out.println("\tisUnique : " + index.isUnique());
        System.out.println();
    }

}
