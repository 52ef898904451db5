/*
 * Mutable holder for one property's mapping metadata. The setters for name, type and SQL column
 * ignore empty strings, so an earlier value survives them. kind is a bare int written by setKind,
 * setRelationship and setCollectionType, and whichever of these runs last decides its value.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.pojo.annotations.CollectionType;

import java.util.HashMap;

/**
 * Holds property metadata including: name, type, collection type if applicable
 * and whether or not field is transient.
 */
class PropertyMetadata {
	private String name = null;
	private String type = null;
	private String sqlColumnName = null;
	private RelationshipMetadata relationship = null;
	private boolean isTransient = false;
	private boolean isFetchTypeEager = false;
	/**
	 * Stays -1 until one of the kind-changing setters runs.
	 */
	private int kind =-1;
	private HashMap propertyParameters = null;
	
	protected void setName(String name){
		// An empty string leaves the previous value, initially null, in place; a null argument
		// throws NullPointerException.
		if (!name.equals(""))
			this.name = name;
	}
	
	protected String getName(){
		return this.name;
	}
	
	protected int getKind(){
		return (kind);
	}

	protected void setKind(int kind ){
		this.kind=kind;
	}

	
	protected void setType(String type){
		if (!type.equals(""))
			this.type = type;
	}
	
	protected String getType(){
		return this.type;
	}

	
	protected void setSQLColumnName(String name){
		if (!name.equals(""))
			this.sqlColumnName = name;
	}
	
	protected String getSQLColumnName(){
		return this.sqlColumnName;
	}

	/**
	 * Set property kind to relationship to reuse this object
	 * for relationship meta data
	 * 
	 */
	protected void setRelationship(RelationshipMetadata relationship){
		this.relationship = relationship;
		// Overrides any kind set earlier, including one set by setCollectionType.
		kind = 17; // relationship kind
	}

	protected RelationshipMetadata getRelationshipMetadata(){
		return this.relationship;
	}

	
	protected void setCollectionType(CollectionType type){
		// ARRAY sets kind to 1 and LIST sets it to 8; any other value leaves kind unchanged.
		if (type == CollectionType.ARRAY)
			kind = 1;
		else if (type == CollectionType.LIST)
			kind = 8;
	}
	
	protected void setIsTransient(){
		// A one-way flag, since no method clears it.
		this.isTransient = true;
	}
	
	protected boolean isTransient(){
		return this.isTransient;
	}
	
	protected void setFetchTypeEager() {
		this.isFetchTypeEager = true;
	}

	protected boolean isFetchTypeEager() {
		return this.isFetchTypeEager;
	}
	
	protected void setPropertyParameters(HashMap map){
		// Stores the caller's map by reference, so later changes to it show through the getter.
		this.propertyParameters = map;
	}
	
	protected HashMap getPropertyParameters(){
		return this.propertyParameters;
	}
}
