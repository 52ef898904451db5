package com.selberix.jgss;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * Client socket that runs a Kerberos GSS-API handshake as soon as it connects. With INTEGRITY or
 * CONFIDENTIALITY, each later read and write carries one wrapped token framed by a 4-byte length.
 * The security level must lie in MIN_CSL..MAX_CSL.
 */
public class GSSSocket extends Socket {
	private static final int MIN_CSL = 1;
	/**
	 * Authentication only - identifies the connecting subject and the subject
	 * initiating the request and guaranteeds that no previous GSS context was
	 * established. No other transmissions will be signed or encrypted.
	 */
	public static final int AUTHENTICATION = 1;
	/**
	 * Authentication plus Integrity - All subsequent transmissions will be
	 * signed to check for corruption or tampering.
	 */
	public static final int INTEGRITY = 2;
	/**
	 * Authentication plus Integrity and Confidentiality - All subsequent
	 * transmissions will be encrypted
	 */
	public static final int CONFIDENTIALITY = 3;
	private static final int MAX_CSL = 3;

	private int securityLevel;
	private InputStream is;
	private OutputStream os;
	private DataInputStream dis;
	private DataOutputStream dos;
	/**
	 * Sent once before the first handshake token. Each instance gets its own array, and index 4 is
	 * overwritten with the chosen security level.
	 */
	private byte[] preamble = { 0, 0, 127, 1, 0 };
	private GSSContext context;

	/**
	 * Creates a client socket and authenticates the connection to the server
	 * @param address
	 * @param port
	 * @param serviceName
	 *            server service principal name
	 * @param securityLayer
	 *            Specify the authentication level:<br>
	 *            <code>AUTHENTICATION</code> = identifies the connecting subject
	 *            and the subject initiating the request and guarentees that no
	 *            previous GSS context was established<br>
	 *            <code>INTEGRITY</code> = Authentication plus transmissions
	 *            are signed to check for corruption or tampering<br>
	 *            <code>CONFIDENTIALITY</code> = Authentication + transmissons are
	 *            encrypted
	 * @param userName
	 * @param password
	 * @throws IOException
	 */
	public GSSSocket(InetAddress address, int port, String serviceName,
			int securityLayer, String userName, String password)
			throws IOException {
		super(address, port);
		initialize(serviceName, securityLayer, userName, password);
	}

	/**
	 * @param host
	 * @param port
	 * @param serviceName
	 *            server service principal name
	 * @param securityLayer
	 * @param userName
	 * @param password
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public GSSSocket(String host, int port, String serviceName,
			int securityLayer, String userName, String password)
			throws UnknownHostException, IOException {
		super(host, port);
		initialize(serviceName, securityLayer, userName, password);
	}

	/**
	 * @param address
	 * @param port
	 * @param serviceName
	 *            server service principal name
	 * @param securityLayer
	 * @throws IOException
	 */
	public GSSSocket(InetAddress address, int port, String serviceName,
			int securityLayer) throws IOException {
		this(address, port, serviceName, securityLayer, null, null);
	}

	/**
	 * @param host
	 * @param port
	 * @param serviceName
	 *            server service principal name
	 * @param securityLayer
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public GSSSocket(String host, int port, String serviceName,
			int securityLayer) throws UnknownHostException, IOException {
		this(host, port, serviceName, securityLayer, null, null);
	}

	private void initialize(String serviceName, int securityLayer,
			String userName, String password) throws IOException {
		// Checked before anything is written, so a bad level never reaches the server. This runs
		// outside the try block, so the caller gets an IllegalArgumentException, not an
		// IOException.
		if (securityLayer < MIN_CSL || securityLayer > MAX_CSL)
			throw new IllegalArgumentException(
					"Invalid connection security level");
		securityLevel = securityLayer;
		preamble[4] = (byte) securityLayer;

		is = super.getInputStream();
		os = super.getOutputStream();
		dis = new DataInputStream(is);
		dos = new DataOutputStream(os);

		// The preamble must go out before the handshake tokens.
		dos.write(preamble);
		dos.flush();

		// Every failure inside this block, including the IOExceptions thrown here, is wrapped
		// again. The final message therefore nests the earlier toString texts.
		try {
			GSSCallbackHandler cbh = new GSSCallbackHandler(userName, password);
			LoginContext loginContext = null;
			try {
				// The JAAS entry under this name decides how login works. The two shorter
				// constructors pass null userName and password to the callback handler.
				loginContext = new LoginContext(
						"com.sun.security.jgss.initiate", cbh);
				loginContext.login();
			} catch (LoginException le) {
				throw new IOException(le.toString());
			} catch (SecurityException se) {
				throw new IOException(se.toString());
			}

			Subject mySubject = loginContext.getSubject();
			GSSInitializeAction action = new GSSInitializeAction(serviceName, securityLayer, dis, dos);

			try {
				// The handshake runs as the logged-in subject so GSSManager can use the
				// credentials obtained by login.
				Subject.doAs(mySubject, action);
			} catch (PrivilegedActionException e) {
				throw new IOException(e.toString());
			}

			try {
				// Logout comes only after the handshake has finished.
				loginContext.logout();
			} catch (javax.security.auth.login.LoginException le) {
				throw new IOException(le.toString());
			}

			// Mutual authentication was requested, so a context in which the server did not prove
			// its identity is refused.
			context = action.getContext();
			if (!context.getMutualAuthState())
				throw new IOException("Mutual authentication failure");
			// Likewise a context that does not grant the confidentiality asked for, as wrap would
			// then send the data unencrypted.
			if (securityLayer == CONFIDENTIALITY && !context.getConfState())
				throw new IOException("Confidentiality not granted");

		} catch (Exception e) {
			// The caller gets no socket, so the connected one is closed here.
			close();
			throw new IOException(e.toString());
		}
	}

	/**
	 * Creates client input stream from this socket. The plain
	 * <code>InputStream</code> from <code>Socket</code> is wrapped around
	 * <code>GSSSocketInputStream</code> which handles the decryption of the
	 * tokens received from the server.
	 */
	public InputStream getInputStream() throws IOException {
		// AUTHENTICATION returns the raw stream, so nothing is wrapped after the handshake. Every
		// call creates a new wrapper with its own leftover buffer. Bytes buffered in one wrapper
		// are never seen by another.
		switch (securityLevel) {
		case AUTHENTICATION: {
			return is;
		}
		case INTEGRITY:
		case CONFIDENTIALITY: {
			return new GSSSocketInputStream(this);
		}
		default:
			// Unreachable after the range check in initialize.
			throw new IOException();
		}
	}

