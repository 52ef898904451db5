/*
 * Subclass of CacheRelationshipInfo that adds no members.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.objects.reflect.CacheRelationshipInfo;

public class Relationship extends CacheRelationshipInfo {
}
