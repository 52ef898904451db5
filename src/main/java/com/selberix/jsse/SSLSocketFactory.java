package com.selberix.jsse;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * 
 * This class provides a simpler API for creating
 * an <code>SSLSocket</code>. It also provides automatic
 * configuration. The various parameters
 * can be specified in the SSLConfig.properties file, which
 * is specified by the property "com.selberix.SSLConfigFile",
 * or the default is SSLConfig.properties. The properties are
 * automatically configured when the Class is created.
 * 
 * Can multiple configurations can be put into the file, selection
 * between configurations is made via the name property, having
 * the configuration name as the value of that property.
 *
 */
public class SSLSocketFactory
{
/**
 * If true, some debugging info is sent to stderr
 */
public boolean debug = true;
/**
 * Name of a debug log file.
 */
public String logFile;
/**
 * The name of this set of properties, this must
 * match the name value provided in the constructor
 */
public String name;
/**
 * The SSL protocol name passed to <code>SSLContext</code>; required.
 */
public String protocol;
/**
 * Must match a CipherSuite name found in JSSE.
 * If not provided, then the default CipherSuites are used.
 * Multiple CipherSuites can be listed, separated by
 * commas or spaces.
 */
public String cipherSuites;
/**
 * If not specified, then none.
 * File name of the key store.
 */
public String keyStore;
/**
 * Required if the keyStore is defined.
 */
public String keyStoreType;
/**
 * Required if the keyStore is defined.
 */
public String keyStorePassword;
/**
 * Can be specified from the keyRecoveryPassword
 * argument sent to the constructor.
 */
public String keyRecoveryPassword;
/**
 * If not specified, then none.
 * File name of the trust store.
 */
public String trustStore;
/**
 * Required if the trustStore is defined.
 */
public String trustStoreType;
/**
 * Required if the trustStore is defined.
 */
public String trustStorePassword;

/**
 * Used for both the key and trust manager factories. Properties cannot change it, because
 * autoConfig only sets public fields.
 */
String algorithm = "SunX509";
SSLContext ctx;
javax.net.ssl.SSLSocketFactory sf;
/**
 * Stays null when cipherSuites is unset, and then sockets keep the factory defaults.
 */
ArrayList enabled;

/**
 * The constructor loads all the SSL properties from the named
 * configuration. The <code>Properties</code> name and value attributes
 * are used as described above.
 * @param configName the name of the configuration to use, matches
 * against the values in the "name" properties.  This name
 * must match name property value.
 * @param keyRecoveryPassword it can be provided here, if not
 * provided in the configuration.
 */
public SSLSocketFactory(String configName, String keyRecoveryPassword)
	throws Exception
{
	Properties props;
	String propFile = 
		System.getProperty("com.selberix.SSLConfigFile", "SSLConfig.properties");

	props = new Properties();
	props.load(new java.io.FileInputStream(propFile));

	// Unsuffixed keys set the defaults. The matched configuration's ".N" keys then override only
	// the keys they contain.
	autoConfig(props, 0);
	if ( configName != null )
	{
		// Cleared so that it is non-null afterwards only if a match was loaded, since the matching
		// "name.N" then sets it again. The search stops at the first missing number: with name.1
		// and name.3 present, name.3 is never checked.
		name = null;
		// Check if there is a match, if not throw exception
		String info;
		int index = 1;
		while ( (info = props.getProperty("name."+index)) != null )
		{
			if ( info.equals(configName) )
			{
				autoConfig(props, index);
				break;
			}
			else
				index++;
		}

		if ( name == null )
		{
			String s = "SSL/TLS: configuration "+configName+
				" not found in file "+propFile;
			if ( debug )
				System.err.println(s);
			throw new Exception(s);
		}
	}

	// Verify required properties
	if ( protocol == null )
	{
		String s = "SSL/TLS:  protocol must be specified";
		if ( debug )
			System.err.println(s);
		throw new Exception(s);
	}

	KeyManagerFactory kmf = null;

	if ( keyStore != null )
	{
		if ( keyStoreType == null )
		{
			String s = "SSL/TLS:  keyStoreType must be specified for keyStore "+
				keyStore;
			if ( debug )
				System.err.println(s);
			throw new Exception(s);
		}
		// A value from the configuration wins over the constructor argument.
		if ( this.keyRecoveryPassword == null && keyRecoveryPassword != null )
			this.keyRecoveryPassword = keyRecoveryPassword;
		if ( this.keyRecoveryPassword == null )
		{
			String s = "SSL/TLS:  keyRecoveryPassword must be specified for keyStore "+
				keyStore;
			if ( debug )
				System.err.println(s);
			throw new Exception(s);
		}
		KeyStore ksKeys = KeyStore.getInstance(keyStoreType);
		// keyStorePassword must be set whenever keyStore is, otherwise toCharArray throws
		// NullPointerException. The same applies to trustStorePassword.
		ksKeys.load( new FileInputStream(keyStore), keyStorePassword.toCharArray() );
		kmf = KeyManagerFactory.getInstance(algorithm);
		kmf.init( ksKeys, this.keyRecoveryPassword.toCharArray() );
	}

	TrustManagerFactory tmf = null;

	if ( trustStore != null )
	{
		if ( trustStoreType == null )
		{
			String s = "SSL/TLS:  trustStoreType must be specified for trustStore "+
				trustStore;
			if ( debug )
				System.err.println(s);
			throw new Exception(s);
		}
		KeyStore ksTrust = KeyStore.getInstance(trustStoreType);
		ksTrust.load( new java.io.FileInputStream(trustStore), trustStorePassword.toCharArray() );
		tmf = TrustManagerFactory.getInstance(algorithm);
		tmf.init(ksTrust);
	}

	// The first nextBytes call makes SecureRandom seed itself, so that delay is paid and measured
	// here rather than in the first handshake.
	SecureRandom r = new SecureRandom();
	// Seed the random number generator
	long x = System.currentTimeMillis();
	byte[] b = new byte[1];
	r.nextBytes(b);
	long y = System.currentTimeMillis();
	if ( debug )
		System.err.println("RNG seeding time "+(y-x)+" msec");

	ctx = SSLContext.getInstance(protocol);
	// A null manager array lets SSLContext fall back to its default key or trust managers.
	ctx.init((kmf == null ? null : kmf.getKeyManagers()), (tmf == null ? null : tmf.getTrustManagers()), r);
	sf = ctx.getSocketFactory();

	List supportedSuites = Arrays.asList(sf.getSupportedCipherSuites());
	if ( debug )
	{
		System.err.println("Supported CipherSuites:");
		System.err.println(supportedSuites);
	}

	// Restrict the sockets to the configured CipherSuites, if any
	if ( cipherSuites == null )
	{
		if ( debug )
		{
			System.err.println("Default CipherSuites:");
			System.err.println(Arrays.asList(sf.getSupportedCipherSuites()));
		}
	}
	else
	{
		enabled = new ArrayList();
		// Names may be separated by commas or spaces. Names the factory does not support are
		// dropped silently, and construction fails only if none remain.
		StringTokenizer tok = new StringTokenizer(cipherSuites, ", ");
		while ( tok.hasMoreTokens() )
		{
			String t = tok.nextToken();
			if ( supportedSuites.contains(t) )
				enabled.add(t);
		}
		if ( enabled.isEmpty() )
		{
			String s = "SSL/TLS:  No CipherSuites are enabled";
			if ( debug )
				System.err.println(s);
			throw new Exception(s);
		}
		if ( debug )
		{
			System.err.println("Enabled CipherSuites:");
			System.err.println(enabled);
		}
	}
}

/**
 * This automatically creates an SSL socket.
 * @param host is the name of the host to connect to
 * @param port  is the port to connect on
 */
public SSLSocket createSocket(String host, int port)
		throws IOException
{
	SSLSocket ss = (SSLSocket)sf.createSocket(host, port);

	// Applied per socket, because the underlying factory keeps its default suites.
	if ( enabled != null )
	{
		ss.setEnabledCipherSuites((String [])enabled.toArray(new String[0]));
	}
	return ss;
}

/**
 * Sets each public non-final field from the property of the same name, with ".index" appended when
 * index > 0. For example, protocol at index 2 reads "protocol.2". Only int, boolean and String
 * fields are set. Missing keys leave the field unchanged.
 */
void autoConfig(Properties props, int index)
	throws Exception
{
	Field[] f = this.getClass().getFields();

	for ( int i = 0; i < f.length; i++ )
	{
		if ( Modifier.isFinal(f[i].getModifiers()) )
			continue;

		String prop = f[i].getName();
		if ( index > 0 )
			prop += "."+index;
		Class t = f[i].getType();
		if ( debug )
			System.err.println(prop+" ("+t+")");
		String val = props.getProperty(prop);
		if ( val != null )
		{
			// Password values are not echoed
			if ( debug )
				System.err.println("\t="+(f[i].getName().indexOf("Password") >= 0 ? "********" : val));
			try {
			if ( t == Integer.TYPE )
				f[i].setInt(this, Integer.parseInt(val));
			else if ( t == Boolean.TYPE )
				f[i].setBoolean(this, Boolean.valueOf(val).booleanValue());
			else if ( t == String.class )
				f[i].set(this, val);
			} catch (IllegalAccessException ex)
			{
				System.err.println(ex);
				System.err.println("Setting value for property "+prop);
				System.exit(1);
			}
		}
	}
}

}
