package org.mitre.cvw.mudsy.gui;

import java.util.EventListener;

/**
 * Something that listens for when a user wants to login.
 */
public interface LoginListener extends EventListener {

/**
  	* Performs a login.  The implementation of this method should send lines
  	* over the MUD link as appropriate and perform any needed GUI changes
  	* based on the login.
  	*
  	* @param	le The specific login event containing relevant information.
  	*/
	public void performLogin(LoginEvent le);

}
