/*
 * Stand-in for the proxy of the server's XML reader class (the server cannot be had): reads the
 * objects that the stand-in's XML Writer writes. Each element whose name is correlated to a class
 * becomes a new, unsaved object of that class, in document order; its property elements give its
 * values (a nested object's are the property element's children, a collection's items its child
 * elements, an array item's key its attribute key).
 */
package com.selberix.classes.XML;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.selberix.cache.SysDatabase;
import com.selberix.cache.metadata.CacheClassIntrospector;
import com.selberix.cache.metadata.CacheClassIntrospector.Property;
import com.selberix.classes.CacheRootObject;
import com.selberix.classes.ObjectHandle;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.selberix.objects.ObjectHandleHolder;
import com.selberix.objects.StatusCodeHolder;

public class Reader {

    private SysDatabase mDatabase;
    private Element mDocument;
    private Map<String, String> mClasses = new HashMap<String, String>();
    private List<Element> mElements;
    private int mNext;

    public Reader(Database pDatabase) {
        mDatabase = (SysDatabase) pDatabase;
    }

    /**
     * Parses the document pXml; pOptions is not used.
     */
    public void OpenString(String pXml, Object pOptions) throws CacheException {
        try {
            mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(pXml))).getDocumentElement();
        } catch (Exception ex) {
            throw new CacheException(ex, "Cannot parse the XML: " + ex.getMessage());
        }
    }

    /**
     * Elements named pElement become objects of class pClassName.
     */
    public void Correlate(String pElement, String pClassName) {
        mClasses.put(pElement, pClassName);
        mElements = null;
    }

    /**
     * Puts the next object into pHolder; 1 when there was one, else 0.
     */
    public Integer Next(ObjectHandleHolder pHolder, StatusCodeHolder pStatus) throws CacheException {
        if (mElements == null) {
            mElements = new ArrayList<Element>();
            find(mDocument);
            mNext = 0;
        }
        if (mNext == mElements.size())
            return Integer.valueOf(0);
        Element element = mElements.get(mNext++);
        CacheClassIntrospector cls = mDatabase.getCacheClass(mClasses.get(element.getTagName()));
        pHolder.value = (ObjectHandle) read(cls, element);
        return Integer.valueOf(1);
    }

    public void release() {
    }

    private void find(Element pElement) {
        if (mClasses.containsKey(pElement.getTagName())) {
            mElements.add(pElement);
            return;
        }
        for (Element child : children(pElement))
            find(child);
    }

    private CacheRootObject read(CacheClassIntrospector pClass, Element pElement) throws CacheException {
        CacheRootObject object = (CacheRootObject) pClass.newInstance(null);
        for (Element child : children(pElement)) {
            Property prop = pClass.property(child.getTagName());
            Object value;
            if ("list".equals(prop.getCollection()) || prop.isMany()) {
                List<Object> list = new ArrayList<Object>();
                for (Element item : children(child))
                    list.add(value(prop, item));
                value = list;
            } else if ("array".equals(prop.getCollection())) {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                for (Element item : children(child))
                    map.put(item.getAttribute("key"), value(prop, item));
                value = map;
            } else
                value = value(prop, child);
            object.values().put(prop.getName(), value);
        }
        return object;
    }

    private Object value(Property pProperty, Element pElement) throws CacheException {
        if (pProperty.isObject())
            return read(mDatabase.getCacheClass(pProperty.getTypeName()), pElement);
        return pElement.getTextContent().length() == 0 ? null : CacheClassIntrospector.normalize(pProperty.getTypeName(), pElement.getTextContent());
    }

    private static List<Element> children(Element pElement) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = pElement.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                result.add((Element) nodes.item(i));
        return result;
    }
}
