package com.selberix.lcbjni;

import com.selberix.extreme.XTException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;

/**
 * <p>The <code>LCBJNISocket</code> is used just like any other Socket,
 * but uses the Caché Low-Level Communication (LCB) primitives to
 * communicate with the Caché database.  The user of the
 * <code>LCBJNISocket</code> mostly does not need to know about the
 * LCB interface.</p>
 *
 * <p>Several of the socket options, especially the time-out, are only
 * stored and do not affect the underlying LCB connection.</p>
 *
 * <p>The <code>getInputStream()</code> and
 * <code>getOutputStream()</code> methods return streams that use LCB
 * calls to communicate with the database.</p>
 *
 * <p>The connection is opened when the socket is created
 * and closed when the socket is closed.</p>
 */

public class LCBJNISocket extends Socket
{
    private int csl;

    /**
     * <p>The input stream used by the client to read data from the
     * database server.</p>
     */
    private LCBJNIInputStream inStream;

    /**
     * <p>The output stream used by the client to send data to the
     * database server.</p>
     */
    private LCBJNIOutputStream outStream;

    /**
     * <p>Indicates whether the socket is closed.</p>
     */
    private boolean isClosed;

    /**
     * <p>Indicates whether the socket is connected to the database
     * server.</p>
     */
    private boolean isConnected;

    /**
     * <p>Used to hold on to the value set by {@link #setTcpNoDelay}.</p>
     */
    private boolean tcpNoDelay;

    /**
     * <p>Used to hold on to the value set by {@link
     * #setSendBufferSize}.</p>
     */
    private int sendBufferSize;

    /**
     * <p>Used to hold on to the value set by {@link
     * #setReceiveBufferSize}.</p>
     */
    private int receiveBufferSize;

    /**
     * <p>Used to hold on to the value set by {@link #setSoTimeout}.</p>
     */
    private int soTimeout;

    /**
     * Native handle from connect(). It is set only in the constructor, and close does not reset
     * it.
     */
    private long __impl;

    static {
        // Calling a static method of LCBJNIDatabaseConnection initializes that class, and its
        // static block loads the native library that connect and disconnect need.
        LCBJNIDatabaseConnection.loadLibrary();
    }

    /**
     * <p>Creates a socket and connects it to the Caché Database
     * Server through LCB.  The host and port are not used for the
     * connection.</p>
     *
     * @param host The host running the Caché Database Server.
     *
     * @param port The TCP port that the Caché Database Server is
     * listening on.
     *
     * @param ns The namespace to connect to.
     *
     * @param id The user name to connect with.
     *
     * @param pw The password to connect with.
     *
     * @param ec Passed on to the native connect call.
     *
     * @throws IOException Thrown when the connection could not be
     * established.
     */
    public LCBJNISocket(String host, int port, String ns, String id, 
            String pw, String ec)
            throws IOException {
        try {
            __impl = connect(ns, id, pw, ec);
        } catch (XTException e) {
            // Only the message is carried over, so the cause and its stack trace are dropped. This
            // keeps the constructor within the IOException contract of Socket.
            throw new IOException(e.getMessage());
        }
        // These flags are set only after connect returns. If it throws, no socket object is
        // produced.
        isClosed = false; //not currently closed, because it was just opened
        isConnected = true; //currently connected
    }

    /**
     * Factory for callers that expect SQLException. The Integer port is unboxed on the constructor
     * call, so a null port throws NullPointerException before any connection attempt.
     */
    public static Socket getLCBJNISocket(String host, Integer port, String ns, String id, String pw, String ec) throws SQLException {
        try {
            return new LCBJNISocket(host, port, ns, id, pw, ec);
        }
        catch (IOException e) {
            // The message is kept but the IOException is not attached as the cause.
            throw new SQLException( e.getMessage());
        }
    }
    
    /**
     * <p>Returns a new input stream that can be used to read data from
     * the Caché Database Server.</p>
     *
     * @return The input stream for reading data from the database
     * server.
     *
     * @throws IOException Thrown if there is an error retrieving the
     * input stream.
     */
    @Override
    public InputStream getInputStream() throws IOException
    {
        // Each call creates a new stream and replaces the stored one. All streams share the same
        // native handle.
        inStream = new LCBJNIInputStream(this);
        return inStream;
    }

