/*
 * Stand-in for the client library's server list value (the library cannot be had); the schema
 * builder only names the type (an SList field maps to a list property).
 */
package com.selberix.objects;

public class SList {
}
