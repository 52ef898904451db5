/*
 * Enum naming two id assignment kinds, system-assigned and user-assigned.
 */
package com.selberix.pojo.annotations;

public enum IDType {
	SYSTEM_ASSIGNED,
	USER_ASSIGNED;
}
