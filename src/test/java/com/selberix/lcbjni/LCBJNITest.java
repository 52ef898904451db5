/*
 * Checks the lcbjni client against StandInServer in two ways. The first two tests open an
 * LCBJNISocket, once through the factory method and once through the constructor, write two ints
 * and decode the error reply. The last test defines and compiles a persistent class over plain
 * JDBC, inserts a row, then opens it, builds its indices and nests transactions through
 * LCBJNIDatabaseConnection.
 */
package com.selberix.lcbjni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Test;

import com.selberix.StandInServer;
import com.selberix.cache.ClassDictionary;
import com.selberix.extreme.XTException;

/**
 * The socket and the object connection over the stand-in of lcbjni. The socket's bytes are the
 * stand-in server's protocol: a client version it does not support gets status 0 (error) and the
 * SQL state 90047.
 */
public class LCBJNITest {

    @Before
    public void server() throws Exception {
        // Runs before every test, so each socket the tests open finds StandInServer's local port
        // in this property; the host and port arguments they pass are "ignored" and 0.
        System.setProperty("com.selberix.nativelib.server", "127.0.0.1:" + StandInServer.port());
    }

    @Test(timeout = 20000)
    public void socketStreamsReachTheServer() throws Exception {
        Socket socket = LCBJNISocket.getLCBJNISocket("ignored", 0, "SOCKETS", "_SYSTEM", "SYS", "");
        // Eight bytes: two big-endian ints of value 1, the same bytes the DataOutputStream writes
        // in the next test.
        socket.getOutputStream().write(ByteBuffer.allocate(8).putInt(1).putInt(1).array());
        InputStream in = socket.getInputStream();
        // The reply is 18 bytes: status int 0 (4 bytes), length int 5 (4 bytes), then five
        // two-byte chars (10 bytes). The loop is needed because one read may return fewer bytes
        // than asked.
        byte[] reply = new byte[18];
        for (int n = 0; n < reply.length; )
            n += in.read(reply, n, reply.length - n);
        ByteBuffer b = ByteBuffer.wrap(reply);
        assertEquals(0, b.getInt());
        assertEquals(5, b.getInt());
        assertEquals('9', b.getChar());
        socket.close();
        assertTrue(socket.isClosed());
    }

    @Test(timeout = 20000)
    public void singleBytesReachTheServer() throws Exception {
        Socket socket = new LCBJNISocket("ignored", 0, "SOCKETS", "_SYSTEM", "SYS", "");
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(1);
        out.writeInt(1);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        assertEquals(0, in.readInt());
        // The int read before the chars is the length of the SQL state, and each of its chars
        // takes two bytes.
        char[] state = new char[in.readInt()];
        for (int i = 0; i < state.length; i++)
            state[i] = in.readChar();
        assertEquals("90047", new String(state));
        socket.close();
    }

    @Test
    public void objectsOfTheNamespacesClasses() throws Exception {
        // The class is defined through JDBC first, so the LCBJNIDatabaseConnection below has a
        // stored object with ID 7 to open.
        Connection con = DriverManager.getConnection(StandInServer.url("OBJECTS"), "_SYSTEM", "SYS");
        ClassDictionary dictionary = new ClassDictionary(con);
        ClassDictionary.ClassDef def = new ClassDictionary.ClassDef("Shop.Item");
        def.classType = "persistent";
        ClassDictionary.PropertyDef name = new ClassDictionary.PropertyDef("name");
        name.type = "%Library.String";
        def.properties.add(name);
        ClassDictionary.IndexDef byName = new ClassDictionary.IndexDef("byName");
        byName.properties = "name";
        def.indices.add(byName);
        dictionary.save(def);
        dictionary.compile("Shop.Item", new PrintStream(OutputStream.nullOutputStream()));
        PreparedStatement insert = con.prepareStatement("INSERT INTO \"Shop\".\"Item\"(ID, \"name\") VALUES (?, ?)");
        insert.setInt(1, 7);
        insert.setString(2, "lamp");
        insert.execute();

        LCBJNIDatabaseConnection db = new LCBJNIDatabaseConnection();
        db.connect(StandInServer.url("OBJECTS"), "_SYSTEM", "SYS");
        db.createNew("Shop.Item");
        db.openId("Shop.Item", "7");
        db.openId("Shop.Item", "7", 1, 0);
        try {
            // No row has ID 8, so opening it must raise XTException.
            db.openId("Shop.Item", "8");
            fail();
        } catch (XTException expected) {
        }
        try {
            // Shop.Missing was never saved or compiled, so creating one must fail.
            db.createNew("Shop.Missing");
            fail();
        } catch (XTException expected) {
        }
        db.buildIndices("Shop.Item");
        PreparedStatement indexes = con.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.INDEXES WHERE INDEX_NAME = ?");
        // The expected index name joins the class name, with its dot turned into an underscore,
        // and the index name: Shop.Item and byName give Shop_Item_byName.
        indexes.setString(1, "Shop_Item_byName");
        ResultSet rs = indexes.executeQuery();
        rs.next();
        assertEquals(1, rs.getInt(1));

        db.startTransaction();
        db.startTransaction();
        // commit ends only the inner level, taking the count from 2 to 1; the rollback then takes
        // it to 0.
        db.commit();
        assertEquals(1, db.transactionLevel());
        db.rollback();
        assertEquals(0, db.transactionLevel());
        db.disconnect();
        con.close();
    }
}
