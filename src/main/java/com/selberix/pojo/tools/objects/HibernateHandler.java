/*
 * Reads Hibernate mapping XML through SAX callbacks and collects one ClassMetadata per mapped
 * class in a map keyed by Class. startElement dispatches on each element's local name to a reader
 * that builds fresh ClassMetadata or PropertyMetadata into shared fields such as classInfo,
 * propertyInfo, propertyName and embeddedClassInfo. endElement then files what was built:
 * properties go into the current class or component under a reflected Field or getter Method, and
 * classes and components go into the map. Elements must arrive nested as in a mapping file, since
 * each end handler relies on state its start handler left. The hibernate-mapping attributes must
 * come first, because package and access type are read when later elements start.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.pojo.annotations.AccessType;
import com.selberix.pojo.annotations.CollectionType;
import com.selberix.pojo.annotations.RelationshipType;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class represents a SAX2 based parser that analyses Hibernate mappings, and stores
 * retrieved metadata in ClassMetadata structures.
 * 
 */
public class HibernateHandler extends DefaultHandler {
	private SAXParser saxParser;
	
	/**
	 * Returned by every parse call; the same map keeps growing across parses on one handler.
	 */
	private HashMap<Class, ClassMetadata> classMetadata; 
	private String className;
	/**
	 * When the constructor presets this, the first class element's name attribute no longer sets
	 * it. The class element's metadata is stored under this key, and its loader resolves the class
	 * names inside that element.
	 */
	private Class  currentClass;
	/**
	 * Metadata of the open class element; id, property, relationship, collection and component
	 * handlers all write into it, so those elements must sit inside a class element.
	 */
	private ClassMetadata classInfo;
	
	/**
	 * Class loaded for the open component element, and its metadata; both are null outside a
	 * component and are cleared at its end, which is how property ends tell whether they belong to
	 * the component.
	 */
	private Class  currentEmbeddedClass = null;
	private ClassMetadata embeddedClassInfo = null;
	
	/**
	 * Metadata being built for the current property-like element and the name that will key it;
	 * endElement reads both to file the metadata under the reflected member.
	 */
	private PropertyMetadata propertyInfo;
	private String propertyName;
	
	/**
	 * Set from the hibernate-mapping package attribute and prefixed to class, component and
	 * unqualified related class names, e.g. package com.x and class Person give com.x.Person.
	 */
	private String packageName = null;
	/**
	 * Starts as PROPERTY and switches only to FIELD; it is copied into each ClassMetadata and
	 * decides whether property keys are getter Methods or declared Fields.
	 */
	private AccessType accessType;

	/**
	 * COLLECTION_MAP while a bag or map element is open and no relationship child has been read
	 * yet, otherwise COLLECTION_NONE; getRelationshipInfo uses it to decide whether to reuse the
	 * collection's PropertyMetadata.
	 */
	private int isCollection;
	private static final int COLLECTION_NONE = 0;
	private static final int COLLECTION_MAP  = 1;
	private static final int COLLECTION_LIST = 2;


	/**
	 * Used when a mapping file is found beside a known class, so the first class element is stored
	 * under that exact Class object.
	 */
	public HibernateHandler(Class clazz) {
		this();
		currentClass = clazz;
	}


