package com.selberix.pojo.tools.objects.ant;

/**
 * The nested classesToGenerate element of SchemaBuilderTask: the classes to map (class names,
 * .class files, directories, jars or zips, separated by the path separator) and the class path
 * they are found on. Both start empty, never null.
 */
public class ClassesToGenerate {

	private String classes = "";
	private String classpath = "";

	public String getClasses() {
		return classes;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	public String getClasspath() {
		return classpath;
	}

	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}
}
