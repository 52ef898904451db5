/*
 * Enum of two large-object kinds, binary as BLOB and character as CLOB.
 */
package com.selberix.pojo.annotations;

public enum LobType 
{
	BLOB,
	CLOB;
}
