/*
 * Fetch modes used by Collection and Relationship, both defaulting to LAZY.
 */
package com.selberix.pojo.annotations;

public enum FetchType {
	EAGER,
	LAZY;
}
