/*
 * Turns the unwrapped tokens of a GSSSocket into a byte stream, keeping the unread tail of the
 * last token in buf from offset on. Reads serve that tail first, then, holding the socket lock,
 * take more tokens while some are already waiting, blocking for one only when nothing was copied
 * yet.
 */
package com.selberix.jgss;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class GSSSocketInputStream extends InputStream {

	private GSSSocket socket;
	private byte[] buf = new byte[0];
	private int offset = 0;

	public GSSSocketInputStream(GSSSocket socket) {
		this.socket = socket;
	}

	public synchronized int read() throws IOException {
		byte[] b = new byte[1];
		if (read(b, 0, 1) == -1)
			return -1;
		return b[0] & 0xff;
	}

	public synchronized int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public synchronized int read(byte[] b, int off, int len) throws IOException {
		if (len <= 0)
			return 0;
		int total = 0;

		if (buf.length - offset >= len) {
			System.arraycopy(buf, offset, b, off, len);
			offset += len;
			return len;
		}

		if (buf.length - offset > 0) {
			System.arraycopy(buf, offset, b, off, buf.length - offset);
			total += buf.length - offset;
			offset = buf.length;
		}

		synchronized (socket) {
			while ((total < len && socket.tokenAvailable()) || total == 0) {
				try {
					buf = socket.receiveToken();
				} catch (EOFException e) {
					return -1;
				}
				// A token bigger than the room left fills b and the rest stays buffered, e.g. a
				// 10-byte token with 4 bytes free leaves offset 4.
				if (buf.length > len - total) {
					System.arraycopy(buf, 0, b, off + total, len - total);
					offset = len - total;
					return len;
				}
				System.arraycopy(buf, 0, b, off + total, buf.length);
				total += buf.length;
				offset = buf.length;
			}
		}
		return total;
	}
}
