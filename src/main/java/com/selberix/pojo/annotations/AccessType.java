/*
 * Chooses field or property access; CacheClass defaults to FIELD, Embeddable to PROPERTY.
 */
package com.selberix.pojo.annotations;

public enum AccessType 
{
	FIELD,
	PROPERTY;
}
