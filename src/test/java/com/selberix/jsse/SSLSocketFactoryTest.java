/*
 * Makes a self-signed key pair with keytool and a TLS 1.2 echo server that answers one connection,
 * then writes a configuration file with numbered sections. The tests check that SSLSocketFactory
 * uses the named section: its trust store, and only those of its cipher suites that exist. A name
 * that no section has is refused.
 */
package com.selberix.jsse;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SSLSocketFactoryTest {

    private static final String SUITE = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256";
    private static File sDir;
    private static SSLServerSocket sServer;

    /**
     * A key pair made by keytool, a TLS echo server on loopback that uses it, and a configuration
     * file whose second configuration trusts that key and names one cipher suite.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        sDir = Files.createTempDirectory("ssl").toFile();
        File keys = new File(sDir, "keys.p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12",
            "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // keytool must exit with 0, or the key store loaded below would not exist.
        assertEquals(0, p.waitFor());

        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        ks.load(new java.io.FileInputStream(keys), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "secret".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLSv1.2");
        // Only key managers are given, since the server needs its own key and checks no client
        // certificate.
        ctx.init(kmf.getKeyManagers(), null, null);
        sServer = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0);
        Thread echo = new Thread(() -> {
            try (SSLSocket s = (SSLSocket) sServer.accept()) {
                // The echo writes back the byte it reads plus one, so a client that sends 41 must
                // read 42; it serves a single connection.
                s.getOutputStream().write(s.getInputStream().read() + 1);
                s.getOutputStream().flush();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if no client ever connects.
        echo.setDaemon(true);
        echo.start();

        File config = new File(sDir, "SSLConfig.properties");
        try (FileWriter w = new FileWriter(config)) {
            // Section 1's unknown protocol must not matter, since only the section named client is
            // used; backslashes become slashes because a properties file reads a backslash as an
            // escape.
            w.write("debug=false\nprotocol=TLSv1.2\n"
                + "name.1=other\nprotocol.1=NoSuchProtocol\n"
                + "name.2=client\ntrustStore.2=" + keys.getPath().replace("\\", "/") + "\ntrustStoreType.2=PKCS12\n"
                + "trustStorePassword.2=secret\ncipherSuites.2=NoSuchSuite, " + SUITE + "\n");
        }
        System.setProperty("com.selberix.SSLConfigFile", config.getPath());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        sServer.close();
        System.clearProperty("com.selberix.SSLConfigFile");
    }

    @Test
    public void namedConfigurationMakesATlsClientSocket() throws Exception {
        SSLSocketFactory f = new SSLSocketFactory("client", null);
        try (SSLSocket s = f.createSocket("localhost", sServer.getLocalPort())) {
            // NoSuchSuite is dropped, so the one real suite is the only one enabled.
            assertArrayEquals(new String[] { SUITE }, s.getEnabledCipherSuites());
            s.getOutputStream().write(41);
            s.getOutputStream().flush();
            assertEquals(42, s.getInputStream().read());
            assertEquals(SUITE, s.getSession().getCipherSuite());
        }
    }

    @Test
    public void unknownConfigurationIsRefused() throws Exception {
        try {
            new SSLSocketFactory("missing", null);
            fail();
        } catch (Exception ex) {
            assertTrue(ex.getMessage().contains("configuration missing not found"));
        }
    }
}
