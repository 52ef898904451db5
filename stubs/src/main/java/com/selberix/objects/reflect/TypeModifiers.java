/*
 * Stand-in for the client library's TypeModifiers (the library cannot be had); the class
 * generators implement it and use none of its members.
 */
package com.selberix.objects.reflect;

public interface TypeModifiers {
}
