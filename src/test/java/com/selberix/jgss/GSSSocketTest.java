/*
 * Runs GSSSocket against an in-process Kerberos KDC and a GSSAcceptor that echoes messages. It
 * checks that each security level carries data both ways, and that a wrong password, an unknown
 * level and a failed login each fail in their own way. The KDC and acceptor are started once for
 * the class and stopped after it.
 */
package com.selberix.jgss;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.apache.kerby.util.NetworkUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class GSSSocketTest {

    private static final String SERVICE = "server/localhost";
    private static SimpleKdcServer sKdc;
    private static GSSAcceptor sAcceptor;

    /** A key distribution centre on loopback with a user and the service, and the service's acceptor. */
    @BeforeClass
    public static void setUp() throws Exception {
        File dir = Files.createTempDirectory("kdc").toFile();
        sKdc = new SimpleKdcServer();
        sKdc.setWorkDir(dir);
        sKdc.setKdcHost("127.0.0.1");
        sKdc.setKdcRealm("EXAMPLE.COM");
        sKdc.setAllowUdp(false);
        // UDP is off and the TCP port comes from NetworkUtil, so clients reach the KDC over one
        // free TCP port on loopback.
        sKdc.setKdcTcpPort(NetworkUtil.getServerPort());
        sKdc.init();
        sKdc.start();
        sKdc.createPrincipal("alice", "secret");
        sKdc.createPrincipal(SERVICE, "service");
        // Both settings are JVM-wide and must be in place before the acceptor logs in as the
        // service; the JAAS path is relative to the working folder.
        System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getPath());
        System.setProperty("java.security.auth.login.config", "stubs/jaas.conf");
        sAcceptor = new GSSAcceptor(0, SERVICE, "service");
        sAcceptor.start();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        sAcceptor.close();
        sKdc.stop();
    }

    /** The acceptor sends each message back, and ends the connection if its protection is not the level's. */
    @Test
    public void eachLevelCarriesMessagesThereAndBack() throws Exception {
        // Runs every level from AUTHENTICATION to CONFIDENTIALITY, inclusive, with a fresh socket
        // for each level.
        for (int level = GSSSocket.AUTHENTICATION; level <= GSSSocket.CONFIDENTIALITY; level++) {
            try (GSSSocket s = new GSSSocket("127.0.0.1", sAcceptor.getPort(), SERVICE, level, "alice", "secret")) {
                s.getOutputStream().write("hello".getBytes());
                // one token of five bytes read in two parts: the rest waits in the stream
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] b = new byte[5];
                in.readFully(b, 0, 2);
                in.readFully(b, 2, 3);
                assertEquals("level " + level, "hello", new String(b));
            }
        }
    }

    @Test
    public void aWrongPasswordOrAnUnknownLevelIsRefused() throws Exception {
        try {
            // The login failure reaches the caller as an IOException whose message contains
            // LoginException, not as the login exception itself.
            new GSSSocket("127.0.0.1", sAcceptor.getPort(), SERVICE, GSSSocket.INTEGRITY, "alice", "wrong");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("LoginException"));
        }
        try {
            // A level of 4 is outside the range and is refused with IllegalArgumentException.
            new GSSSocket("127.0.0.1", sAcceptor.getPort(), SERVICE, 4, "alice", "secret");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid connection security level", e.getMessage());
        }
    }

    /** A failed login closes the connected socket: the server reads the preamble, then the end. */
    @Test
    public void aFailedLoginClosesTheSocket() throws Exception {
        // A plain server socket stands in for the acceptor here, so the test sees only the bytes
        // the client sent.
        try (ServerSocket server = new ServerSocket(0)) {
            try {
                new GSSSocket("127.0.0.1", server.getLocalPort(), SERVICE, GSSSocket.INTEGRITY, "alice", "wrong");
                fail();
            } catch (IOException expected) {
            }
            // The client's connection waits in the listen queue, so accept still returns it after
            // the failure.
            try (Socket peer = server.accept()) {
                // The timeout makes a socket that was left open fail the read, instead of hanging
                // the test.
                peer.setSoTimeout(1000);
                InputStream in = peer.getInputStream();
                assertEquals(5, in.readNBytes(5).length);
                assertEquals(-1, in.read());
            }
        }
    }
}