	/**
	 * Creates client output stream from this socket. The plain
	 * <code>OutputStream</code> from <code>Socket</code> is wrapped around
	 * <code>GSSSocketOutputStream</code> which handles the encryption of the
	 * tokens before sending them to the server.
	 */
	public OutputStream getOutputStream() throws IOException {
		switch (securityLevel) {
		case AUTHENTICATION: {
			return os;
		}
		case INTEGRITY:
		case CONFIDENTIALITY: {
			return new GSSSocketOutputStream(this);
		}
		default:
			throw new IOException();
		}
	}

	/**
	 * Wraps (signs or encrypts) the byte array and sends it to the server
	 * @param token
	 */
	synchronized void sendToken(byte[] token, int off, int len)
			throws IOException {
		byte[] enctoken;
		try {
			// QOP 0 selects the default protection. Privacy is requested only for CONFIDENTIALITY,
			// so INTEGRITY tokens are signed but not encrypted. The method is synchronized so
			// concurrent writers cannot interleave length and body.
			MessageProp mprop = new MessageProp(0,
					(securityLevel == CONFIDENTIALITY));
			enctoken = context.wrap(token, off, len, mprop);
		} catch (GSSException e) {
			throw new IOException(e.toString());
		}
		dos.writeInt(enctoken.length);
		dos.write(enctoken);
		dos.flush();
	}

	/**
	 * True means at least one byte can be read without blocking. It does not mean a whole token
	 * has arrived.
	 */
	boolean tokenAvailable() throws IOException {
		return dis.available() > 0;
	}

	/**
	 * Receives a wrapped byte array from server and returns the unwrapped token
	 * @throws IOException
	 */
	synchronized byte[] receiveToken() throws IOException {
		// Same framing as sendToken: a big-endian int length, then the wrapped bytes.
		byte[] token = readLengthPrefixed(dis);
		try {
			MessageProp mprop = new MessageProp(0, false);
			token = context.unwrap(token, 0, token.length, mprop);
		} catch (GSSException e) {
			throw new IOException(e.toString());
		}
		return token;
	}

	/**
	 * Reads a length-prefixed token, growing the buffer only as data arrives
	 */
	private static byte[] readLengthPrefixed(DataInputStream in)
			throws IOException {
		// The length comes from the peer, and a negative value is rejected. Memory grows only as
		// bytes arrive, in chunks of at most 8192. For example, a length of 20000 takes at least
		// three reads (8192, 8192, 3616). A length of 0 returns an empty array, and EOF mid-token
		// throws EOFException.
		int length = in.readInt();
		if (length < 0)
			throw new IOException("Invalid token length: " + length);
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0)
				throw new EOFException();
			bos.write(chunk, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	/**
	 * Disposes of the GSSContext and closes the Socket
	 */
	public synchronized void close() throws IOException {
		// Dispose errors are ignored so the socket is still closed.
		try {
			if (context != null)
				context.dispose();
		} catch (GSSException e) {
		}
		super.close();
	}

	/**
	 * Its fields shadow the outer class's fields of the same names. The established context is
	 * read back through getContext after doAs returns.
	 */
	class GSSInitializeAction implements PrivilegedExceptionAction {
		String service;
		int securityLevel;
		GSSContext context;
		DataInputStream dis;
		DataOutputStream dos;

		public GSSInitializeAction(String service, int securityLevel,
				DataInputStream dis, DataOutputStream dos) {
			this.service = service;
			this.securityLevel = securityLevel;
			this.dis = dis;
			this.dos = dos;
		}

		public Object run() throws PrivilegedActionException {
			try {
				// Kerberos V5 mechanism, as the variable name states.
				Oid krb5Mechanism = new Oid("1.2.840.113554.1.2.2");
				GSSManager manager = GSSManager.getInstance();

				// A null name type means the default GSS name type.
				GSSName serverName = manager.createName(service, null);
				context = manager.createContext(serverName, krb5Mechanism, null,
						GSSContext.DEFAULT_LIFETIME);

				context.requestMutualAuth(true);
				// AUTHENTICATION requests neither integrity nor confidentiality.
				if (securityLevel == INTEGRITY)
					context.requestInteg(true);
				if (securityLevel == CONFIDENTIALITY)
					context.requestConf(true);

				// An empty token starts the initiator side.
				byte[] inToken = new byte[0];

				// Each output token is sent if one is produced. A reply is read only while the
				// context is still open, so the final token is sent without waiting for an answer.
				while (!context.isEstablished()) {
					inToken = context.initSecContext(inToken, 0,
							inToken.length);
					if (inToken != null) {
						dos.writeInt(inToken.length);
						dos.write(inToken);
						dos.flush();
					}
					if (!context.isEstablished()) {
						inToken = readLengthPrefixed(dis);
					}
				}
			} catch (Exception e) {
				throw new PrivilegedActionException(e);
			}

			return null;
		}

		public GSSContext getContext() {
			return context;
		}
	}
}
