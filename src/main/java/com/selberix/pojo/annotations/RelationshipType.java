/*
 * Two relationship directions; Relationship defaults to ONE_TO_MANY when none is set.
 */
package com.selberix.pojo.annotations;

public enum RelationshipType {
	ONE_TO_MANY,
	MANY_TO_ONE;
}
