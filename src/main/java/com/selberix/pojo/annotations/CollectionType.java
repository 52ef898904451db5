/*
 * Collection shapes; the Collection annotation uses LIST by default.
 */
package com.selberix.pojo.annotations;

public enum CollectionType 
{
	ARRAY,
	LIST;
}
