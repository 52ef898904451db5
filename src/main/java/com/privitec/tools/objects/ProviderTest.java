/*
 * Prints to standard output how a Java2DBMapping maps one Java class. It prints class-level names
 * and keys first, then its indices, then each declared field, then each get or set method that has
 * no matching field. test drives the run and returns early for transient classes. dumpIndexInfo
 * and dumpPropertyInfo each print one entry followed by a blank line. Exceptions from the mapping
 * calls are not caught and reach the caller of test.
 */
package com.privitec.tools.objects;

import com.selberix.objects.reflect.CacheIndexInfo;
import com.selberix.objects.reflect.CacheRelationshipInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

public class ProviderTest {

	public static void test(Java2DBMapping j2d, Class testClass) throws Throwable {
		System.out.println("Cache Name: " + j2d.cacheClassNameFor(testClass));
		// A transient class prints nothing further, not even its indices or members.
		if(j2d.isClassTransient(testClass)) {
			System.out.println("Class is marked as Transient");
			return;
		}
        if(j2d.isSerial(testClass))
            System.out.println("This is a Serial/Embeddable Class.");

		String tableName = j2d.sqlTableNameFor(testClass);
		if(tableName != null)
			System.out.println("Table Name: " + tableName );

		String pkName = j2d.primaryKeyNameFor(testClass);
		if(pkName != null)
			System.out.println("Primary Key: " + pkName);

		System.out.print("AccessLevel: " + j2d.getAccessLevel(testClass));
		System.out.println("    AccessType: " + j2d.getAccessType(testClass));

		String pkg = j2d.getJavaProjectionPackage(testClass);
		String clsName = j2d.getJavaProjectionClassName(testClass);
		if(pkg != null)
			System.out.println("ProjectionPackage: " + pkg);
		if(clsName != null)
			System.out.println("ProjectionClass: " + clsName);

		String id = j2d.getDatabaseID(testClass);
		if(id != null) {
			System.out.print("ID: " + id);
			System.out.println("  ID Type: " + j2d.getDatabaseIDType(testClass));
		}

		String ver = j2d.getVersionID(testClass);
		if(ver != null)
			System.out.println("Version ID: " + ver);

		// print without a newline leaves the header line open; a non-null array closes it with the
		// first entry's leading println, and null closes it with (none).
		System.out.print("Indices:");
		CacheIndexInfo[] idx = j2d.allIndicesFor(testClass);
		if(idx != null) {
			for(int i = 0; i < idx.length; i++)
				dumpIndexInfo(j2d, idx[i]);
		} else
			System.out.println(" (none)");

		System.out.println("Properties/Methods:");
		Field[] flds = testClass.getDeclaredFields();
		for(int i = 0; i < flds.length; i++) {
			dumpPropertyInfo(j2d, flds[i]);
		}
		Method[] mths = testClass.getDeclaredMethods();
		for(int i = 0; i < mths.length; i++) {
			String methodName = mths[i].getName();
			if((methodName.startsWith("get") || methodName.startsWith("set")) && methodName.length() > 3) {
				// accessors without a backing field are dumped as methods
				try {
					// The field name comes from lowercasing the fourth character, so getFirstName
					// looks up firstName. Only when that lookup throws is the method dumped, so
					// accessors of an existing field are not listed twice.
					testClass.getDeclaredField(methodName.substring(3, 4).toLowerCase() + methodName.substring(4,methodName.length()));
				} catch(java.lang.NoSuchFieldException nsf) {
					dumpPropertyInfo(j2d, mths[i]);
				}
			}
		}
	}

	private static void dumpPropertyInfo(Java2DBMapping j2d, Member m) {
		if(m instanceof Method)
			System.out.println("\tMethod: " + m.getName());
		else
			System.out.println("\tProperty: " + m.getName());

		// For an annotation-based provider, a member with no annotations gets only this notice;
		// other providers always go on to the full dump.
		if((j2d instanceof AnnotationProvider) && !((AnnotationProvider)j2d).isPropertyAnnotated(m)) {
			System.out.println("\tNo annotations found.");
			System.out.println();
			return;
		}
		
		// A transient member stops here, without the trailing blank line printed at the end.
		if(j2d.isMemberTransient(m)) {
			System.out.println("Class is marked as Transient");
			return;
		}
		
        if(j2d.isFetchTypeEager(m))
            System.out.println("Fetch Type: Eager.");

        System.out.println("\tField Name: " + j2d.cacheFieldNameFor(m));
		String fldType = j2d.cacheFieldTypeFor(m);
		if(fldType != null)
			System.out.println("\tField Type: " + fldType);
		System.out.println("\tProperty Kind: " + j2d.getPropertyKind(m));
		CacheRelationshipInfo r = j2d.relationshipFor(m);
		if(r!= null) {
			System.out.print("\tRelationship: ");
			// pointsToManyOrChildren alone picks the label: true prints ONE_TO_MANY and false
			// prints MANY_TO_ONE.
			if(r.pointsToManyOrChildren) {
				System.out.println("(ONE_TO_MANY)");
			} else {
				System.out.println("(MANY_TO_ONE)");
			}
			if(r.parentChild)
				System.out.println("\t\t This is a parent-child relationship");
			System.out.println("\t\tInverse : " + r.inverseClass);
			System.out.println("\t\tInverse Field: " + r.inverseField);
		}
		System.out.println();
	}

	/**
	 * Prints one index as indented name, SQL name, property names and key flags, framed by blank
	 * lines.
	 */
	private static void dumpIndexInfo(Java2DBMapping j2d, CacheIndexInfo idx) throws Exception {
		System.out.println();
		System.out.println("\tName : " + idx.getName());
		System.out.println("\tSQLName : " + idx.getSQLName());
		System.out.println("\tProperty Names : " + idx.getProperties());
		System.out.println("\tisPrimaryKey : " + idx.isPrimaryKey());
		System.out.println("\tisUnique : " + idx.isUnique());
		System.out.println();
	}
}
