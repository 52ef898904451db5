/*
 * Stand-in for the client library's object id (the library cannot be had); the schema builder
 * only names the type (an Id field maps to a string property).
 */
package com.selberix.objects;

public class Id {
}
