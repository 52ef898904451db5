/*
 * Runs the object manager against StandInServer's STORE namespace. defineClasses() first runs the
 * schema builder over the compiled store classes. Each test then makes its own ObjectManager
 * through ApplicationContext and closes it at the end. The tests store, find, change and remove
 * Author and Book objects, and check transactions, key strings, lazy proxies, extents and XML.
 * Some tests compile a small class from source at run time, define it with the schema builder and
 * hand its URLClassLoader to the manager's settings.
 */
package com.selberix.pojo;

import static org.junit.Assert.*;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selberix.StandInServer;
import com.selberix.cache.DetachedObjectsManager;
import com.selberix.classes.Persistent;
import com.selberix.objects.CacheDatabase;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.selberix.objects.Id;
import com.selberix.pojo.runtime.ObjectFactory;
import com.selberix.pojo.tools.objects.SchemaBuilderTest;
import com.selberix.pojo.tools.objects.Sources;

import store.Author;
import store.Book;

/**
 * The runtime against the stand-in server, on the classes of package store that the schema
 * builder defines in namespace STORE.
 */
public class ObjectManagerTest {

    /**
     * URL of namespace STORE, set once in defineClasses() and used by every test.
     */
    private static String sUrl;

    @BeforeClass
    public static void defineClasses() throws Exception {
        // The location Author was loaded from becomes the schema builder's classpath, so the
        // classes are defined from their compiled form. The settings are newline-separated
        // key=value lines.
        File classes = new File(Author.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        SchemaBuilderTest.runMain("STORE", "com.selberix.schemabuilder.classpath=" + classes
            + "\ncom.selberix.schemabuilder.classes=store\ncom.selberix.schemabuilder.metadata=annotations\n");
        sUrl = StandInServer.url("STORE");
    }

    private static Author author(String pName) {
        Author author = new Author();
        author.setName(pName);
        author.setBorn(1929);
        return author;
    }

    /**
     * The publisher is always "Parnassus", so a book's primary key is (Parnassus, number), which
     * the key tests rely on.
     */
    private static Book book(String pTitle, int pNumber, Author pAuthor) {
        Book book = new Book();
        book.title = pTitle;
        book.publisher = "Parnassus";
        book.number = pNumber;
        book.author = pAuthor;
        book.tags.add("fantasy");
        return book;
    }

    @Test
    public void contextMakesManagersEachWay() throws Exception {
        Connection con = DriverManager.getConnection(sUrl, "_SYSTEM", "SYS");
        ObjectManager first = ApplicationContext.createObjectManager(sUrl, "_SYSTEM", "SYS");
        Serializable stored = first.insert(author("Stored"), false);
        first.close();
        // Four ways to get a manager: on the caller's connection, on it with "full", by URL, and
        // by URL with "light". Each one must read the author stored through a separate manager
        // before it is closed.
        ObjectManager[] managers = {
            ApplicationContext.createObjectManager(con),
            ApplicationContext.createObjectManager(con, "full"),
            ApplicationContext.createObjectManager(sUrl, "_SYSTEM", "SYS"),
            ApplicationContext.createObjectManager(sUrl, "_SYSTEM", "SYS", "light") };
        for (int i = 0; i < managers.length; i++) {
            assertEquals("Stored", ((Author) managers[i].openById(Author.class, stored)).getName());
            managers[i].close();
            assertFalse(managers[i].isOpen());
        }
        assertFalse("the caller's connection stays open", con.isClosed());

        ApplicationContext context = new ApplicationContext();
        context.setConnectionOptions(sUrl, "_SYSTEM", "SYS");
        ObjectManager om = context.createObjectManager();
        Serializable id = om.insert(author("Options"), false);
        context.close();

        Properties props = new Properties();
        props.setProperty("url", sUrl);
        props.setProperty("user", "_SYSTEM");
        props.setProperty("password", "SYS");
        // The properties replace the connection options after close(), and a fresh manager still
        // reads the author stored through the first context's manager.
        context.setProperties(props);
        assertEquals("Options", ((Author) context.createObjectManager().openById(Author.class, id)).getName());
        context.close();

        context.setConnectionOptions(sUrl, "_SYSTEM", "SYS");
        for (int i = 0; i < 3; i++)
            context.createObjectManager().close();
        // mPool is read directly because the test shares the context's package. Three
        // create-and-close rounds leave one entry.
        assertEquals("the pool keeps no closed managers", 1, context.mPool.size());
        context.close();

        // A JDBC DataSource built by hand on StandInServer's port and namespace STORE stands in
        // for the URL options.
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:tcp://127.0.0.1:" + StandInServer.port() + "/STORE");
        ds.setUser("_SYSTEM");
        ds.setPassword("SYS");
        context.setDataSource(ds);
        assertEquals("Options", ((Author) context.createObjectManager().openById(Author.class, id)).getName());
        context.close();
    }

    @Test
    public void storeFindChangeAndRemove() throws Exception {
        ObjectManager om = ApplicationContext.createObjectManager(sUrl, "_SYSTEM", "SYS");
        Author author = author("Le Guin");
        Book book = book("Earthsea", 1, author);
        // The book is inserted with true while its author is still new. The ids that come back
        // match those held by book.id() and author.rowId(), so the manager writes them into both
        // objects.
        Serializable id = om.insert(book, true);
        assertEquals(id.toString(), String.valueOf(book.id()));
        assertEquals(om.getId(author).toString(), String.valueOf(author.rowId()));

        Book found = (Book) om.openById(Book.class, id);
        assertEquals("Le Guin", found.author.getName());
        assertEquals(Arrays.asList("fantasy"), found.tags);
        found.title = "A Wizard of Earthsea";
        found.author.setBorn(1930);
        // update with true also stores the author's changed year, as the read by key below shows.
        om.update(found, true);

        // A primary key can be given as an array of values in key order, publisher then number, or
        // as the string form the next assert shows. That string form parses back to the same
        // object.
        Book byKey = (Book) om.openByPrimaryKey(Book.class, new Object[] { "Parnassus", 1 });
        assertEquals("A Wizard of Earthsea", byKey.title);
        assertEquals(1930, byKey.author.getBorn());
        assertEquals("Store.Book:numberKey{publisher,number}[Parnassus,1]", om.getPrimaryKey(byKey).toString());
        assertEquals(id, om.getId(om.openByPrimaryKey(Book.class, om.getPrimaryKey(byKey).toString())));
        assertEquals(om.getId(author), om.getId(om.openByPrimaryKey(Author.class, "Le Guin")));
        Iterator it = om.openByQuery(Author.class, "Name = ? AND Born > ?", new Object[] { "Le Guin", 1900 });
        assertEquals(1930, ((Author) it.next()).getBorn());
        assertFalse(it.hasNext());
        it = om.openByQuery("SELECT ID FROM Store.Book WHERE number = ?", new Object[] { 1 });
        assertEquals(id, om.getId(it.next()));

        Book second = book("Tehanu", 2, found.author);
        om.save(second, false);
        om.removeFromDatabase(byKey);
        // A two-part key given as one string joins its values with a comma.
        om.removeFromDatabaseByPrimaryKey(Book.class, "Parnassus,2");
        assertFalse(om.openByQuery(Book.class, "publisher = ?", new Object[] { "Parnassus" }).hasNext());
        om.removeFromDatabase(Author.class, om.getId(author));
        assertFalse(om.openByQuery(Author.class, "Name = ?", new Object[] { "Le Guin" }).hasNext());
        om.close();
    }

    @Test
    public void refreshDetachAndPurge() throws Exception {
        ObjectManager om = ApplicationContext.createObjectManager(sUrl, "_SYSTEM", "SYS");
        Author author = author("Refreshed");
        om.save(author, false);
        author.setName("Changed");
        om.attach(author);
        om.flush();
        // After refresh the object holds "Refreshed" again, the value stored by save(), not the
        // "Changed" set in memory.
        om.refresh(author);
        assertEquals("Refreshed", author.getName());
        // detach() returns a different object that keeps the same id.
        Author copy = (Author) om.detach(author);
        assertNotSame(author, copy);
        assertEquals(om.getId(author), om.getId(copy));
        om.purgeFromMemory(author);
        om.purgeEverything();
        assertEquals("Refreshed", ((Author) om.openById(Author.class, om.getId(copy))).getName());
        om.close();
    }

    @Test
    public void anObjectThatCannotBeOpenedIsNotSavedAsANewOne() throws Exception {
        ObjectManager om = ApplicationContext.createObjectManager(sUrl, "_SYSTEM", "SYS");
        Author author = author("Gone");
        // The record is removed and the cache purged, so save() finds no stored object to update
        // and must throw rather than insert a new one.
        om.removeFromDatabase(Author.class, om.insert(author, false));
        om.purgeEverything();
        try {
            om.save(author, false);
            fail("saved as a new object");
        } catch (CacheException ex) {
        }
        om.close();
    }

    @Test
    public void registryFindsTheProxyOfAnObject() throws Exception {
        ObjectManager om = ApplicationContext.createObjectManager(sUrl, "_SYSTEM", "SYS");
        Author author = author("Registered");
        Serializable id = om.insert(author, false);
        om.close();
        Database db = CacheDatabase.getDatabase(sUrl, "_SYSTEM", "SYS");
        // The proxy is opened through CacheDatabase on the id's string form, apart from the closed
        // manager. The registry links it and the author both ways, and purge returns the proxy's
        // oid.
        Persistent proxy = (Persistent) db.getCacheClass("store.Author").openObject(new Id(id.toString()));
        DetachedObjectsManager registry = new DetachedObjectsManager();
        registry.register(proxy, author);
        assertSame(proxy, registry.findProxy(author));
        assertSame(author, registry.findPOJO(proxy));
        assertEquals(proxy.getOid(), registry.purge(author));
        db.close();
    }

    @Test
    public void transactionsDoNotNest() throws Exception {
        ObjectManager om = ApplicationContext.createObjectManager(sUrl, "_SYSTEM", "SYS");
        om.startTransaction();
        try {
            // A second startTransaction() inside an open one throws, and so does commit() with
            // none open.
            om.startTransaction();
            fail("nested");
        } catch (CacheException ex) {
        }
        om.insert(author("Rolled back"), false);
        om.rollback();
        assertFalse(om.isInTransaction());
        assertFalse(om.openByQuery(Author.class, "Name = ?", new Object[] { "Rolled back" }).hasNext());
        om.startTransaction();
        om.insert(author("Committed"), false);
        om.commit();
        assertTrue(om.openByQuery(Author.class, "Name = ?", new Object[] { "Committed" }).hasNext());
        try {
            om.commit();
            fail("no transaction");
        } catch (CacheException ex) {
        }
        om.close();
    }

    @Test
    public void keyStringsNameTheirClassAndValue() throws Exception {
        ObjectManager om = ApplicationContext.createObjectManager(sUrl, "_SYSTEM", "SYS");
        om.insert(book("Keys", 9, null), false);
        // The property list in braces is not checked against the key's properties: {x} still opens
        // the book. Refused: another class, a key without values, a bare value for a two-part key,
        // and a key name the class lacks.
        assertEquals("Keys", ((Book) om.openByPrimaryKey(Book.class, "Store.Book:numberKey{x}[Parnassus,9]")).title);
        String[] refused = { "Other.Book:numberKey{x}[Parnassus,9]", "Store.Book:numberKey{x}", "Parnassus", "Store.Book:noKey{x}[a]" };
        for (int i = 0; i < refused.length; i++) {
            try {
                om.openByPrimaryKey(Book.class, refused[i]);
                fail(refused[i]);
            } catch (CacheException ex) {
            }
        }
        om.close();
    }

    @Test
    public void lazyObjectsLoadOnFirstUse() throws Exception {
        ObjectManager om = ApplicationContext.createObjectManager(sUrl, "_SYSTEM", "SYS");
        Author author = author("Lazy");
        author.setMentor(author("Mentor"));
        Serializable id = om.insert(author, true);
        // With lazy fetch and an empty cache, openById returns a proxy whose fields stay null
        // until a getter runs. Its mentor comes back as a proxy too.
        om.settings().setFetchPolicy(ObjectManager.FETCH_POLICY_LAZY);
        om.purgeEverything();
        Author lazy = (Author) om.openById(Author.class, id);
        assertTrue(ObjectFactory.isProxy(lazy));
        java.lang.reflect.Field name = Author.class.getDeclaredField("name");
        name.setAccessible(true);
        assertNull(name.get(lazy));
        assertEquals("Lazy", lazy.getName());
        assertEquals("Lazy", name.get(lazy));
        Author mentor = lazy.getMentor();
        assertTrue(ObjectFactory.isProxy(mentor));
        assertNull(name.get(mentor));
        om.swizzle(lazy);
        assertEquals("swizzling loads the objects one level down", "Mentor", name.get(mentor));
        assertEquals(id, om.getId(lazy));
        om.purgeFromMemory(lazy);
        // After the purge the id still comes back, taken from the proxy's class.
        assertEquals("the id of a proxy's class", id.toString(), om.getId(lazy).toString());

        Book book = book("Swizzled", 3, lazy);
        om.insert(book, false);
        Book eager = (Book) om.openById(Book.class, om.getId(book));
        assertFalse("Book needs eager fetch", ObjectFactory.isProxy(eager));
        om.close();
    }

    @Test
    public void classLoaderSettingLoadsTheClasses() throws Exception {
        // The class is compiled at run time and is not on the test classpath. Only the class
        // loader set in the settings lets the manager create the found object as that same Class.
        File dir = Sources.compile("ext/Note.java", "package ext; public class Note { private String text;"
            + " public String getText() { return text; } public void setText(String t) { text = t; } }");
        SchemaBuilderTest.runMain("STORE", "com.selberix.schemabuilder.classpath=" + dir + "\ncom.selberix.schemabuilder.classes=ext\n");
        ClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() });
        Class note = loader.loadClass("ext.Note");
        ObjectManager om = ApplicationContext.createObjectManager(sUrl, "_SYSTEM", "SYS");
        om.settings().setClassLoader(loader);
        Object found = om.openById(note, om.insert(note.getConstructor().newInstance(), false));
        assertSame(note, found.getClass());
        om.close();
    }

    @Test
    public void idAccessorsHoldTheId() throws Exception {
        // The @ID annotation on getKey makes that accessor pair hold the id.
        File dir = Sources.compile("ids/Tag.java", "package ids; public class Tag { private long key;"
            + " @com.selberix.pojo.annotations.ID public long getKey() { return key; } public void setKey(long k) { key = k; } }");
        SchemaBuilderTest.runMain("STORE", "com.selberix.schemabuilder.classpath=" + dir
            + "\ncom.selberix.schemabuilder.classes=ids\ncom.selberix.schemabuilder.metadata=annotations\n");
        Class tag = new URLClassLoader(new URL[] { dir.toURI().toURL() }).loadClass("ids.Tag");
        ObjectManager om = ApplicationContext.createObjectManager(sUrl, "_SYSTEM", "SYS");
        om.settings().setClassLoader(tag.getClassLoader());
        Object t = tag.getConstructor().newInstance();
        Serializable id = om.insert(t, false);
        assertEquals("the setter takes the id", id.toString(), tag.getMethod("getKey").invoke(t).toString());
        om.purgeEverything();
        assertEquals("the getter gives it", id.toString(), String.valueOf(om.getId(t)));
        om.close();
    }

    @Test
    public void aLazyObjectLoadsOnceForEveryThread() throws Exception {
        // Each setter of Slow sets sCopying and sleeps 300 ms, so a load that copies name and note
        // into a proxy is still going on while the flag is true.
        File dir = Sources.compile("lazy/Slow.java", "package lazy; public class Slow { public static volatile boolean sCopying;"
            + " private long rowId; private String name; private String note;"
            + " public String getName() { return name; } public void setName(String n) { name = n; pause(); }"
            + " public String getNote() { return note; } public void setNote(String n) { note = n; pause(); }"
            + " private static void pause() { sCopying = true; try { Thread.sleep(300); } catch (InterruptedException e) { } } }");
        SchemaBuilderTest.runMain("STORE", "com.selberix.schemabuilder.classpath=" + dir + "\ncom.selberix.schemabuilder.classes=lazy\n");
        final Class slow = new URLClassLoader(new URL[] { dir.toURI().toURL() }).loadClass("lazy.Slow");
        ObjectManager om = ApplicationContext.createObjectManager(sUrl, "_SYSTEM", "SYS");
        om.settings().setClassLoader(slow.getClassLoader());
        Object obj = slow.getConstructor().newInstance();
        slow.getMethod("setName", String.class).invoke(obj, "first");
        slow.getMethod("setNote", String.class).invoke(obj, "second");
        Serializable id = om.insert(obj, false);
        om.settings().setFetchPolicy(ObjectManager.FETCH_POLICY_LAZY);
        om.purgeEverything();
        final Object lazy = om.openById(slow, id);
        // The two setter calls above already set the flag, so it is cleared before the loading
        // thread starts.
        slow.getField("sCopying").setBoolean(null, false);
        Thread loading = new Thread() {
            public void run() {
                try {
                    slow.getMethod("getName").invoke(lazy);
                } catch (Exception e) {
                }
            }
        };
        loading.start();
        // Waits until the other thread's load is in progress. Both getters must then return full
        // values while that load runs.
        while (!slow.getField("sCopying").getBoolean(null))
            Thread.sleep(1);
        assertEquals("first", slow.getMethod("getName").invoke(lazy));
        assertEquals("second", slow.getMethod("getNote").invoke(lazy));
        loading.join();
        om.close();
    }

    @Test
    public void extentsArePopulatedIndexedAndKilled() throws Exception {
        ObjectManager om = ApplicationContext.createObjectManager(sUrl, "_SYSTEM", "SYS");
        ExtentManager em = om.extentManager();
        // populate returns the number of books it created, 4. The count that follows is at least 4
        // because earlier tests may leave books behind.
        assertEquals(4, em.populate(Book.class, 4));
        int books = 0;
        for (Iterator it = om.openByQuery(Book.class, null, null); it.hasNext(); books++)
            assertNotNull(((Book) it.next()).title);
        assertTrue(books >= 4);
        em.rebuildIndices(Book.class);
        try (Connection con = DriverManager.getConnection(sUrl, "_SYSTEM", "SYS")) {
            java.sql.PreparedStatement ps = con.prepareStatement("SELECT * FROM INFORMATION_SCHEMA.INDEXES WHERE INDEX_NAME = ?");
            // The index name joins the class name with an underscore and the key name: Store.Book
            // and numberKey give Store_Book_numberKey.
            ps.setString(1, "Store_Book_numberKey");
            assertTrue(ps.executeQuery().next());
        }
        em.killExtent(Book.class);
        assertFalse(om.openByQuery(Book.class, null, null).hasNext());
        om.close();
    }

    @Test
    public void xmlWritesAndReadsObjects() throws Exception {
        ObjectManager om = ApplicationContext.createObjectManager(sUrl, "_SYSTEM", "SYS");
        Utilities util = om.utilities();
        Book book = book("Xml", 5, author("Writer"));
        // The root element takes the given name and namespace, each property becomes an element,
        // and each item of tags becomes a tagsItem element.
        assertEquals("<Novel xmlns=\"urn:books\"><title>Xml</title><publisher>Parnassus</publisher><number>5</number>"
            + "<author><Name>Writer</Name><Born>1929</Born></author><tags><tagsItem>fantasy</tagsItem></tags></Novel>",
            util.serializeToXML(book, "Novel", "urn:books"));
        // The document collects books until closeXMLDocument returns the text with the encoding
        // declared. readFromXML returns the books in document order, the second one with no
        // author.
        Object doc = util.startXMLDocument("Books", "urn:books", "ISO-8859-1");
        util.addToXMLDocument(doc, book);
        util.addToXMLDocument(doc, book("Second", 6, null));
        String xml = util.closeXMLDocument(doc);
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<Books xmlns=\"urn:books\"><Book>"));
        List books = (List) util.readFromXML(Book.class, xml);
        assertEquals("Xml", ((Book) books.get(0)).title);
        assertEquals("Writer", ((Book) books.get(0)).author.getName());
        assertEquals("Second", ((Book) books.get(1)).title);
        om.close();
    }
}
