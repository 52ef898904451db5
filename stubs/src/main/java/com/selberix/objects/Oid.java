/*
 * Stand-in for the client library's object reference (the library cannot be had); the schema
 * builder only names the type (an Oid field maps to a string property).
 */
package com.selberix.objects;

public class Oid {
}
