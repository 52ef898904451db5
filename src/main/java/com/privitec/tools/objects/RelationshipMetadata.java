/*
 * Builds relationship info from annotation values. Only ONE_TO_MANY sets pointsToManyOrChildren,
 * and an empty class or field name is stored as null. Both names must be non-null, since equals is
 * called on each.
 */
package com.privitec.tools.objects;

import com.selberix.objects.reflect.CacheRelationshipInfo;
import com.privitec.annotations.RelationshipType;

public class RelationshipMetadata extends CacheRelationshipInfo {

	public RelationshipMetadata(RelationshipType rtype, boolean isParentChild,
            String className, String inverseField) {
        parentChild = isParentChild;
        if(rtype == RelationshipType.ONE_TO_MANY)
            pointsToManyOrChildren = true;
        else
            pointsToManyOrChildren = false;
        // empty names mean "not specified"
        inverseClass = className;
        if(inverseClass.equals(""))
            inverseClass = null;

        this.inverseField = inverseField;
        if(this.inverseField.equals(""))
            this.inverseField = null;
	}

}
