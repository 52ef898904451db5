/*
 * Stand-in for the proxy of the server's XML writer class (the server cannot be had): writes
 * objects as XML into a string. An object is an element, named after its class's short name
 * unless a tag is given, with an element per property that has a value: a data value as its text,
 * an object as the elements of its own properties, a collection as an element per item (an
 * object's named after its class, a data value's after the property and "Item"; an array item has
 * its key in attribute key). An object met again inside itself is written empty.
 */
package com.selberix.classes.XML;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.selberix.cache.metadata.CacheClassIntrospector.Property;
import com.selberix.classes.CacheRootObject;
import com.selberix.classes.Persistent;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.selberix.objects.StatusCodeHolder;

public class Writer {

    private String mCharset = "UTF-8";
    private String mDefaultNamespace;
    private boolean mNoXMLDeclaration;
    private StringBuffer mOut = new StringBuffer();
    private String mRootElement;

    public Writer(Database pDatabase) {
    }

    public void setCharset(String pCharset) {
        mCharset = pCharset;
    }

    /**
     * The namespace that the root element declares as its default.
     */
    public void setDefaultNamespace(String pNamespace) {
        mDefaultNamespace = pNamespace;
    }

    public void setNoXMLDeclaration(Boolean pNoDeclaration) {
        mNoXMLDeclaration = pNoDeclaration.booleanValue();
    }

    /**
     * Starts the output string afresh.
     */
    public void OutputToString() {
        mOut = new StringBuffer();
    }

    public void StartDocument() {
        if (!mNoXMLDeclaration)
            mOut.append("<?xml version=\"1.0\" encoding=\"").append(mCharset).append("\"?>\n");
    }

    public void RootElement(String pTag, Object pNamespace) {
        mRootElement = pTag;
        mOut.append('<').append(pTag).append(namespace()).append('>');
    }

    /**
     * Writes pObject as the root element, under the tag pTag (a String) if given.
     */
    public void RootObject(Persistent pObject, Object pTag, Object pNamespace, Object pAttributes) throws CacheException {
        StartDocument();
        object(pObject, pTag != null ? pTag.toString() : shortName(pObject), namespace(), new ArrayList<CacheRootObject>());
    }

    /**
     * Writes pObject as an element inside the root element.
     */
    public void Object(Persistent pObject, Object pTag, Object pNamespace, Object pAttributes) throws CacheException {
        object(pObject, pTag != null ? pTag.toString() : shortName(pObject), "", new ArrayList<CacheRootObject>());
    }

    public void EndRootElement() {
        mOut.append("</").append(mRootElement).append('>');
    }

    public void EndDocument() {
    }

    public String GetXMLString(StatusCodeHolder pStatus) {
        return mOut.toString();
    }

    public void release() {
    }

    private String namespace() {
        return mDefaultNamespace == null ? "" : " xmlns=\"" + escape(mDefaultNamespace) + "\"";
    }

    private static String shortName(CacheRootObject pObject) {
        String name = pObject.getCacheClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private void object(CacheRootObject pObject, String pTag, String pAttributes, List<CacheRootObject> pPath)
            throws CacheException {
        mOut.append('<').append(pTag).append(pAttributes).append('>');
        properties(pObject, pPath);
        mOut.append("</").append(pTag).append('>');
    }

    private void properties(CacheRootObject pObject, List<CacheRootObject> pPath) throws CacheException {
        if (pPath.contains(pObject))
            return;
        pPath.add(pObject);
        for (Iterator<Property> it = pObject.getCacheClass().properties().iterator(); it.hasNext();) {
            Property prop = it.next();
            Object value = pObject.get(prop.getName());
            if (value == null)
                continue;
            mOut.append('<').append(prop.getName()).append('>');
            if (value instanceof List)
                for (Iterator items = ((List) value).iterator(); items.hasNext();)
                    item(prop, items.next(), "", pPath);
            else if (value instanceof Map)
                for (Iterator<Map.Entry> items = ((Map) value).entrySet().iterator(); items.hasNext();) {
                    Map.Entry item = items.next();
                    item(prop, item.getValue(), " key=\"" + escape(item.getKey().toString()) + "\"", pPath);
                }
            else if (value instanceof CacheRootObject)
                properties((CacheRootObject) value, pPath);
            else
                mOut.append(text(value));
            mOut.append("</").append(prop.getName()).append('>');
        }
        pPath.remove(pPath.size() - 1);
    }

    private void item(Property pProperty, Object pValue, String pAttributes, List<CacheRootObject> pPath) throws CacheException {
        if (pValue instanceof CacheRootObject)
            object((CacheRootObject) pValue, shortName((CacheRootObject) pValue), pAttributes, pPath);
        else
            mOut.append('<').append(pProperty.getName()).append("Item").append(pAttributes).append('>')
                .append(pValue == null ? "" : text(pValue)).append("</").append(pProperty.getName()).append("Item>");
    }

    private static String text(Object pValue) {
        return escape(pValue instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) pValue) : pValue.toString());
    }

    private static String escape(String pText) {
        return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
