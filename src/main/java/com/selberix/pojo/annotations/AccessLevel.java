/*
 * Access levels a class may request; CacheClass defaults to UNDEFINED.
 */
package com.selberix.pojo.annotations;

public enum AccessLevel
{	
	PUBLIC,
	PROTECTED,
	PRIVATE,
	UNDEFINED;
}
