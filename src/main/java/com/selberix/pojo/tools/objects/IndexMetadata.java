/*
 * Holds one index description as values fixed by the package-private constructor and answers
 * CacheIndexInfo queries from them.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.objects.CacheException;
import com.selberix.objects.reflect.CacheIndexInfo;

public class IndexMetadata implements CacheIndexInfo {
	private String[] data;
	private String description;
	private boolean isIdKey;
	private String name;
	private boolean isPrimaryKey;
	private String[] propertyNames;
	private String SQLName;
	private String type;
	private boolean isUnique;
	private String[] collation;

	IndexMetadata (String[] data,
					String description,
					boolean isIdKey,
					String name,
					boolean isPrimaryKey,
					String[] propertyNames,
					String SQLName,
					String type,
					boolean isUnique,
					String[] collation) {
		this.data = data;
		this.description = description;
		this.isIdKey = isIdKey;
		this.name = name;
		this.isPrimaryKey = isPrimaryKey;
		this.propertyNames = propertyNames;
		this.SQLName = SQLName;
		this.type = type;
		this.isUnique = isUnique;
		this.collation = collation;
	}

	/**
	 * This and several answers below are fixed values rather than taken from the constructor's
	 * arguments.
	 */
	public String getCondition() {
		return null;
	}

	public String getData() {
		return null;
	}

	public String getDescription() {
		return description;
	}

	public boolean isExtent() {
		return false;
	}

	public boolean isIdKey() {
		return isIdKey;
	}

	public String getName() {
		return name;
	}

	public Object[] getParameters() {
		return null;
	}

	public boolean isPrimaryKey() {
		return isPrimaryKey;
	}

	/**
	 * Joins the property names with commas, e.g. a and b give a,b; an empty array gives an empty
	 * string, and a null array throws NullPointerException.
	 */
	public String getProperties() throws CacheException {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < propertyNames.length; i++) {
			if (i > 0) buf.append(',');
			buf.append(propertyNames[i]);
		}
		return buf.toString();
	}

	public int getSequenceNumber() {
		return -1;
	}

	/**
	 * An empty SQL name is reported as null, so callers see one value for no name.
	 */
	public String getSQLName() {
		if ((this.SQLName != null) && 
			(SQLName.length() == 0)) {
			return null;
		}
		return SQLName;
	}

	public String getType() {
		return type;
	}

	public boolean isUnique() {
		// A primary key always counts as unique, even when isUnique was passed false.
		return isUnique || isPrimaryKey;
	}

	/**
	 * The object name is the same value as the index name.
	 */
	public String getObjectName() {
		return name;
	}

	public boolean isRunnable() {
		return false;
	}

	public int[] getColumnNumbers() {
		return null;
	}


}
