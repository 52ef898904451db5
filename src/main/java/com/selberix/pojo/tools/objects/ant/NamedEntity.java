package com.selberix.pojo.tools.objects.ant;

/**
 * A nested element that names one Java class.
 */
public class NamedEntity {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
