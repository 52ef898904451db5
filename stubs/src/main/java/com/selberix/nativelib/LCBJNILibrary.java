/*
 * Stand-in for the in-process library lcbjni (the server's own library, which cannot be had): the
 * C functions of stubs/src/main/c/lcbjni.c hand every native call of com.selberix.lcbjni to the
 * static methods here. An object connection is a session (SysDatabase) with the namespace: classes
 * and objects are those of the stand-in server's dictionary (a class's table rows), and building
 * indices creates the SQL indices of the class's index definitions; openId's concurrency and
 * timeout are not used. A socket's bytes go to the stand-in server's port and so speak its wire
 * protocol; the socket connects to the address that the system property
 * com.selberix.nativelib.server gives (HOST:PORT, default 127.0.0.1:1972) after the namespace
 * accepted the user. Its last argument (ec) is not used.
 */
package com.selberix.nativelib;

import com.selberix.cache.SysDatabase;
import com.selberix.extreme.XTException;
import com.selberix.objects.CacheDatabase;
import com.selberix.objects.CacheException;
import com.selberix.objects.Id;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class LCBJNILibrary {

    /** An object's handle. */
    private static class Obj {
    }

    private static final Map<Long, Object> sHandles = new HashMap<>();
    private static long sNextHandle = 1;

    // ---- object connections: sessions of the stand-in's client library

    public static long connectImpl(String url, String user, String password) throws XTException {
        try {
            return handle(CacheDatabase.getDatabase(url, user, password));
        } catch (CacheException e) {
            throw new XTException(e.getMessage());
        }
    }

    public static void disconnectImpl(long conHdl) throws XTException {
        try {
            db(conHdl).close();
        } catch (SQLException e) {
            throw new XTException(e.getMessage());
        }
        release(conHdl);
    }

    public static long createNewImpl(long conHdl, String className) throws XTException {
        try {
            db(conHdl).getCacheClass(className).table();
        } catch (CacheException e) {
            throw new XTException(e.getMessage());
        }
        return handle(new Obj());
    }

    public static long openIdImpl(long conHdl, String className, String id) throws XTException {
        try {
            db(conHdl).getCacheClass(className).openObject(new Id(id));
        } catch (CacheException e) {
            throw new XTException(e.getMessage());
        }
        return handle(new Obj());
    }

    public static long openIdImpl(long conHdl, String className, String id, int concurrency, int timeout) throws XTException {
        return openIdImpl(conHdl, className, id);
    }

    /** Creates the SQL index of each index that the class defines, over its properties' columns. */
    public static void buildIndicesImpl(long conHdl, String className) throws XTException {
        try {
            db(conHdl).getDictionary().buildIndices(className);
        } catch (SQLException | CacheException e) {
            throw new XTException(e.getMessage());
        }
    }

    public static void startTransactionImpl(long conHdl) throws XTException {
        try {
            db(conHdl).transactionStart();
        } catch (CacheException e) {
            throw new XTException(e.getMessage());
        }
    }

    /** Commits when the outermost level ends. */
    public static void commitImpl(long conHdl) throws XTException {
        try {
            db(conHdl).transactionCommit();
        } catch (CacheException e) {
            throw new XTException(e.getMessage());
        }
    }

    /** Rolls back every level. */
    public static void rollbackImpl(long conHdl) throws XTException {
        try {
            db(conHdl).transactionRollback();
        } catch (CacheException e) {
            throw new XTException(e.getMessage());
        }
    }

    public static int transactionLevelImpl(long conHdl) throws XTException {
        return db(conHdl).transactionLevel();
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

    private static SysDatabase db(long h) throws XTException {
        try {
            return (SysDatabase) object(h);
        } catch (IOException e) {
            throw new XTException(e.getMessage());
        }
    }
}