    /**
     * <p>Returns a new output stream that can be used to send data to
     * the Caché Database Server.</p>
     *
     * @return The output stream for writing data to the database
     * server.
     *
     * @throws IOException Thrown if there is an error retrieving the
     * output stream.
     */
    @Override
    public OutputStream getOutputStream() throws IOException
    {
        // Each call creates a new stream and replaces the stored one. All streams write through
        // the same native handle.
        outStream = new LCBJNIOutputStream(this);
        return outStream;
    }

    /**
     * <p>Closes the socket.  If it is still connected, the socket's
     * connection to the database server is severed.  No reads or
     * writes should be performed on the socket after it is closed.</p>
     *
     * @throws IOException Thrown if there is an error closing the
     * socket.
     */
    @Override
    public synchronized void close() throws IOException
    {
        // The guard keeps a repeated close from disconnecting the same handle twice. The method is
        // synchronized so two threads cannot both see isConnected as true.
        if (isConnected) {
            disconnect(__impl);
        }
        isClosed = true;
        isConnected = false;
    }

    /**
     * <p>The <code>isClosed</code> method determines whether the
     * socket has been closed or not.</p>
     *
     * @return True if the socket has been closed, false otherwise.
     */
    public boolean isClosed() {
        return isClosed;
    }

    /**
     * <p>The <code>isConnected</code> method determines whether the
     * socket is currently connected to the database server.</p>
     *
     * @return True if the socket is currently connected with the
     * database server, false otherwise.
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * <p>This method stores the new value for retrieval, but does not
     * change any of the underlying LCB connection properties.</p>
     *
     * @param millis The time-out in milliseconds.
     */
    @Override
    public void setSoTimeout(int millis) throws SocketException {
        // No range check is made. Negative values are stored and returned as given.
        this.soTimeout = millis;
    }

    /**
     * <p>The <code>getSoTimeout</code> method retrieves the value
     * stored by {@link #setSoTimeout}.</p>
     *
     * @return The value set by {@link #setSoTimeout} or zero if
     * {@link #setSoTimeout} was never called.
     */
    @Override
    public int getSoTimeout() throws SocketException {
        return soTimeout;
    }

    /**
     * <p>This method is intended to enable or disable Nagle's
     * algorithm.  This is not supported by the
     * <code>LCBJNISocket</code>, so what is stored is just the value
     * passed in.</p>
     *
     * @param value False causes Nagle's algorithm to be disabled.
     */
    @Override
    public void setTcpNoDelay(boolean value) throws SocketException {
        this.tcpNoDelay = value;
    }

    /**
     * <p>Intended to set the socket's send buffer size.  This method
     * does not modify the underlying LCB connection, and simply
     * stores the value.</p>
     *
     * @param size The desired buffer size in bytes.
     */
    @Override
    public void setSendBufferSize(int size) throws SocketException {
        // No range check is made. Zero or negative sizes are kept as given.
        this.sendBufferSize = size;
    }

    /**
     * <p>Intended to set the socket's receive buffer size.  This method
     * does not modify the underlying LCB connection, and simply
     * stores the value.</p>
     *
     * @param size The desired buffer size in bytes.
     */
    @Override
    public void setReceiveBufferSize(int size) throws SocketException {
        this.receiveBufferSize = size;
    }

    /**
     * <p>The <code>getInetAddress</code> method returns
     * <code>InetAddress.getLocalHost()</code>, or null if it cannot be
     * determined.  It does not return the remote address.</p>
     */
    @Override
    public InetAddress getInetAddress() {
        InetAddress ad;
        try {
            // Throws UnknownHostException when the local host name cannot be resolved. Callers
            // must then handle a null result.
            ad = InetAddress.getLocalHost();
        }
        catch (UnknownHostException e) {
            ad = null;
        }
        return ad;
    }

    /**
     * Package-private so the stream classes can copy the handle when they are created.
     */
    long getConnectionHandle() { return __impl; }

    private native long connect(String ns, String id, String pw, String ec)
            throws XTException;
    private native void disconnect(long connHdl);

}
