/*
 * Stand-in for the in-process library lcbjni (the server's own library, which cannot be had): the
 * C functions of stubs/src/main/c/lcbjni.c hand every native call of com.selberix.lcbjni to the
 * static methods here. An object connection is a JDBC connection to the namespace: classes and
 * objects are those of the stand-in server's dictionary (a class's table rows), and building
 * indices creates the SQL indices of the class's index definitions; openId's concurrency and
 * timeout are not used. A socket's bytes go to the stand-in server's port and so speak its wire
 * protocol; the socket connects to the address that the system property
 * com.selberix.nativelib.server gives (HOST:PORT, default 127.0.0.1:1972) after the namespace
 * accepted the user. Its last argument (ec) is not used.
 */
package com.selberix.nativelib;

import com.selberix.cache.ClassDictionary;
import com.selberix.extreme.XTException;

import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class LCBJNILibrary {

    /** An object connection: its JDBC connection and transaction level. */
    private static class Conn {
        Connection mConnection;
        int mLevel;
    }

    /** An object's handle. */
    private static class Obj {
    }

    private static final Map<Long, Object> sHandles = new HashMap<>();
    private static long sNextHandle = 1;

    // ---- object connections

    public static long connectImpl(String url, String user, String password) throws XTException {
        Conn c = new Conn();
        try {
            Class.forName("com.selberix.jdbc.CacheDriver");
            c.mConnection = DriverManager.getConnection(url, user, password);
        } catch (Exception e) {
            throw new XTException("Cannot connect to " + url + ": " + e.getMessage());
        }
        return handle(c);
    }

    public static void disconnectImpl(long conHdl) throws XTException {
        try {
            conn(conHdl).mConnection.close();
        } catch (SQLException e) {
            throw new XTException(e.getMessage());
        }
        release(conHdl);
    }

    public static long createNewImpl(long conHdl, String className) throws XTException {
        table(conn(conHdl), className);
        return handle(new Obj());
    }

    public static long openIdImpl(long conHdl, String className, String id) throws XTException {
        Connection con = conn(conHdl).mConnection;
        try (PreparedStatement ps = con.prepareStatement("SELECT ID FROM " + table(conn(conHdl), className) + " WHERE ID = ?")) {
            ps.setString(1, id);
            if (!ps.executeQuery().next())
                throw new XTException("Object " + id + " of class " + className + " does not exist");
        } catch (SQLException e) {
            throw new XTException(e.getMessage());
        }
        return handle(new Obj());
    }

    public static long openIdImpl(long conHdl, String className, String id, int concurrency, int timeout) throws XTException {
        return openIdImpl(conHdl, className, id);
    }

    /** Creates the SQL index of each index that the class defines, over its properties' columns. */
    public static void buildIndicesImpl(long conHdl, String className) throws XTException {
        Connection con = conn(conHdl).mConnection;
        String table = table(conn(conHdl), className);
        try (Statement st = con.createStatement()) {
            ClassDictionary.ClassDef def = new ClassDictionary(con).load(className);
            for (ClassDictionary.IndexDef index : def.indices) {
                StringBuilder columns = new StringBuilder();
                for (String p : ClassDictionary.split(index.properties))
                    columns.append(columns.length() == 0 ? "" : ", ").append('"').append(p).append('"');
                String name = '"' + className.replace('.', '_') + "_" + index.name + '"';
                String schema = table.substring(0, table.indexOf("\".\"") + 2);
                st.execute("CREATE " + (index.unique ? "UNIQUE " : "") + "INDEX IF NOT EXISTS " + schema + name
                    + " ON " + table + "(" + columns + ")");
            }
        } catch (SQLException e) {
            throw new XTException(e.getMessage());
        }
    }

    public static void startTransactionImpl(long conHdl) throws XTException {
        Conn c = conn(conHdl);
        try {
            c.mConnection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new XTException(e.getMessage());
        }
        c.mLevel++;
    }

    /** Commits when the outermost level ends. */
    public static void commitImpl(long conHdl) throws XTException {
        Conn c = conn(conHdl);
        if (c.mLevel == 0)
            throw new XTException("No transaction to commit");
        try {
            if (--c.mLevel == 0) {
                c.mConnection.commit();
                c.mConnection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new XTException(e.getMessage());
        }
    }

    /** Rolls back every level. */
    public static void rollbackImpl(long conHdl) throws XTException {
        Conn c = conn(conHdl);
        if (c.mLevel == 0)
            throw new XTException("No transaction to roll back");
        try {
            c.mConnection.rollback();
            c.mConnection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new XTException(e.getMessage());
        }
        c.mLevel = 0;
    }

    public static int transactionLevelImpl(long conHdl) throws XTException {
        return conn(conHdl).mLevel;
    }

    // ---- sockets

    public static long connect(String ns, String id, String pw, String ec) throws XTException {
        String server = System.getProperty("com.selberix.nativelib.server", "127.0.0.1:1972");
        disconnectImpl(connectImpl("jdbc:Cache://" + server + "/" + ns, id, pw));
        try {
            int colon = server.lastIndexOf(':');
            return handle(new Socket(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))));
        } catch (IOException e) {
            throw new XTException("Cannot reach the server at " + server + ": " + e.getMessage());
        }
    }

    public static void disconnect(long connHdl) throws IOException {
        ((Socket) object(connHdl)).close();
        release(connHdl);
    }

    /** The bytes read, -1 at the end of the stream. */
    public static int readImpl(long socketHandle, byte[] b, int off, int len) throws IOException {
        return ((Socket) object(socketHandle)).getInputStream().read(b, off, len);
    }

    public static void writeImpl(long socketHandle, byte[] b, int off, int len) throws IOException {
        ((Socket) object(socketHandle)).getOutputStream().write(b, off, len);
    }

    // ---- handles

    private static synchronized long handle(Object o) {
        long h = sNextHandle++;
        sHandles.put(h, o);
        return h;
    }

    private static synchronized void release(long h) {
        sHandles.remove(h);
    }

    private static synchronized Object object(long h) throws IOException {
        Object o = sHandles.get(h);
        if (o == null)
            throw new IOException("Invalid handle: " + h);
        return o;
    }

    private static Conn conn(long h) throws XTException {
        try {
            return (Conn) object(h);
        } catch (IOException e) {
            throw new XTException(e.getMessage());
        }
    }

    /** The table of a persistent class that the namespace defines. */
    private static String table(Conn c, String className) throws XTException {
        try {
            String table = new ClassDictionary(c.mConnection).tableName(className);
            if (table == null)
                throw new XTException("Class " + className + " does not exist or is not persistent");
            return table;
        } catch (SQLException e) {
            throw new XTException(e.getMessage());
        }
    }
}
