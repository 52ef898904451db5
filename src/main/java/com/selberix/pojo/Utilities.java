package com.selberix.pojo;

/**
 * Call startXMLDocument first. Pass its returned id to addToXMLDocument for each object, then to
 * closeXMLDocument to get the string.
 */
public interface Utilities{
	/*
	 * Serialize pojo to a string.
	 * Will use rootTag and xmlns for the root of the serialized xml.
	 */
	public String serializeToXML(Object pojo, String rootTag, String xmlns)
		throws Exception;
	/*
	 * Serialize pojo to a string.
	 */
	public String serializeToXML(Object pojo)
		throws Exception;
	/*
	 * Starts an xml document.
	 * Returns an id that is used to add other elements to the document.
	 */
	public Object startXMLDocument(String rootTag, String xmlns, String encoding)
		throws Exception;
	
	//Adds the serialization of the object to the document with the given id
	public void addToXMLDocument(Object documentId, Object pojo)
		throws Exception;
	
	//Closes the document with the given id and returns it
	public String closeXMLDocument(Object documentId)
		throws Exception;

	/**
	 * Reverse of serializeToXML: xmlData is parsed into an instance of domainClass.
	 */
	public Object readFromXML(Class domainClass, String xmlData)
		throws Exception;
}
