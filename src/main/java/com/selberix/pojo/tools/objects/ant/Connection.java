package com.selberix.pojo.tools.objects.ant;

import com.selberix.pojo.tools.objects.gui.PersisterProperties;

/**
 * The nested connection element of the Ant tasks: where the database server is and who logs in.
 * Every value is a string and starts at the schema builder's default, so no getter returns null.
 */
public class Connection {

	private String host = PersisterProperties.DEFAULT_HOST;
	private String port = PersisterProperties.DEFAULT_PORT;
	private String namespace = PersisterProperties.DEFAULT_NAMESPACE;
	private String user = PersisterProperties.DEFAULT_USER;
	private String password = PersisterProperties.DEFAULT_PASSWORD;
	/**
	 * Empty means no log file.
	 */
	private String logfile = "";

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLogfile() {
		return logfile;
	}

	public void setLogfile(String logfile) {
		this.logfile = logfile;
	}
}
