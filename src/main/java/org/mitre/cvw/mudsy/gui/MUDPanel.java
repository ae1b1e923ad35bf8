package org.mitre.cvw.mudsy.gui;

import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.cvw.mudsy.Mudsy;
import org.mitre.cvw.mudsy.comm.MCPMessageListener;
import org.mitre.cvw.mudsy.comm.MUDLink;
import org.mitre.cvw.mudsy.comm.MUDStatusEvent;
import org.mitre.cvw.mudsy.comm.MUDStatusListener;

/**
 * The main panel for a user to interact with a MUD using Mudsy.
 *
 * <p>Should contain a text area for displaying the MUD internals, a login
 * panel for logging in to the MUD (which disappears after use), a status
 * line to display progress in logging in, and an input field so that the user
 * can talk to the MUD once logged in.</p>
 */
public class MUDPanel extends Panel implements Runnable, ActionListener,
        MUDStatusListener {

/**
 * The hostname of the server we last attempted to connect to.
 */
	private String host;

/**
 * The port number of the server we last attempted to connect to.
 */
	private int port;

/**
 * Properties entry for the number of rows in the MUD text panel.
 */
	private final String MUDSY_GUI_ROWS_KEY = "mudsy.gui.rows";

/**
 * Properties entry for the number of columns in the MUD text panel.
 */
	private final String MUDSY_GUI_COLUMNS_KEY = "mudsy.gui.columns";

/**
 * The number of rows to request in the MUD text panel if no property entry is
 * found.
 */
	private final int DEFAULT_ROWS = 24;

/**
 * The number of columns to request in the MUD text panel if no property entry
 * is found.
 */
	private final int DEFAULT_COLUMNS = 72;

/**
 * The MUD link that ties us to the back-end for communications.
 */
 	private transient MUDLink link;

 /**
  * The optional login panel.  When this panel is non-null, we're not yet
  * logged in.
  */
	private transient LoginPanel login;

/**
 * The Text area where most of the user interface data appears.
 */
	private MUDTextArea textArea;

/**
 * The input area where the user sends data to the MUD.
 */
 	private MUDInput input;

/**
 * The status line at the bottom of the panel.
 */
	private Status status;

/**
 * The list of listeners for when MCP messages are received, used to ensure
 * that after a change in the connection new and old listeners are
 * re-notified.
 */
	private Vector theMCPListeners = new Vector();

/**
 * Creates a new MUD panel.
 *
 * <p>This panel will have a MUDTextArea, MUDInput, and Status, with the
 * MUDTextArea grabbing all excess screen space.</p>
 */
	public MUDPanel() {
		setLayout(new VertFillLayout());

		// Construct panels
		textArea = new MUDTextArea();
		input = new MUDInput();
		status = new Status();

		// "Center" marks the text area as the one VertFillLayout stretches. The order of the add
		// calls sets the top-to-bottom order: text, input, status.
		add(textArea, "Center");
		add(input);
		add(status);

		// Set sizes
		final int rows    = Mudsy.getResourceInt(MUDSY_GUI_ROWS_KEY,
		                                         DEFAULT_ROWS);
		// Sizes come from resources, falling back to 24 rows by 72 columns.
		final int columns = Mudsy.getResourceInt(MUDSY_GUI_COLUMNS_KEY,
		                                         DEFAULT_COLUMNS);
		textArea.setRows(rows);
		textArea.setColumns(columns);

		// Make it so the text area can't get the focus
		textArea.setEditable(false);
		// The text area is read-only, and any focus it gets is redirected to the input field.
		textArea.addFocusListener(input);

		// Fix up the input
		input.addActionListener(this);

		// Set up initial disconnection
		disconnected(null);
	}

/**
 * Returns the number of rows in the MUD text area.
 *
 * @return	The number of rows in the MUD text area.
 * @see		java.awt.TextArea#getRows
 */
	public int getTextAreaRows() {
		return textArea.getRows();
	}

/**
 * Sets the number of rows in the MUD text area.
 *
 * @param	in_rows The number of rows in the MUD text area.
 * @see		java.awt.TextArea#setRows
 */
	public void setTextAreaRows(int in_rows) {
		textArea.setRows(in_rows);
	}

/**
 * Returns the number of columns in the MUD text area.
 *
 * @return	The number of columns in the MUD text area.
 * @see		java.awt.TextArea#getColumns
 */
	public int getTextAreaColumns() {
		return textArea.getColumns();
	}

/**
 * Sets the number of columns in the MUD text area.
 *
 * @param	in_columns The new number of columns in the MUD text area.
 * @see		java.awt.TextArea#setColumns
 */
	public void setTextAreaColumns(int in_columns) {
		textArea.setColumns(in_columns);
	}

/**
 * Instructs this panel to reconnect to a specified MUD and port.
 *
 * @param	in_host The MUD to connect to.
 * @param	in_port The port on the MUD to connect to.
 */
	public void connectTo(String in_host, int in_port) {
		host     = in_host;
		port     = in_port;
		// Any previous link is replaced here without being closed or unhooked. close() does that
		// work.
		link = new MUDLink(in_host, in_port);
		link.addMUDStatusListener(this);
		link.addMUDTextListener(textArea);
		link.addMUDStatusListener(input);
		// Every stored MCP listener is replayed onto the new link, so listeners registered before
		// a connection, or on an earlier link, receive messages from this one.
		for (Enumeration e = theMCPListeners.elements() ;
        e.hasMoreElements() ;) {
			MCPMessageListener msl = (MCPMessageListener) e.nextElement();
			link.addMCPMessageListener(msl);
		}
	}

/**
 * Closes the current connection to the MUD.
 */
	public void close() {
		MUDLink oldLink;

		// The field is swapped out under the lock so only one caller gets the old link. Later
		// calls see null and do nothing.
		synchronized(this) {
			oldLink = link;
			link    = null;
		}
		if (oldLink != null) {
			oldLink.close();

			// Finish closing
			loginTerminated(null);
			// Listeners are removed only after the link is closed, so any status the link reports
			// while closing still reaches this panel and the input.
			oldLink.removeMUDStatusListener(this);
			oldLink.removeMUDTextListener(textArea);
			oldLink.removeMUDStatusListener(input);
			for (Enumeration e = theMCPListeners.elements() ;
            e.hasMoreElements() ;) {
				MCPMessageListener msl = (MCPMessageListener) e.nextElement();
				oldLink.removeMCPMessageListener(msl);
			}
		}
	}

/**
 * Returns the MUD link that ties us to the back-end for communications.
 *
 * @return	The MUD link that ties us to the back-end for communications.
 */
	public MUDLink getMUDLink() {
		return(link);
	}

/**
 * Runs in the background to manage the connection to the MUD.
 *
 * <p>Before running, should have subscribed to MUD status events and
 * MUD text events.</p>
 */
	public void run() {
		if (link != null) {
			// Runs the link's loop on the calling thread. With no link this returns at once.
			link.run();
		}
	}

	/////////////////////////////////////////
	// Login Process Methods
	/////////////////////////////////////////

/**
 * Removes the login panel and sets the status line to indicate login success.
 *
 * @param	user The name the user logged in under or the empty string.
 */
	public void loginTerminated(String user) {
		LoginPanel oldlogin;

		synchronized(this) {
			// The panel is swapped out under the lock so it is removed only once, even if a
			// success message and a disconnect both arrive.
			oldlogin = login;
			login	 = null;
		}

		if (oldlogin != null) {
			remove(oldlogin);
			validate();
			input.requestFocus();
		}

		// null means cleanup only and leaves the status untouched. "" shows "Logged in", and
		// "guest" would show "Logged in as guest".
		if (user != null) {
			// If we're logged in, put up a status message
			if (user.equals("")) {
				status.setText("Logged in");
			} else {
				status.setText("Logged in as " + user);
			}
		}
	}

/**
 * Clears the password field and reports the failed login in the status field.
 *
 * @param	user The user name that the login attempt was under.
 */
	public void loginFailed(String user) {
		login.loginFailed();
		// A null or empty name, as stored by Login for a blank user, gives the generic message.
		if (user != null && user.length() > 0) {
			status.setText("Login attempt failed for " + user);
		} else {
			status.setText("Login attempt failed");
		}
	}

/**
 * Sends a line to the MUD for any text typed into the input area, then
 * empties the field.  Any white space before or after the line is removed
 * and empty lines are not sent.  If there's no link, then this displays
 * "Not connected".
 *
 * @param	in_ae The action event causing this call. (Discarded.)
 */
	public void actionPerformed(ActionEvent in_ae) {
		if (link != null) {
			// The field is cleared even when the trimmed line is empty. With no link the text is
			// kept and only the status changes.
			String line = input.getText().trim();
			input.setText("");
			if (line.length() == 0) {
				return;
			}
			link.sendLine(line);
		} else {
			status.setText("Not connected");
		}
	}

	/////////////////////////////
	// MUDStatusListener methods
	/////////////////////////////

/**
 * Resets the status to indicate connection success and pastes up the login
 * panel.
 *
 * @param	in_mse The details of the connection.
 */
	public void connected(MUDStatusEvent in_mse) {
		status.setText("Connected to " + host + ":" + port + ".");
		// Each connection gets a fresh panel and Login. Login hooks into getMUDLink() in its
		// constructor, so the link must already be set when this runs.
		login = new LoginPanel();
		login.addLoginListener(new Login(this));
		// Index 0 puts the login panel above the text area.
		add(login, 0);
		validate();
		// The new panel has a blank user name, so focus goes to the user field.
		login.requestFocus();
	}

/**
 * Sets the status to indicate disconnection.
 *
 * @param	in_mse The details of the disconnection.
 */
	public void disconnected(MUDStatusEvent in_mse) {
		status.setText("Disconnected.");
	}

/**
 * Sets the status to indicate connection failure.
 *
 * @param	in_mse The details of the failed connection.
 */
	public void failed(MUDStatusEvent in_mse) {
		status.setText("Connection attempt failed.");
	}

	///////////////////////////////////
	// MCPMessageListener methods
	///////////////////////////////////

/**
  * Relays the given listener to anything we're talking to.  This keeps
  * listeners from having to watch our connection state.
  *
  * @param in_msl	The listener.
  */
	public void addMCPMessageListener(MCPMessageListener in_msl) {
		// The stored list is replayed by connectTo on later links. The Vector allows duplicates,
		// so a listener added twice is registered twice.
		theMCPListeners.addElement(in_msl);
		if (link != null) {
			link.addMCPMessageListener(in_msl);
		}
	}

/**
  * Removes the given listener from anything we're talking to and us.
  *
  * @param in_msl	The listener.
  */
	public void removeMCPMessageListener(MCPMessageListener in_msl) {
		theMCPListeners.removeElement(in_msl);
		if (link != null) {
			link.removeMCPMessageListener(in_msl);
		}
	}
}
