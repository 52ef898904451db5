package com.selberix.jgss;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers the login module's name and password callbacks with the user name and password given to
 * the socket. A null user name leaves the login module's default name.
 */
public class GSSCallbackHandler implements CallbackHandler {
	private String userName;
	private String password;

	/**
	 * @param userName
	 *            principal name, with or without the realm
	 * @param password
	 */
	public GSSCallbackHandler(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public void handle(Callback[] callbacks) throws IOException,
			UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback) {
				NameCallback nc = (NameCallback) callbacks[i];
				nc.setName(userName != null ? userName : nc.getDefaultName());
			} else if (callbacks[i] instanceof PasswordCallback) {
				((PasswordCallback) callbacks[i]).setPassword(
						password != null ? password.toCharArray() : null);
			} else {
				throw new UnsupportedCallbackException(callbacks[i]);
			}
		}
	}
}
