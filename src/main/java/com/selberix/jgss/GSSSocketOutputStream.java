/*
 * Sends every write as one wrapped, length-prefixed token through the owning GSSSocket, so even a
 * single-byte write yields a whole token; nothing is buffered here and sendToken already flushes.
 */
package com.selberix.jgss;

import java.io.IOException;
import java.io.OutputStream;

public class GSSSocketOutputStream extends OutputStream {

	private GSSSocket socket;

	public GSSSocketOutputStream(GSSSocket socket) {
		this.socket = socket;
	}

	public synchronized void write(int b) throws IOException {
		byte[] buf = new byte[1];
		buf[0] = (byte) b;
		write(buf, 0, 1);
	}

	public synchronized void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public synchronized void write(byte[] b, int off, int len)
			throws IOException {
		socket.sendToken(b, off, len);
	}
}
