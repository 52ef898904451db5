/*
 * Stand-in for the client library's XMLClassGenerator (the library cannot be had): builds class
 * definition documents and saves them to files for the server to load. The document is
 * <Export><Class name super><Parameter name value/><Property name type/><Index name properties
 * type/><Storage dataLocation indexLocation properties/></Class></Export>; the stand-in of mdsjni
 * loads it into the namespace's dictionary.
 */
package com.selberix.gateway;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLClassGenerator {

    private Document mDocument;

    public XMLClassGenerator() throws ParserConfigurationException {
        mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        mDocument.appendChild(mDocument.createElement("Export"));
    }

    /** A new class in the document; the other methods take what it returns. */
    public Object createClass(String name, String superName) {
        Element cls = element(mDocument.getDocumentElement(), "Class", "name", name);
        cls.setAttribute("super", superName);
        return cls;
    }

    public void createParameter(Object cls, String name, String value) {
        element(cls, "Parameter", "name", name).setAttribute("value", value);
    }

    public void createProperty(Object cls, String name, String type) {
        element(cls, "Property", "name", name).setAttribute("type", type);
    }

    public void createIndex(Object cls, String name, String properties) {
        element(cls, "Index", "name", name).setAttribute("properties", properties);
    }

    public void createIndex(Object cls, String name, String properties, String type) {
        Element index = element(cls, "Index", "name", name);
        index.setAttribute("properties", properties);
        index.setAttribute("type", type);
    }

    public void createStorage(Object cls, String dataLocation, String indexLocation, String[] properties) {
        Element storage = element(cls, "Storage", "dataLocation", dataLocation);
        storage.setAttribute("indexLocation", indexLocation);
        storage.setAttribute("properties", String.join(",", properties));
    }

    /** Saves the document that holds cls to a new file named after name. */
    public File saveAsFile(Object cls, String name) throws Exception {
        File file = File.createTempFile(name + ".", ".xml");
        file.deleteOnExit();
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(((Element) cls).getOwnerDocument()), new StreamResult(file));
        return file;
    }

    private Element element(Object parent, String tag, String attribute, String value) {
        Element e = mDocument.createElement(tag);
        e.setAttribute(attribute, value);
        ((Element) parent).appendChild(e);
        return e;
    }
}
