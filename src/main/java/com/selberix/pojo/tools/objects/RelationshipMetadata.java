/*
 * Fills the inherited relationship fields from constructor arguments, setting
 * pointsToManyOrChildren only for ONE_TO_MANY.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.objects.reflect.CacheRelationshipInfo;
import com.selberix.pojo.annotations.RelationshipType;

public class RelationshipMetadata extends CacheRelationshipInfo {

	public RelationshipMetadata(RelationshipType type, boolean isParentChild, String inverseClass, String inverseField) {
		this.parentChild = isParentChild;
		if (type == RelationshipType.ONE_TO_MANY)
			this.pointsToManyOrChildren = true;
		else
			this.pointsToManyOrChildren = false;
		this.inverseClass = inverseClass;
		// Both inverse names must be non-null because equals is called on them; an empty string is
		// stored as null.
		if (this.inverseClass.equals(""))
			this.inverseClass = null;
		
		this.inverseField = inverseField;
		if (this.inverseField.equals(""))
			this.inverseField = null;
	}
}
