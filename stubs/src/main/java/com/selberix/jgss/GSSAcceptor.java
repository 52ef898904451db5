/*
 * Stand-in for the server's side of com.selberix.jgss.GSSSocket (the server cannot be had). It logs
 * in as a service principal through the JAAS entry com.sun.security.jgss.accept, accepts each
 * connection's Kerberos context and then sends every message back to the client under the level
 * that the client asked for; the server's own protocol over the socket is not stood in for. The
 * framing, as the socket writes and reads it: a preamble of five bytes (0, 0, 127, 1, level), the
 * handshake tokens each as a big-endian int length and the bytes, then at AUTHENTICATION plain
 * bytes, at INTEGRITY and CONFIDENTIALITY one wrapped token a message in the same framing, sealed
 * at CONFIDENTIALITY only. A message under another protection, or an unknown level, ends the
 * connection.
 */
package com.selberix.jgss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.MessageProp;

public class GSSAcceptor extends Thread {

    private final Subject mSubject;
    private final ServerSocket mServer;

    /**
     * Logs in as the service principal and listens on this machine.
     * @param pPort the port, 0 for a free one
     */
    public GSSAcceptor(int pPort, String pService, String pPassword) throws IOException {
        try {
            LoginContext login = new LoginContext("com.sun.security.jgss.accept",
                new GSSCallbackHandler(pService, pPassword));
            login.login();
            mSubject = login.getSubject();
        } catch (LoginException e) {
            throw new IOException(e.toString());
        }
        mServer = new ServerSocket(pPort, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    public void close() throws IOException {
        mServer.close();
    }

    public void run() {
        try {
            while (true) {
                Socket socket = mServer.accept();
                Thread t = new Thread(() -> serve(socket));
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket pSocket) {
        try (Socket socket = pSocket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            byte[] preamble = new byte[5];
            in.readFully(preamble);
            int level = preamble[4];
            if (level < GSSSocket.AUTHENTICATION || level > GSSSocket.CONFIDENTIALITY)
                return;
            // the service's keys are the logged-in subject's
            GSSContext context = Subject.doAs(mSubject, (PrivilegedExceptionAction<GSSContext>) () -> {
                GSSContext c = GSSManager.getInstance().createContext((GSSCredential) null);
                while (!c.isEstablished()) {
                    byte[] token = read(in);
                    byte[] reply = c.acceptSecContext(token, 0, token.length);
                    if (reply != null)
                        write(out, reply);
                }
                return c;
            });
            if (level == GSSSocket.AUTHENTICATION) {
                in.transferTo(out);
                return;
            }
            boolean sealed = level == GSSSocket.CONFIDENTIALITY;
            while (true) {
                byte[] token = read(in);
                MessageProp prop = new MessageProp(0, false);
                byte[] message = context.unwrap(token, 0, token.length, prop);
                if (prop.getPrivacy() != sealed)
                    return;
                write(out, context.wrap(message, 0, message.length, new MessageProp(0, sealed)));
            }
        } catch (Exception e) {
            // a client that has gone ends its connection quietly
            Throwable cause = e instanceof PrivilegedActionException ? e.getCause() : e;
            if (!(cause instanceof EOFException))
                System.err.println("GSSAcceptor: " + cause);
        }
    }

    private static byte[] read(DataInputStream pIn) throws IOException {
        byte[] token = new byte[pIn.readInt()];
        pIn.readFully(token);
        return token;
    }

    private static void write(DataOutputStream pOut, byte[] pToken) throws IOException {
        pOut.writeInt(pToken.length);
        pOut.write(pToken);
        pOut.flush();
    }
}
