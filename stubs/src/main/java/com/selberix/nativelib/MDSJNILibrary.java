/*
 * Stand-in for the in-process globals library mdsjni (the server's own library, which cannot be
 * had): the C functions of stubs/src/main/c/mdsjni.c hand every native call of com.selberix.mds.jni
 * to the static methods here. Globals live in memory, one tree per namespace, and their
 * subscripts follow the server's collation: canonical numbers first, in numeric order, then
 * strings. Each thread is a job of its own, with its namespace, transaction and locks. A list is
 * kept as a string: each element is preceded by one char that holds its length. A field of a stored
 * tuple that holds the collection delimiter is kept as a list of its parts.
 * The server routine Dictionary (callProcedure, callFunction) loads the class definition documents
 * of the gateway's XMLClassGenerator into the namespace's dictionary, compiles classes, and reads
 * the parameters of compiled classes; it reaches the stand-in server at the address that the
 * system property com.selberix.nativelib.server gives (HOST:PORT, default 127.0.0.1:1972), as the
 * job's user. A definition's Storage element is not kept: the dictionary has no storage. A query
 * (createQuery) is a regular expression that next matches against the values of the sub nodes of
 * the reference's node, in collation order, after the subscript it is given.
 */
package com.selberix.nativelib;

import com.selberix.cache.ClassDictionary;
import com.selberix.mds.MDSException;
import com.selberix.mds.MDSLockException;
import com.selberix.mds.MDSSessionException;
import com.selberix.mds.MDSUndefinedException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MDSJNILibrary {

    private static final Pattern CANONICAL = Pattern.compile("0|-?([1-9][0-9]*(\\.[0-9]*[1-9])?|\\.[0-9]*[1-9])");
    private static final Pattern NUMERIC_PREFIX = Pattern.compile("[+-]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)([eE][+-]?[0-9]+)?");

    /** Canonical numbers first, in numeric order, then strings in character order. */
    public static final Comparator<String> COLLATION = (a, b) -> {
        boolean na = CANONICAL.matcher(a).matches(), nb = CANONICAL.matcher(b).matches();
        if (na && nb)
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        if (na != nb)
            return na ? -1 : 1;
        return a.compareTo(b);
    };

    /** A node: its value (Long, Double or String; null when undefined) and its sub nodes. */
    private static class Node {
        Object mValue;
        TreeMap<String, Node> mKids = new TreeMap<>(COLLATION);
    }

    /** The state of a node reference. */
    private static class Ref {
        String mName;
        ArrayList<String> mSubscripts = new ArrayList<>();
        int[] mProjection;
        Character mFieldDelimiter;
        Character mCollectionDelimiter;
    }

    /** A job: the session of one thread. */
    private static class Job {
        String mNamespace = "USER";
        String mUser;
        String mPassword;
        boolean mStarted;
        // undo entries {root, path, old value, removed node}, and the journal size at each level's start
        ArrayList<Object[]> mJournal = new ArrayList<>();
        ArrayList<Integer> mLevels = new ArrayList<>();
        // lock releases held back until the transaction ends: {root, path, shared}
        ArrayList<Object[]> mDeferred = new ArrayList<>();
    }

    private static class Lock {
        Job mOwner;
        String mRoot;
        List<String> mPath;
        int mShared;
        int mExclusive;
    }

    private static final Map<String, Node> sGlobals = new HashMap<>();
    private static final Map<Long, Object> sHandles = new HashMap<>();
    private static final ArrayList<Lock> sLocks = new ArrayList<>();
    private static final ThreadLocal<Job> sJob = ThreadLocal.withInitial(Job::new);
    private static long sNextHandle = 1;
    private static String sTupleDelimiter = "\n";
    private static char sFieldDelimiter = '|';
    private static char sCollectionDelimiter = '~';

    // ---- the session

    public static int getCurrentMs() {
        return (int) (System.nanoTime() / 1000000);
    }

    public static void startImpl(String user, String password, String namespace) {
        Job job = sJob.get();
        job.mNamespace = namespace.toUpperCase();
        job.mUser = user;
        job.mPassword = password;
        job.mStarted = true;
    }

    public static void startImpl(String user, String password) {
        startImpl(user, password, "USER");
    }

    public static void endImpl() throws MDSException {
        Job job = started();
        if (!job.mLevels.isEmpty())
            rollback(1);
        releaseAllLocks();
        job.mStarted = false;
    }

    public static void setNamespaceImpl(String namespace) throws MDSException {
        started().mNamespace = namespace.toUpperCase();
    }

    public static synchronized void startTransaction() throws MDSException {
        Job job = started();
        job.mLevels.add(job.mJournal.size());
    }

    public static synchronized void commit() throws MDSException {
        Job job = started();
        if (job.mLevels.isEmpty())
            throw new MDSSessionException("No transaction to commit");
        job.mLevels.remove(job.mLevels.size() - 1);
        if (job.mLevels.isEmpty())
            endTransaction(job);
    }

    public static void rollback() throws MDSException {
        rollback(transactionLevel());
    }

    /** Undoes the changes made since the given level started; the transaction goes back to level - 1. */
    public static synchronized void rollback(int level) throws MDSException {
        Job job = started();
        if (level < 1 || level > job.mLevels.size())
            throw new MDSSessionException("No transaction at level " + level);
        int start = job.mLevels.get(level - 1);
        while (job.mJournal.size() > start) {
            Object[] e = job.mJournal.remove(job.mJournal.size() - 1);
            List<String> path = (List<String>) e[1];
            if (e[3] != null) {
                if (path.isEmpty())
                    sGlobals.put((String) e[0], (Node) e[3]);
                else
                    node((String) e[0], path.subList(0, path.size() - 1), true).mKids.put(path.get(path.size() - 1), (Node) e[3]);
            } else {
                node((String) e[0], path, true).mValue = e[2];
                prune((String) e[0], path);
            }
        }
        while (job.mLevels.size() >= level)
            job.mLevels.remove(job.mLevels.size() - 1);
        if (job.mLevels.isEmpty())
            endTransaction(job);
    }

    public static int transactionLevel() throws MDSException {
        return started().mLevels.size();
    }

    private static void endTransaction(Job job) {
        job.mJournal.clear();
        synchronized (sLocks) {
            for (Object[] d : job.mDeferred)
                release(job, (String) d[0], (List<String>) d[1], (Boolean) d[2]);
            job.mDeferred.clear();
        }
    }

    public static void callProcedure(String routine, String entry, String[] args) throws MDSException {
        callFunction(routine, entry, args);
    }

    /** Dictionary: load(file), compile(class), parameter(class, name) of a compiled class, else "". */
    public static String callFunction(String routine, String entry, String[] args) throws MDSException {
        Job job = started();
        if (!routine.equals("Dictionary"))
            throw new MDSSessionException("<NOROUTINE> " + entry + "^" + routine);
        try {
            Class.forName("com.selberix.jdbc.CacheDriver");
            String server = System.getProperty("com.selberix.nativelib.server", "127.0.0.1:1972");
            try (Connection con = DriverManager.getConnection("jdbc:Cache://" + server + "/" + job.mNamespace,
                    job.mUser, job.mPassword)) {
                ClassDictionary dictionary = new ClassDictionary(con);
                if (entry.equals("load")) {
                    load(dictionary, args[0]);
                } else if (entry.equals("compile")) {
                    dictionary.compile(args[0], new PrintStream(OutputStream.nullOutputStream()));
                } else if (entry.equals("parameter")) {
                    ClassDictionary.ClassDef def = dictionary.load(args[0]);
                    return def == null || def.compiled == null ? "" : def.parameters.getOrDefault(args[1], "");
                } else {
                    throw new MDSSessionException("<NOLINE> " + entry + "^" + routine);
                }
                return "";
            }
        } catch (MDSException e) {
            throw e;
        } catch (Exception e) {
            throw new MDSSessionException(entry + "^" + routine + ": " + e);
        }
    }

    private static void load(ClassDictionary dictionary, String file) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
        NodeList classes = doc.getElementsByTagName("Class");
        for (int i = 0; i < classes.getLength(); i++) {
            Element cls = (Element) classes.item(i);
            ClassDictionary.ClassDef def = new ClassDictionary.ClassDef(cls.getAttribute("name"));
            def.superName = cls.getAttribute("super");
            def.classType = def.superName.endsWith("SerialObject") ? "serial" : "persistent";
            for (Element e : children(cls, "Parameter"))
                def.parameters.put(e.getAttribute("name"), e.getAttribute("value"));
            for (Element e : children(cls, "Property")) {
                ClassDictionary.PropertyDef prop = new ClassDictionary.PropertyDef(e.getAttribute("name"));
                String type = e.getAttribute("type");
                if (type.startsWith("list ")) {
                    prop.collection = "list";
                    type = type.substring(5);
                }
                prop.type = type.startsWith("%") && !type.contains(".") ? "%Library." + type.substring(1) : type;
                def.properties.add(prop);
            }
            for (Element e : children(cls, "Index")) {
                ClassDictionary.IndexDef index = new ClassDictionary.IndexDef(e.getAttribute("name"));
                index.properties = e.getAttribute("properties");
                index.type = e.hasAttribute("type") ? e.getAttribute("type") : null;
                def.indices.add(index);
            }
            dictionary.save(def);
        }
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++)
            result.add((Element) nodes.item(i));
        return result;
    }

    private static Job started() throws MDSException {
        Job job = sJob.get();
        if (!job.mStarted)
            throw new MDSSessionException("The session is not started");
        return job;
    }

    // ---- node references

    public static void setDefaultTupleDelimiter(String delimiter) {
        sTupleDelimiter = delimiter;
    }

    public static void setDefaultFieldDelimiter(char delimiter) {
        sFieldDelimiter = delimiter;
    }

    public static void setDefaultCollectionDelimiter(char delimiter) {
        sCollectionDelimiter = delimiter;
    }

    public static synchronized long initImpl(String globalName) throws MDSException {
        Ref r = new Ref();
        if (globalName != null)
            setNameImpl(r, globalName);
        return handle(r);
    }

    /** Gives the reference newImpl the name and subscripts of the reference impl. */
    public static synchronized void cloneImpl(long newImpl, long impl) throws MDSException {
        Ref from = ref(impl), to = ref(newImpl);
        to.mName = from.mName;
        to.mSubscripts.addAll(from.mSubscripts);
        to.mProjection = from.mProjection;
        to.mFieldDelimiter = from.mFieldDelimiter;
        to.mCollectionDelimiter = from.mCollectionDelimiter;
    }

    public static synchronized void setNameImpl(long impl, String globalName) throws MDSException {
        setNameImpl(ref(impl), globalName);
    }

    private static void setNameImpl(Ref r, String globalName) throws MDSException {
        String name = globalName.startsWith("^") ? globalName.substring(1) : globalName;
        if (name.isEmpty())
            throw new MDSException("Invalid global name: " + globalName);
        r.mName = name;
    }

    /** Drops any handle: of a node reference, a value or a subscript and value. */
    public static synchronized void cleanupImpl(long impl) {
        sHandles.remove(impl);
    }

    public static synchronized long getImpl(long impl) throws MDSException {
        Node n = node(ref(impl), false);
        return handle(new Object[] { n == null ? null : n.mValue });
    }

    public static synchronized String getStringImpl(long impl) throws MDSException {
        return text(value(ref(impl)));
    }

    public static synchronized int getIntImpl(long impl) throws MDSException {
        return (int) number(value(ref(impl)));
    }

    public static synchronized double getDoubleImpl(long impl) throws MDSException {
        return number(value(ref(impl)));
    }

    public static synchronized byte[] getByteArrayImpl(long impl) throws MDSException {
        return text(value(ref(impl))).getBytes(StandardCharsets.ISO_8859_1);
    }

    public static synchronized void setStringImpl(long impl, String value) throws MDSException {
        store(ref(impl), value);
    }

    public static synchronized void setIntImpl(long impl, int value) throws MDSException {
        store(ref(impl), (long) value);
    }

    public static synchronized void setDoubleImpl(long impl, double value) throws MDSException {
        store(ref(impl), value);
    }

    public static synchronized void setByteArrayImpl(long impl, byte[] value) throws MDSException {
        store(ref(impl), new String(value, StandardCharsets.ISO_8859_1));
    }

    public static synchronized void addSubscriptImpl(long impl, String subscript) throws MDSException {
        ref(impl).mSubscripts.add(subscript);
    }

    public static void addSubscriptImpl(long impl, int subscript) throws MDSException {
        addSubscriptImpl(impl, Long.toString(subscript));
    }

    public static void addSubscriptImpl(long impl, double subscript) throws MDSException {
        addSubscriptImpl(impl, canonical(subscript));
    }

    /** index counts from 1; one past the end appends. */
    public static synchronized void setSubscriptImpl(long impl, int index, String subscript) throws MDSException {
        List<String> subscripts = ref(impl).mSubscripts;
        if (index == subscripts.size() + 1)
            subscripts.add(subscript);
        else
            subscripts.set(index - 1, subscript);
    }

    public static void setSubscriptImpl(long impl, int index, int subscript) throws MDSException {
        setSubscriptImpl(impl, index, Long.toString(subscript));
    }

    public static void setSubscriptImpl(long impl, int index, double subscript) throws MDSException {
        setSubscriptImpl(impl, index, canonical(subscript));
    }

    public static synchronized void setSubscriptCountImpl(long impl, int count) throws MDSException {
        List<String> subscripts = ref(impl).mSubscripts;
        subscripts.subList(count, subscripts.size()).clear();
    }

    public static synchronized String getStringSubscriptImpl(long impl, int index) throws MDSException {
        return ref(impl).mSubscripts.get(index - 1);
    }

    public static int getIntSubscriptImpl(long impl, int index) throws MDSException {
        return (int) number(getStringSubscriptImpl(impl, index));
    }

    public static double getDoubleSubscriptImpl(long impl, int index) throws MDSException {
        return number(getStringSubscriptImpl(impl, index));
    }

    public static int subscriptTypeImpl(long impl, int index) throws MDSException {
        return type(getStringSubscriptImpl(impl, index));
    }

    public static synchronized void killImpl(long impl) throws MDSException {
        Ref r = ref(impl);
        remove(root(r), path(r), true);
    }

    public static synchronized void killNodeImpl(long impl) throws MDSException {
        Ref r = ref(impl);
        remove(root(r), path(r), false);
    }

    public static int incrementImpl(long impl) throws MDSException {
        return incrementImpl(impl, 1);
    }

    public static synchronized int incrementImpl(long impl, int increment) throws MDSException {
        Ref r = ref(impl);
        Node n = node(r, false);
        double result = (n == null || n.mValue == null ? 0 : number(n.mValue)) + increment;
        store(r, result == Math.rint(result) ? (Object) (long) result : (Object) result);
        return (int) result;
    }

    /** 0 no value and no sub nodes, 1 a value only, 10 sub nodes only, 11 both. */
    public static synchronized int dataImpl(long impl) throws MDSException {
        Node n = node(ref(impl), false);
        if (n == null)
            return 0;
        return (n.mValue != null ? 1 : 0) + (n.mKids.isEmpty() ? 0 : 10);
    }

    public static String nextSubscriptImpl(long impl) throws MDSException {
        return sibling(ref(impl), true);
    }

    public static String previousSubscriptImpl(long impl) throws MDSException {
        return sibling(ref(impl), false);
    }

    public static long nextSubscriptAndValueImpl(long impl) throws MDSException {
        return subscriptAndValue(ref(impl), true);
    }

    public static long previousSubscriptAndValueImpl(long impl) throws MDSException {
        return subscriptAndValue(ref(impl), false);
    }

    private static synchronized long subscriptAndValue(Ref r, boolean forward) throws MDSException {
        String subscript = sibling(r, forward);
        Object value = null;
        if (!subscript.isEmpty()) {
            List<String> path = new ArrayList<>(r.mSubscripts);
            path.set(path.size() - 1, subscript);
            value = node(root(r), path, false).mValue;
        }
        return handle(new long[] { handle(new Object[] { subscript }), handle(new Object[] { value }) });
    }

    /** The subscript after (or before) the reference's last one on its level; "" when there is none. */
    private static synchronized String sibling(Ref r, boolean forward) throws MDSException {
        List<String> subscripts = r.mSubscripts;
        if (subscripts.isEmpty())
            throw new MDSException("No subscript to follow in " + display(r));
        Node parent = node(root(r), checked(r, subscripts.subList(0, subscripts.size() - 1)), false);
        if (parent == null || parent.mKids.isEmpty())
            return "";
        String last = subscripts.get(subscripts.size() - 1);
        String key;
        if (last.isEmpty())
            key = forward ? parent.mKids.firstKey() : parent.mKids.lastKey();
        else
            key = forward ? parent.mKids.higherKey(last) : parent.mKids.lowerKey(last);
        return key == null ? "" : key;
    }

    // ---- lists, projections and import

    public static synchronized long setNextSubNodeAsListImpl(long impl, String value, char delimiter) throws MDSException {
        return nextSubNode(ref(impl), split(value, delimiter));
    }

    public static synchronized long setNextSubNodeAsListImpl(long impl, String value) throws MDSException {
        Ref r = ref(impl);
        return nextSubNode(r, split(value, fieldDelimiter(r)));
    }

    public static synchronized long setNextSubNodeAsListImpl(long impl, String[] values) throws MDSException {
        return nextSubNode(ref(impl), values);
    }

    public static long setNextSubNodeAsListImpl(long impl, Object value) throws MDSException {
        if (value instanceof String)
            return setNextSubNodeAsListImpl(impl, (String) value);
        if (value instanceof String[])
            return setNextSubNodeAsListImpl(impl, (String[]) value);
        return setNextSubNodeAsListImpl(impl, new String[] { String.valueOf(value) });
    }

    public static synchronized String getDelimitedStringFromListImpl(long impl, char delimiter) throws MDSException {
        return String.join(String.valueOf(delimiter), list(value(ref(impl))));
    }

    public static synchronized String getDelimitedStringFromListImpl(long impl) throws MDSException {
        return getDelimitedStringFromListImpl(impl, fieldDelimiter(ref(impl)));
    }

    public static synchronized void setAsListImpl(long impl, String value, char delimiter) throws MDSException {
        setAsListImpl(impl, split(value, delimiter));
    }

    public static synchronized void setAsListImpl(long impl, String value) throws MDSException {
        setAsListImpl(impl, split(value, fieldDelimiter(ref(impl))));
    }

    public static synchronized void setAsListImpl(long impl, String[] values) throws MDSException {
        Ref r = ref(impl);
        store(r, encode(project(r, values)));
    }

    public static synchronized String[] getArrayFromListImpl(long impl) throws MDSException {
        return list(value(ref(impl)));
    }

    /** Field positions counting from 0: the lists built from fields keep these, in this order. */
    public static synchronized void setProjectionImpl(long impl, int[] fields) throws MDSException {
        ref(impl).mProjection = fields;
    }

    public static synchronized void setFieldDelimiterImpl(long impl, char delimiter) throws MDSException {
        ref(impl).mFieldDelimiter = delimiter;
    }

    public static synchronized void setCollectionDelimiterImpl(long impl, char delimiter) throws MDSException {
        ref(impl).mCollectionDelimiter = delimiter;
    }

    /** Stores each tuple of the file in the next sub node; the options are not used. */
    public static long importFileImpl(long impl, String fileName, String options) throws MDSException {
        return importFileImpl(impl, fileName);
    }

    public static synchronized long importFileImpl(long impl, String fileName) throws MDSException {
        Ref r = ref(impl);
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new MDSException("Cannot read " + fileName + ": " + e);
        }
        long count = 0;
        for (String tuple : text.split(Pattern.quote(sTupleDelimiter))) {
            if (!tuple.isEmpty()) {
                nextSubNode(r, split(tuple, fieldDelimiter(r)));
                count++;
            }
        }
        return count;
    }

    /** Stores the fields as a list in the sub node that follows the node's count, and counts it; a
     *  field that holds the collection delimiter is a list of its parts. */
    private static long nextSubNode(Ref r, String[] fields) throws MDSException {
        Node n = node(r, false);
        long next = (n == null || n.mValue == null ? 0 : (long) number(n.mValue)) + 1;
        store(r, next);
        List<String> path = path(r);
        path.add(Long.toString(next));
        String[] projected = project(r, fields).clone();
        char delimiter = r.mCollectionDelimiter != null ? r.mCollectionDelimiter : sCollectionDelimiter;
        for (int i = 0; i < projected.length; i++)
            if (projected[i].indexOf(delimiter) >= 0)
                projected[i] = encode(split(projected[i], delimiter));
        store(root(r), path, encode(projected));
        return next;
    }

    private static String[] project(Ref r, String[] fields) {
        if (r.mProjection == null)
            return fields;
        String[] projected = new String[r.mProjection.length];
        for (int i = 0; i < projected.length; i++)
            projected[i] = r.mProjection[i] < fields.length ? fields[r.mProjection[i]] : "";
        return projected;
    }

    private static char fieldDelimiter(Ref r) {
        return r.mFieldDelimiter != null ? r.mFieldDelimiter : sFieldDelimiter;
    }

    private static String[] split(String value, char delimiter) {
        return value.split(Pattern.quote(String.valueOf(delimiter)), -1);
    }

    private static String encode(String[] elements) {
        StringBuilder b = new StringBuilder();
        for (String e : elements)
            b.append((char) e.length()).append(e);
        return b.toString();
    }

    private static String[] list(Object value) throws MDSException {
        String s = text(value);
        ArrayList<String> elements = new ArrayList<>();
        for (int i = 0; i < s.length(); i += s.charAt(i) + 1) {
            if (i + 1 + s.charAt(i) > s.length())
                throw new MDSException("Not a list: " + s);
            elements.add(s.substring(i + 1, i + 1 + s.charAt(i)));
        }
        return elements.toArray(new String[0]);
    }

    // ---- queries: the sub nodes of a reference's node whose value, as text, matches a regular
    // expression

    private static class Query {
        Ref mRef;
        Pattern mPattern;
    }

    public static synchronized long createQueryImpl(long impl) throws MDSException {
        Query q = new Query();
        q.mRef = ref(impl);
        return handle(q);
    }

    public static synchronized void prepareImpl(long impl, String query) throws MDSException {
        ((Query) handleObject(impl)).mPattern = Pattern.compile(query);
    }

    /** The first matching subscript after the given one (from the first when null), or null. */
    public static synchronized Object nextImpl(long impl, Object after) throws MDSException {
        Query q = (Query) handleObject(impl);
        Node n = node(q.mRef, false);
        if (n == null)
            return null;
        for (Map.Entry<String, Node> e : (after == null ? n.mKids : n.mKids.tailMap(after.toString(), false)).entrySet())
            if (e.getValue().mValue != null && q.mPattern.matcher(text(e.getValue().mValue)).matches())
                return e.getKey();
        return null;
    }

    // ---- values and subscripts handed out as handles

    public static synchronized long getSubscriptImpl(long impl) throws MDSException {
        return ((long[]) handleObject(impl))[0];
    }

    public static synchronized long getValueImpl(long impl) throws MDSException {
        return ((long[]) handleObject(impl))[1];
    }

    public static synchronized int valueType(long impl) throws MDSException {
        return type(((Object[]) handleObject(impl))[0]);
    }

    public static synchronized String valueString(long impl) throws MDSException {
        return text(heldValue(impl));
    }

    public static synchronized int valueInt(long impl) throws MDSException {
        return (int) number(heldValue(impl));
    }

    public static synchronized double valueDouble(long impl) throws MDSException {
        return number(heldValue(impl));
    }

    private static Object heldValue(long impl) throws MDSException {
        Object value = ((Object[]) handleObject(impl))[0];
        if (value == null)
            throw new MDSUndefinedException("<UNDEFINED> value");
        return value;
    }

    // ---- locks

    /** flags: 1 incremental, 2 shared; timeout in seconds. A lock that is not incremental first
     *  releases all the job's locks. */
    public static void acquireLockImpl(long impl, int flags, int timeout) throws MDSException {
        Job job = started();
        Ref r = ref(impl);
        String root = root(r);
        List<String> path = path(r);
        boolean shared = (flags & 2) != 0;
        synchronized (sLocks) {
            if ((flags & 1) == 0)
                releaseAll(job);
            long deadline = System.currentTimeMillis() + timeout * 1000L;
            while (conflicts(job, root, path, shared)) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0)
                    throw new MDSLockException("Lock timeout on " + display(r));
                try {
                    sLocks.wait(left);
                } catch (InterruptedException e) {
                    throw new MDSLockException("Interrupted while locking " + display(r));
                }
            }
            Lock l = find(job, root, path);
            if (l == null) {
                l = new Lock();
                l.mOwner = job;
                l.mRoot = root;
                l.mPath = path;
                sLocks.add(l);
            }
            if (shared)
                l.mShared++;
            else
                l.mExclusive++;
        }
    }

    /** flags: 2 shared, 4 immediate; without 4 a release inside a transaction waits for its end. */
    public static void releaseLockImpl(long impl, int flags) throws MDSException {
        Job job = started();
        Ref r = ref(impl);
        boolean shared = (flags & 2) != 0;
        synchronized (sLocks) {
            if ((flags & 4) == 0 && !job.mLevels.isEmpty())
                job.mDeferred.add(new Object[] { root(r), path(r), shared });
            else
                release(job, root(r), path(r), shared);
        }
    }

    public static void releaseAllLocks() throws MDSException {
        Job job = started();
        synchronized (sLocks) {
            releaseAll(job);
            job.mDeferred.clear();
        }
    }

    private static boolean conflicts(Job job, String root, List<String> path, boolean shared) {
        for (Lock l : sLocks) {
            if (l.mOwner != job && l.mRoot.equals(root) && (prefix(l.mPath, path) || prefix(path, l.mPath))
                    && (l.mExclusive > 0 || !shared))
                return true;
        }
        return false;
    }

    private static boolean prefix(List<String> a, List<String> b) {
        return a.size() <= b.size() && b.subList(0, a.size()).equals(a);
    }

    private static Lock find(Job job, String root, List<String> path) {
        for (Lock l : sLocks) {
            if (l.mOwner == job && l.mRoot.equals(root) && l.mPath.equals(path))
                return l;
        }
        return null;
    }

    private static void release(Job job, String root, List<String> path, boolean shared) {
        Lock l = find(job, root, path);
        if (l == null)
            return;
        if (shared && l.mShared > 0)
            l.mShared--;
        else if (!shared && l.mExclusive > 0)
            l.mExclusive--;
        if (l.mShared == 0 && l.mExclusive == 0)
            sLocks.remove(l);
        sLocks.notifyAll();
    }

    private static void releaseAll(Job job) {
        sLocks.removeIf(l -> l.mOwner == job);
        sLocks.notifyAll();
    }

    // ---- the trees

    private static long handle(Object o) {
        long h = sNextHandle++;
        sHandles.put(h, o);
        return h;
    }

    private static synchronized Object handleObject(long impl) throws MDSException {
        Object o = sHandles.get(impl);
        if (o == null)
            throw new MDSException("Invalid handle: " + impl);
        return o;
    }

    private static synchronized Ref ref(long impl) throws MDSException {
        Object o = handleObject(impl);
        if (!(o instanceof Ref))
            throw new MDSException("Not a node reference: " + impl);
        return (Ref) o;
    }

    private static String root(Ref r) throws MDSException {
        if (r.mName == null)
            throw new MDSException("The node reference has no global name");
        return started().mNamespace + "^" + r.mName;
    }

    /** The reference's subscripts, none of which may be empty. */
    private static List<String> path(Ref r) throws MDSException {
        return checked(r, new ArrayList<>(r.mSubscripts));
    }

    private static List<String> checked(Ref r, List<String> path) throws MDSException {
        if (path.contains(""))
            throw new MDSException("Empty subscript in " + display(r));
        return path;
    }

    private static Node node(Ref r, boolean create) throws MDSException {
        return node(root(r), path(r), create);
    }

    private static Node node(String root, List<String> path, boolean create) {
        Node n = sGlobals.get(root);
        if (n == null && create)
            sGlobals.put(root, n = new Node());
        for (Iterator<String> i = path.iterator(); n != null && i.hasNext(); ) {
            String s = i.next();
            Node kid = n.mKids.get(s);
            if (kid == null && create)
                n.mKids.put(s, kid = new Node());
            n = kid;
        }
        return n;
    }

    private static Object value(Ref r) throws MDSException {
        Node n = node(r, false);
        if (n == null || n.mValue == null)
            throw new MDSUndefinedException("<UNDEFINED> " + display(r));
        return n.mValue;
    }

    private static void store(Ref r, Object value) throws MDSException {
        store(root(r), path(r), value);
    }

    private static void store(String root, List<String> path, Object value) {
        Node n = node(root, path, true);
        Job job = sJob.get();
        if (!job.mLevels.isEmpty())
            job.mJournal.add(new Object[] { root, path, n.mValue, null });
        n.mValue = value;
    }

    private static void remove(String root, List<String> path, boolean tree) {
        Node n = node(root, path, false);
        if (n == null)
            return;
        Job job = sJob.get();
        if (!job.mLevels.isEmpty())
            job.mJournal.add(new Object[] { root, path, n.mValue, tree ? n : null });
        if (!tree)
            n.mValue = null;
        else if (path.isEmpty())
            sGlobals.remove(root);
        else
            node(root, path.subList(0, path.size() - 1), false).mKids.remove(path.get(path.size() - 1));
        prune(root, path);
    }

    /** Removes the nodes on the path that hold neither a value nor sub nodes. */
    private static void prune(String root, List<String> path) {
        for (int i = path.size(); i >= 0; i--) {
            Node n = node(root, path.subList(0, i), false);
            if (n != null && (n.mValue != null || !n.mKids.isEmpty()))
                return;
            if (n != null) {
                if (i == 0)
                    sGlobals.remove(root);
                else
                    node(root, path.subList(0, i - 1), false).mKids.remove(path.get(i - 1));
            }
        }
    }

    private static String display(Ref r) {
        StringBuilder b = new StringBuilder("^").append(r.mName);
        for (int i = 0; i < r.mSubscripts.size(); i++) {
            String s = r.mSubscripts.get(i);
            b.append(i == 0 ? "(" : ",");
            b.append(CANONICAL.matcher(s).matches() ? s : "\"" + s + "\"");
        }
        return r.mSubscripts.isEmpty() ? b.toString() : b.append(")").toString();
    }

    // ---- numbers

    /** 0 undefined, 1 string, 2 integer, 3 double; a subscript is a number when it is canonical. */
    private static int type(Object value) {
        if (value == null)
            return 0;
        if (value instanceof Long)
            return 2;
        if (value instanceof Double)
            return 3;
        String s = (String) value;
        if (!CANONICAL.matcher(s).matches())
            return 1;
        return s.contains(".") ? 3 : 2;
    }

    private static String text(Object value) {
        return value instanceof Double ? canonical((Double) value) : value.toString();
    }

    /** A string's number is that of its longest numeric prefix, 0 when it has none. */
    private static double number(Object value) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        Matcher m = NUMERIC_PREFIX.matcher((String) value);
        return m.lookingAt() ? Double.parseDouble(m.group()) : 0;
    }

    private static String canonical(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15)
            return Long.toString((long) d);
        String s = BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
        if (s.startsWith("0."))
            return s.substring(1);
        return s.startsWith("-0.") ? "-" + s.substring(2) : s;
    }
}
