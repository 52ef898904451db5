/*
 * Stand-in for the client library's relationship description (the library cannot be had): the
 * class and property at the other end, and whether this end points to many objects or children.
 */
package com.selberix.objects.reflect;

public class CacheRelationshipInfo {
    public boolean parentChild;
    public boolean pointsToManyOrChildren;
    public String inverseClass;
    public String inverseField;
}
