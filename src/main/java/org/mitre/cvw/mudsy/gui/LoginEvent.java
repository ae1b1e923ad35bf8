package org.mitre.cvw.mudsy.gui;

import java.util.EventObject;

/**
 * The user name and password that a user gave to log in.
 */
public class LoginEvent extends EventObject {

/**
 * The user name, trimmed by the LoginPanel.
 */
	private String user;

/**
 * The password, exactly as typed.
 */
	private String password;

/**
 * Creates a new login event.
 *
 * @param	source The LoginPanel the user logged in from.
 * @param	in_user The user name.
 * @param	in_password The password.
 */
	public LoginEvent(Object source, String in_user, String in_password) {
		super(source);
		user     = in_user;
		password = in_password;
	}

/**
 * Returns the user name.
 *
 * @return	The user name.
 */
	public String getUser() {
		return user;
	}

/**
 * Returns the password.
 *
 * @return	The password.
 */
	public String getPassword() {
		return password;
	}
}
