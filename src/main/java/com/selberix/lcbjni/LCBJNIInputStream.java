package com.selberix.lcbjni;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>This class is used by {@link LCBJNISocket} to implement
 * {@link java.net.Socket#getInputStream()}.  It uses LCB to read
 * data from the database.</p>
 */
public class LCBJNIInputStream extends InputStream
{
    /**
     * Handle copied from the socket at construction. The stream keeps using this value.
     */
    private long __impl;

    public LCBJNIInputStream(LCBJNISocket socket) {
        __impl = socket.getConnectionHandle();
    }

    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        // Delegates to native code with the captured handle and returns its count unchanged.
        return readImpl(__impl, b, off, len);
    }

    public int available() throws IOException {
        return 0;
    }

    public void close() throws IOException {
    }

    private native int readImpl(long socketHandle, byte[] b, int off, int len);
}