	public HibernateHandler() {
		try {
			// Namespace awareness is needed because the handlers match on localName, which a
			// parser without namespace support may leave empty. Validation errors reach
			// DefaultHandler's empty error callback and so do not stop parsing. If creating the
			// parser fails, the error is only printed, and saxParser and the map stay null.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setValidating(true);
			
			saxParser = spf.newSAXParser();
			classMetadata = new HashMap<Class, ClassMetadata>();
			isCollection = COLLECTION_NONE;
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
        accessType = AccessType.PROPERTY;
	}
	
	/**
	 * Each overload runs the whole document through this handler's callbacks before returning the
	 * shared map.
	 */
	public HashMap<Class, ClassMetadata> parse(File path) throws Throwable {
		saxParser.parse(path, this);
		return classMetadata;
	}
	public HashMap<Class, ClassMetadata> parse(String path) throws Throwable {
		saxParser.parse(path, this);
		return classMetadata;
	}
	public HashMap<Class, ClassMetadata> parse(InputStream stream) throws Throwable {
		saxParser.parse(stream, this);
		return classMetadata;
	}
	
	/**
	 * Reads class specific information and store it in a classInfo structure.
	 */
	private void getClassInfo(Attributes attributes) throws ClassNotFoundException {
		// A fresh ClassMetadata per class element takes the access type in effect when the element
		// starts.
		classInfo = new ClassMetadata();
		classInfo.setAccessType(accessType);
			
		for (int i = 0; i < attributes.getLength(); i++) {
			String name  = attributes.getLocalName(i);
			String value = attributes.getValue(i);

			if      (name.equals("name")) {
				// The name is qualified with the package when one is set. The class is loaded by
				// name, through the caller's loader, only while currentClass is null, i.e. when it
				// was not preset by the constructor.
				if (packageName != null) {
					value = packageName + "." + value;
				}
				if (currentClass == null) {
					currentClass = Class.forName(value);
				}
				classInfo.setClassName(value);
			}
			else if (name.equals("table"))    {classInfo.setSQLTableName(value);}
			else if (name.equals("proxy"));
			else if (name.equals("batch-size"));
			else if (name.equals("mutable"));
			else if (name.equals("dynamic-update"));
			else if (name.equals("polymorphism"));
			else if (name.equals("optimistic-lock"));
			else if (name.equals("dynamic-insert"));
			else if (name.equals("select-before-update"));
			else if (name.equals("discriminator-value"));
			else if (name.equals("select-before-update"));
		}
	}	

	/**
	 * Reads information about serial classes (components).
	 */
	private void getEmbeddedClassInfo(Attributes attributes) throws ClassNotFoundException {
		embeddedClassInfo = new ClassMetadata();
		embeddedClassInfo.setAccessType(accessType);
		
		for (int i = 0; i < attributes.getLength(); i++) {
			String name  = attributes.getLocalName(i);
			String value = attributes.getValue(i);

			if (name.equals("name")) {
				// Component names are property names, so the first letter is upper-cased to get
				// the class name, e.g. address with package com.x gives com.x.Address. An empty
				// name throws StringIndexOutOfBoundsException. The class is loaded through
				// currentClass's loader, so a class must be current when a component starts.
				String componentName = value.substring(0, 1).toUpperCase() + 
									   value.substring(1, value.length());
				
				if (packageName != null) {
					componentName = packageName + "." + componentName;
				}
				currentEmbeddedClass = classForName(componentName);
				
				embeddedClassInfo.setClassName(componentName);
				embeddedClassInfo.setIsSerial();
			} else if (name.equals("table")) {
				embeddedClassInfo.setSQLTableName(value);
			} else if (name.equals("update")  ||
					   name.equals("insert")) {
				continue;
			}
		}
	}
	
	private void getMappingInfo (Attributes attributes) throws SAXException {
		for (int i = 0; i < attributes.getLength(); i++) {
			String name  = attributes.getLocalName(i);
			String value = attributes.getValue(i);

			if (name.equals("package"))              {packageName = value;}
			else if (     name.equals("auto-import")) continue;
			else if (name.equals("default-access")) {
				// Only the value field changes the access type; any other value keeps the current
				// one, which is PROPERTY unless an earlier mapping element on this handler set
				// FIELD.
				if ("field".equals(value)) {
					accessType = AccessType.FIELD;
				}
			}			
			else if (name.equals("default-cascade")) continue;			
		}
	}
	
	/**
	 * Reads information about properties and store it in a propertyInfo structure.
	 */
	private void getPropertyInfo   (Attributes attributes) throws SAXException {
		// propertyName is kept on the handler because endElement needs it to look up the member
		// key.
		propertyInfo = new PropertyMetadata();
			
		for (int i = 0; i < attributes.getLength(); i++) {
			String name  = attributes.getLocalName(i);
			String value = attributes.getValue(i);
			
			if      (name.equals("name"))     {
				propertyName = value;
				propertyInfo.setName(propertyName);
			}	
			else if (name.equals("column"))   {propertyInfo.setSQLColumnName(value);}
			else if (name.equals("not-null")) continue;
			else if (name.equals("insert"))   continue;
			else if (name.equals("update"))   continue;
			else if (name.equals("unique"))   continue;
		}
	}
	
	/**
	 * Gets information about ID mapping.
	 */
	private void getIDInfo(Attributes attributes) throws SAXException {
		// The id's name becomes the class's database ID with the assigned ID type. The
		// PropertyMetadata made here is never filed, since the id end element does nothing.
		propertyInfo = new PropertyMetadata();
			
		for (int i = 0; i < attributes.getLength(); i++) {
			String name  = attributes.getLocalName(i);
			String value = attributes.getValue(i);

			if (name.equals("name")) {
				classInfo.setDatabaseIDType(Java2DBMapping.DATABASE_ID_TYPE_ASSIGNED);
				classInfo.setDatabaseID(value);
			} else if (name.equals("unsaved-value")) {
				continue;
			}
		}
	}
	
	/**
	 * Gets information about bag or map mapping.
	 */
	private void getBagInfo(Attributes attributes) throws SAXException {
		// Collections are recorded with CollectionType.ARRAY whether the element was bag or map.
		propertyInfo = new PropertyMetadata();
		propertyInfo.setCollectionType(CollectionType.ARRAY);
		for (int i = 0; i < attributes.getLength(); i++) {
			String name  = attributes.getLocalName(i);
			String value = attributes.getValue(i);
			
			if      (name.equals("name"))        {
				propertyName = value;
				propertyInfo.setName(propertyName);
			}
			else if (name.equals("lazy"));
			else if (name.equals("inverse"));
			else if (name.equals("batch-size"));
			else if (name.equals("cascade"));
			else if (name.equals("outer-join"));
		}
	}

	/**
	 * Gets information about one to many and many to one mapping.
	 */
	private void getRelationshipInfo(Attributes attributes, 
									 RelationshipType type) throws SAXException {
		String relatedClassName   = null;
		// Inside a collection the bag's PropertyMetadata is reused, so the relationship is
		// attached to the collection property; outside one a fresh one is made.
		if (isCollection == COLLECTION_NONE) {
			propertyInfo =  new PropertyMetadata();
		}
		
		try {
			for (int i = 0; i < attributes.getLength(); i++) {
				String name  = attributes.getLocalName(i);
				String value = attributes.getValue(i);

				if      (name.equals("name"))        {
					propertyName = value;
					propertyInfo.setName(propertyName);
				}
				else if (name.equals("unique"))       continue;
				else if (name.equals("not-null"))     continue;
				else if (name.equals("outer-join"))   continue;
				else if (name.equals("insert"))   	  continue;
				else if (name.equals("update"))   	  continue;
				else if (name.equals("class"))        relatedClassName = value;
			}
			// Without a class attribute, the related type is the reflected type of the named
			// member on the current class: the field's type under FIELD access, or the getter's
			// return type under PROPERTY access.
			if (relatedClassName == null) {
				Member    propertyMember = getPropertyKey(propertyName);
				Class     propertyClass;
				if (propertyMember instanceof Field) {
					propertyClass = ((Field)propertyMember).getType();
				} else {
					propertyClass = ((Method)propertyMember).getReturnType();
				}
				relatedClassName = propertyClass.getName();
			} else {
				// A name without a dot is qualified with the package, e.g. Order under com.x
				// becomes com.x.Order; loading it checks that the class exists and fails the parse
				// if not.
				if (relatedClassName.indexOf(".") == -1) {
					relatedClassName = packageName + "." + relatedClassName;
				}
				classForName(relatedClassName);
			}
			
			String relatedClassSQLName = "";
			if (relatedClassSQLName.equals("")) {}
			RelationshipMetadata relationshipMetadata = 
					new RelationshipMetadata(type, false, 
											 relatedClassName, 
											 relatedClassSQLName);
			propertyInfo.setRelationship(relationshipMetadata);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing member or class, is rethrown as a SAXException,
			// which stops the parse.
			throw new SAXException(e);
		}
	}

	/**
	 * SAX2 event handling function.
	 */
	public void startElement(String namespaceURI, String localName,
							 String qName,        Attributes atts) throws SAXException {
		try {
			// Elements not listed here, and key and subclass, produce no metadata, but their
			// children are still handled.
			if      (localName.equals("class"))           getClassInfo(atts);
			else if (localName.equals("property"))        getPropertyInfo(atts);
			else if (localName.equals("id"))	          getIDInfo(atts);
			else if (localName.equals("bag") ||
					 localName.equals("map"))     {
				// The collection is added at its own end only while this stays set. A one-to-many
				// or many-to-one child fills the collection's metadata and then clears it, and the
				// property is then added at the child's end instead.
				isCollection = COLLECTION_MAP;
				getBagInfo(atts);			
			}
			else if (localName.equals("key")) {
				// Key columns are not used.
			}
			else if (localName.equals("one-to-many"))     {
				getRelationshipInfo(atts, RelationshipType.ONE_TO_MANY);
				if (isCollection != COLLECTION_NONE) isCollection = COLLECTION_NONE;
			}
			else if (localName.equals("many-to-one"))     {
				getRelationshipInfo(atts, RelationshipType.MANY_TO_ONE);
				if (isCollection != COLLECTION_NONE) isCollection = COLLECTION_NONE;
			}
			else if (localName.equals("component")) {
				getEmbeddedClassInfo(atts);
			}
			else if (localName.equals("subclass"))        {}
			else if (localName.equals("hibernate-mapping")) {
				getMappingInfo(atts);
			}
		}
		catch (ClassNotFoundException e) { e.printStackTrace(); throw new SAXException(e); }
		catch (SAXException e)           { e.printStackTrace(); throw new SAXException(e); }
	}		

	/**
	 * Debug helper that prints an element name, then one line per attribute with its local name
	 * and value.
	 */
	private void dumpAttributes(String qName, Attributes atts) {
		System.out.println(qName);
		for (int i = 0; i < atts.getLength(); i++) {
			System.out.println(atts.getLocalName(i) + "  " + atts.getValue(i));
		}
	}
		
	public void characters(char[] data, 
						   int    fromIndex, 
						   int    length) throws SAXException {
		// Text content is ignored, since all mapping data read here comes from attributes.
		return;
	}

	/**
	 * SAX2 event handling function.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		try {
			if      (localName.equals("class")) {
				// Metadata is stored under currentClass, not under the name read from the element.
				// The next class element names its own class.
				classMetadata.put(currentClass, classInfo);
				currentClass = null;
			}
			else if (localName.equals("property")) {
				// A property belongs to the component only while both component fields are set; it
				// is then keyed by the member on the component class, otherwise by the member on
				// the current class.
				if (embeddedClassInfo != null) {
					if (currentEmbeddedClass != null) {
						embeddedClassInfo.addPropertyMetadata(
								getEmbeddedPropertyKey(propertyName), propertyInfo);
					} else {
						classInfo.addPropertyMetadata(
								getPropertyKey(propertyName), propertyInfo);
					}
				} else {
					classInfo.addPropertyMetadata(
							getPropertyKey(propertyName), propertyInfo);
				}
			}
			else if (localName.equals("many-to-one") ||
					 localName.equals("one-to-many"))  {
				// The relationship is filed under the name last read. Inside a bag whose child has
				// no name attribute, this is the bag's name, so the collection property is filed
				// here rather than at the bag's end.
				propertyInfo.setName(propertyName);
				classInfo.addPropertyMetadata(
						getPropertyKey(propertyName), propertyInfo); 		
			}
			else if (localName.equals("bag") ||
					 localName.equals("map"   )) {
				// Still COLLECTION_MAP here means the collection had no relationship child, so it
				// has not been filed yet.
				if (isCollection == COLLECTION_MAP) {
					classInfo.addPropertyMetadata(
							getPropertyKey(propertyName), propertyInfo);
				}
				isCollection = COLLECTION_NONE;
			}
			else if (localName.equals("subclass"))    {}
			else if (localName.equals("id"))          {}
			else if (localName.equals("component")) {
				// The component's metadata is stored under its class, then a property for it is
				// added to the enclosing class. The name is the simple class name with its first
				// letter lowered, e.g. com.x.Address gives address, which must resolve to a member
				// of the enclosing class.
				classMetadata.put(currentEmbeddedClass, embeddedClassInfo);
				propertyInfo = new PropertyMetadata();
				
				String name = embeddedClassInfo.getClassName();
				String componentPropertyName = 
					name.substring(name.lastIndexOf('.') + 1, name.length());
				componentPropertyName = 
					componentPropertyName.substring(0, 1).toLowerCase() 
					+ componentPropertyName.substring(1, componentPropertyName.length());
				propertyInfo.setName(componentPropertyName);
				classInfo.addPropertyMetadata(
						getPropertyKey(componentPropertyName), propertyInfo);
				
				
				currentEmbeddedClass = null;
				embeddedClassInfo = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw new SAXException(e);
		}
	}
	
	
	
	private Class classForName(String name) throws ClassNotFoundException {
		// Loads and initialises the class with currentClass's loader, so a current class must be
		// set.
		return Class.forName(name, true, currentClass.getClassLoader());
	}
	
	private Member getPropertyKey(String name) throws Exception {
		return getPropertyKey(currentClass, name, accessType);
	}
	
	private Member getEmbeddedPropertyKey(String name) throws Exception {
		return getPropertyKey(currentEmbeddedClass, name, accessType);
	}

	/**
	 * Under PROPERTY access the key is the getter found by Introspector, which includes inherited
	 * properties; a write-only property yields null, and an unknown name throws
	 * IllegalStateException. Under FIELD access only fields declared on the class itself are
	 * found, and a missing one throws NoSuchFieldException.
	 */
	private static Member getPropertyKey(Class clazz, String name, AccessType accessType) throws Exception {
		switch (accessType) {
		case PROPERTY: 
			BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
			PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
			for (int i = 0; i < descriptors.length; i++) {
				if (name.equals(descriptors[i].getName())) {
					return descriptors[i].getReadMethod();
				}
			}
			throw new IllegalStateException("No info for proeprty: " + name);
		case FIELD:
			return clazz.getDeclaredField(name);
		default:
			throw new IllegalStateException("No access type for current mapping.");
		}
	}
	
	public static void main(String[] args) throws Throwable {
		HibernateHandler handler = new HibernateHandler();
		
		// Parses the file named by the first argument and discards the result, so it only shows
		// whether parsing succeeds.
		handler.parse(args[0]);
	}
}
