package com.selberix;

import java.nio.file.Files;

import org.h2.tools.Server;

/**
 * The stand-in database server for tests: one H2 TCP server in the test JVM, on a free port, with
 * its databases in a temporary folder.
 */
public class StandInServer {

    private static Server sServer;

    public static synchronized int port() throws Exception {
        if (sServer == null) {
            String dir = Files.createTempDirectory("standin").toString();
            sServer = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir", dir).start();
            Class.forName("com.selberix.jdbc.CacheDriver");
        }
        return sServer.getPort();
    }

    /** The server URL of a namespace, as the programs build it. */
    public static String url(String namespace) throws Exception {
        return "jdbc:Cache://127.0.0.1:" + port() + "/" + namespace;
    }
}
