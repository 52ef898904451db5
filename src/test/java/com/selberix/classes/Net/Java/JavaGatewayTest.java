/*
 * Drives the JavaGateway proxy against a database on StandInServer's TCP server. It runs the
 * generated field and method checks, then connects, imports classes and disconnects over a
 * loopback socket, and finally checks the errors a closed gateway gives. Each test makes its own
 * gateway over the one shared Database.
 */
package com.selberix.classes.Net.Java;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selberix.StandInServer;
import com.selberix.classes.ListOfDataTypes;
import com.selberix.objects.CacheDatabase;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.selberix.objects.ObjectHandleHolder;

/**
 * The proxy of the server's Java gateway class on a session of the stand-in server.
 */
public class JavaGatewayTest {

    private static Database sDatabase;

    @BeforeClass
    public static void open() throws Exception {
        // Opened once for the whole class; the GATEWAY namespace is created on first use because
        // the server runs with -ifNotExists.
        sDatabase = CacheDatabase.getDatabase(StandInServer.url("GATEWAY"), "_SYSTEM", "SYS");
    }

    @Test
    public void connectsImportsAndDisconnects() throws Exception {
        JavaGateway.checkAllFieldsValid(sDatabase);
        JavaGateway.checkAllMethods(sDatabase);
        assertEquals(Integer.valueOf(1), JavaGateway.sys_IsA(sDatabase, "%RegisteredObject"));
        assertEquals("JavaGateway", JavaGateway.sys_ClassName(sDatabase, false));

        JavaGateway gateway = new JavaGateway(sDatabase);
        // A new gateway starts closed; getClosed turns false only after a successful sys_Connect.
        assertTrue(gateway.getClosed());

        // The jar holds two empty class entries and one text entry, so the import must report
        // exactly the two class names.
        File jar = File.createTempFile("shop", ".jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (String name : new String[] { "shop/Order.class", "shop/Basket.class", "META-INF/notes.txt" }) {
                out.putNextEntry(new JarEntry(name));
                out.closeEntry();
            }
        }
        // Port 0 takes a free port; with a backlog of one, sys_Connect can complete before accept
        // runs, because the connection waits in the listen queue.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            gateway.sys_Connect("127.0.0.1", Integer.valueOf(listener.getLocalPort()), "_SYSTEM");
            try (Socket peer = listener.accept()) {
                assertFalse(gateway.getClosed());
                assertEquals("127.0.0.1:" + listener.getLocalPort(), gateway.getDevice());

                ObjectHandleHolder holder = new ObjectHandleHolder(null);
                gateway.sys_Import(jar.getPath(), holder);
                ListOfDataTypes names = (ListOfDataTypes) holder.value;
                assertEquals(Integer.valueOf(2), names.Count());
                assertEquals("shop.Basket", names.GetAt(Integer.valueOf(1)));
                // Passing the holder again makes the gateway refill the same list: "Ord" keeps
                // only shop.Order, and a count of 1 shows the earlier names were cleared.
                gateway.sys_GetAllClasses("Ord", holder);
                assertSame("the list passed is filled", names, holder.value);
                assertEquals("shop.Order", names.GetAt(Integer.valueOf(1)));
                assertEquals(Integer.valueOf(1), names.Count());

                gateway.sys_Disconnect();
                assertTrue(gateway.getClosed());
                assertEquals("the gateway closed its side", -1, peer.getInputStream().read());
            }
        }
    }

    @Test
    public void failedStatusesThrow() throws Exception {
        JavaGateway gateway = new JavaGateway(sDatabase);
        int port;
        // Binding a server socket and closing it at once gives a port with no listener, so the
        // connect is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        try {
            gateway.sys_Connect("127.0.0.1", Integer.valueOf(port), "_SYSTEM");
            fail("connected to a closed port");
        } catch (CacheException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("Cannot connect to 127.0.0.1:" + port));
        }
        // A failed connect leaves the gateway closed, so the import fails with the not-connected
        // message rather than a socket error.
        assertTrue(gateway.getClosed());
        try {
            gateway.sys_Import(".", new ObjectHandleHolder(null));
            fail("imported on a closed gateway");
        } catch (CacheException ex) {
            assertEquals("The gateway is not connected", ex.getMessage());
        }
    }
}
