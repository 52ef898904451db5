/*
 * Converts POJOs to and from XML using the server's XML Writer and Reader on the manager's full
 * database. Outgoing POJOs are first turned into server objects by getRunnableObject. On a light
 * connection this saves the POJO and opens it on the full database, and that copy is released
 * after writing. A multi-object document is built in order: startXMLDocument returns the Writer,
 * addToXMLDocument appends one object per call, and closeXMLDocument ends the document, returns
 * the text and releases the Writer.
 */
package com.selberix.pojo.runtime;

import com.selberix.classes.CacheRootObject;
import com.selberix.classes.ObjectHandle;
import com.selberix.classes.Persistent;
import com.selberix.classes.XML.Reader;
import com.selberix.classes.XML.Writer;
import com.selberix.objects.Database;
import com.selberix.objects.Id;
import com.selberix.objects.ObjectHandleHolder;
import com.selberix.objects.StatusCodeHolder;
import com.selberix.objects.reflect.CacheClass;
import com.selberix.pojo.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CachePOJOUtilities implements Utilities {

    private CacheObjectManager mManager;

    public CachePOJOUtilities(CacheObjectManager manager) {
        mManager = manager;
    }

    public String serializeToXML(Object pojo) throws Exception {
        return serializeToXML(pojo, null, null);
    }

    /**
     * The output has no XML declaration; nsmap, when given, becomes the default namespace, and
     * rootTag names the root element.
     */
    public String serializeToXML(Object pojo, String rootTag, String nsmap) throws Exception {
        Persistent obj = getRunnableObject(pojo);
        Writer oWriter = new Writer(getFullDatabase());
        if (nsmap != null) oWriter.setDefaultNamespace(nsmap);
        oWriter.setNoXMLDeclaration(Boolean.TRUE);
        oWriter.OutputToString();
        oWriter.RootObject(obj, rootTag, null, null);
        String s = oWriter.GetXMLString(new StatusCodeHolder(null));

        // Only the copy opened on the full database is released; on a full connection the proxy
        // stays with the manager.
        if (amIUseLightConnection()) {
            obj.release();
        }
        oWriter.release();
        return s;
    }

    public Object startXMLDocument(String rootElement, String nsmap, String encoding) throws Exception {
        Writer oWriter = new Writer(getFullDatabase());
        if (encoding != null) oWriter.setCharset(encoding);
        if (nsmap != null) oWriter.setDefaultNamespace(nsmap);
        oWriter.OutputToString();
        oWriter.StartDocument();
        oWriter.RootElement(rootElement,null);
        return oWriter;
    }

    /**
     * doc must be the Writer from startXMLDocument; anything else is refused before any work is
     * done.
     */
    public void addToXMLDocument(Object doc, Object pojo) throws Exception {
        if (!(doc instanceof Writer)) {
            throw new IllegalArgumentException("XML Document was not created by this ObjectManager.  It must be cxreated by startXMLDocument method.");
        }
        Writer oWriter = (Writer) doc;
        Persistent obj = getRunnableObject(pojo);
        oWriter.Object(obj, null, null, null);
        if (amIUseLightConnection()) {
            obj.release();
        }
    }

    public String closeXMLDocument(Object doc) throws Exception {
        if (!(doc instanceof Writer)) {
            throw new IllegalArgumentException("XML Document was not created by this ObjectManager.  It must be cxreated by startXMLDocument method.");
        }
        Writer oWriter = (Writer) doc;
        oWriter.EndRootElement();
        oWriter.EndDocument();
        String s = oWriter.GetXMLString(new StatusCodeHolder(null));
        oWriter.release();
        return s;
    }


    /**
     * Reads every object in xml: none gives null, one gives that object, and two or more give a
     * List in document order. Handle classes get the server objects, and other classes get
     * detached copies.
     */
    public Object readFromXML(Class pojoClass, String xml) throws Exception {
        CacheClass clz = findImplementation(pojoClass);

        Reader oReader = new Reader(getFullDatabase());
        String fullClassName = clz.getName();
        String className;
        {
            // The element name to correlate is the class name after its last dot; for example
            // "Sample.Person" gives "Person".
            int i = fullClassName.lastIndexOf('.');
            if (i < 0) className = fullClassName;
            else className = fullClassName.substring(i + 1);
        }
        oReader.OpenString(xml, null);
        oReader.Correlate(className, fullClassName);

        Object ret = null;
        ObjectHandleHolder holder = new ObjectHandleHolder(null);
        for (int count = 0; (oReader.Next(holder, new StatusCodeHolder(null))).intValue() > 0; count++) {
            // a second object turns the result into a list
            if (count == 1) {
                List list = new ArrayList();
                list.add(ret);
                ret = list;
            }
            CacheRootObject roh= (CacheRootObject) holder.value;
            Object pojo = null;
            if (ObjectHandle.class.isAssignableFrom(pojoClass)) {
                pojo = roh;
            } else {
                pojo = roh.detach(mManager.allowProxy());
            }
            if (count > 0) {
                List list = (List) ret;
                list.add(pojo);
            } else {
                ret = pojo;
            }
        }
        oReader.release();
        return ret;
    }

    /**
     * On a light connection the POJO is saved deeply and reopened by id through the full
     * database's class, so the writer sees the stored state. Otherwise it is attached deeply to
     * its proxy without being saved.
     */
    private Persistent getRunnableObject(Object pojo) throws Exception {
        CacheClass srcClz = findImplementation(pojo.getClass());
        CacheClass clz = getFullDatabase().getCacheClass(srcClz.getName());
        Persistent obj = null;
        if (amIUseLightConnection()) {
            Serializable id = mManager.save(pojo, true); // saved!!
            obj = (Persistent) clz.openObject(new Id(id.toString()));
        } else {
            obj = attachInternal(pojo, true);
        }
        return obj;
    }

    private Database getFullDatabase() throws Exception {
        return mManager.getFullDatabase();
    }

    private Persistent attachInternal(Object pojo, boolean deep) throws Exception {
        return mManager.attachInternal(pojo, deep);
    }

    private CacheClass findImplementation(Class clz) throws Exception {
        return mManager.findImplementation(clz);
    }

    private boolean amIUseLightConnection() {
        return mManager.amIUseLightConnection();
    }

}
