package com.selberix.lcbjni;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>This class is used by {@link LCBJNISocket} to implement
 * {@link java.net.Socket#getOutputStream()}.  It uses LCB to send
 * data to the database.</p>
 */
public class LCBJNIOutputStream extends OutputStream
{
    private long __impl;

    public LCBJNIOutputStream(LCBJNISocket socket) {
        __impl = socket.getConnectionHandle();
    }

    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    public void write(byte[] b) throws IOException {
        // Goes through the three-argument overload. A null array throws NullPointerException at
        // b.length.
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        // Delegates to native code using the handle captured when the stream was created.
        writeImpl(__impl, b, off, len);
    }

    public void flush() throws IOException {
    }

    private native void writeImpl(long socketHandle, byte[] b, int off, int len);
}
