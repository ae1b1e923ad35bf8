package org.mitre.cvw.mudsy.gui;

import org.mitre.cvw.mcp.Message;
import org.mitre.cvw.mcp.Version;
import org.mitre.cvw.mudsy.comm.MCPMessageEvent;
import org.mitre.cvw.mudsy.comm.MCPMessageListener;
import org.mitre.cvw.mudsy.comm.MUDLink;
import org.mitre.cvw.mudsy.comm.MUDStatusEvent;
import org.mitre.cvw.mudsy.comm.MUDStatusListener;

/**
 * Performs a login on behalf of a MUDPanel -- implements MUDStatusListener to
 * track connection events (so that it can properly unlink itself from the
 * MUDPanel) and MCPMessageListener to check for successful or
 * unsuccessful logins.
 */
final class Login implements LoginListener, MUDStatusListener,
        MCPMessageListener {

/**
  * The MUDPanel that we perform a login for.
  *
  * @invariant	mp != null
  */
	private MUDPanel mp;

/**
  * The username we use to perform the login.
  */
	private String user;

/**
  * The MUDLink that we perform a login on.
  */
	private MUDLink link;

/**
 * Creates a new Login for a MUDPanel.
 *
 * @param	in_mp The MUDPanel to listen to.
 */
	Login(MUDPanel in_mp) {
		// The link is fetched once here, and destroy and finalize unhook from this same link, even
		// if the panel has since been given a new one.
		this.mp = in_mp;
		link = in_mp.getMUDLink();
		link.addMUDStatusListener(this);
		link.addMCPMessageListener(this);
	}

/**
 * Unhooks listeners.
 */
	void destroy() {
		link.removeMUDStatusListener(this);
		link.removeMCPMessageListener(this);
	}

/**
 * Ensures that listeners get unhooked.
 */
	protected void finalize() throws Throwable {
		link.removeMUDStatusListener(this);
		link.removeMCPMessageListener(this);
		super.finalize();
	}

	/////////////////////////
	// LoginListener methods
	/////////////////////////

/**
 * Processes user login events.  Sends the login line to the MUD and saves
 * the username for later checking.
 *
 * @param	le The LoginEvent from the LoginPanel.
 */
	public void performLogin(LoginEvent le) {
		user = le.getUser();
		// An empty user name sends nothing, but it is still stored, so a later failure report gets
		// "" and shows the generic message.
		if (user.length() > 0) {
			// Sends "co <user> <password>", e.g. "co guest pw". The user name arrives trimmed from
			// LoginPanel, and the password is sent exactly as typed.
			link.sendLine("co " + user + " " + le.getPassword());
		}
	}

	/////////////////////////////
	// MUDStatusListener methods
	/////////////////////////////

/**
 * Checks for connection events.  Does nothing for this method call.
 */
	public void connected(MUDStatusEvent mse) { }

/**
 * Checks for disconnection events, in which case it performs some cleanup
 * in the parent object (requests focus for the input panel).
 */
	public void disconnected(MUDStatusEvent mse) {
		// Passing null removes the login panel without writing a "Logged in" status, so the
		// disconnect or failure text set by MUDPanel stays visible.
		mp.loginTerminated(null);
	}

/**
 * Checks for failure events, in which case it performs some cleanup in the
 * parent object (requests focus for the input panel).
 */
	public void failed(MUDStatusEvent mse) {
		mp.loginTerminated(null);
	}

	///////////////////////////
	// MCPMessageListener methods
	///////////////////////////

/**
  * Listens for messages during login and updates the GUI as needed.
  *
  * @param msg	The message.
  */
	public void performMCPMessage(MCPMessageEvent msg) {
		Message message = msg.getMessage();
		// "x-login-failed" keeps the login panel up and clears the password. "mcp" is taken as
		// success and removes the panel, showing the stored user name.
		if (message.getName() == "x-login-failed") {
			mp.loginFailed(user);
		} else if (message.getName() == "mcp") {
			mp.loginTerminated(user);
		}
	}

  /**
    * The message type we're listening for.
    */
	public String getMCPPackageName() {
		// Only version 1.0 of the "x-login" package is accepted, as both the minimum and the
		// maximum.
		return "x-login";
	}

  /**
    * The message type we can process.
    */
	public Version getMinVersion() {
		return new Version(1,0);
	}

  /**
    * The message type we can process.
    */
	public Version getMaxVersion() {
		return new Version(1,0);
	}

}
