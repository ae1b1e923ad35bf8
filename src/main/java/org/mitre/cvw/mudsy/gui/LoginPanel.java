package org.mitre.cvw.mudsy.gui;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

/**
 * The panel shown to prompt the user for an ID and a password.
 *
 * <p>Focus given to the panel or its labels is passed on to the user or
 * password field.
 */
public final class LoginPanel
 extends Panel
 implements ActionListener, FocusListener {

/**
 * How many columns wide to make the text fields.
 */
	private static final int FIELD_SIZE = 20;

/**
 * The vector of registered listeners consulted when deciding who to notify
 * of login events.
 */
	private Vector loginListeners = new Vector();

/**
 * The text field for user input.
 */
	private final TextField user = new TextField(FIELD_SIZE);

/**
 * The text field for password input.
 */
	private final TextField password = new TextField(FIELD_SIZE);

/**
 * Constructs a new instance of this class with a username already filled in.
 *
 * @param	in_user The user name to use or null to provide an empty username.
 */
	public LoginPanel(String in_user) {
		// With null the user field stays empty, so requestFocus sends focus to the user field
		// instead of the password.
		if (in_user != null) {
			user.setText(in_user);
		}

		setLayout(new FlowLayout());
		Label l;
		Container fields = new Panel(new GridLayout(0,1));
		l = new Label("User name:", Label.RIGHT);
		// Labels forward focus through focusGained, so focus that lands on a label ends up in a
		// text field.
		l.addFocusListener(this);
		fields.add(l);
		l = new Label("Password:", Label.RIGHT);
		l.addFocusListener(this);
		fields.add(l);
		add(fields);

		fields = new Panel(new GridLayout(0,1));
		password.setEchoChar('*');
		password.addActionListener(this);
		// Enter in the user field only moves focus to the password field. A login is fired only by
		// Enter in the password field, whose action listener is this panel.
		user.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				password.requestFocus();
			}
		});
		fields.add(user);
		fields.add(password);
		add(fields);

		// The panel itself also forwards any focus it receives to a text field.
		addFocusListener(this);
	}

/**
 * Constructs a new instance of this class (with a blank username).
 */
	public LoginPanel() {
		this(null);
	}

/**
 * Clears the password field after a failed login.
 */
	public void loginFailed() {
		// The user name is kept, so requestFocus will put the cursor back in the password field.
		password.setText("");
	}

/**
 * If the user text field has anything in it, then request the focus for the
 * password field, otherwise, request focus for the user text field.
 */
	public void requestFocus() {
		if (user.getText().length() > 0) {
			password.requestFocus();
		} else {
			user.requestFocus();
		}
	}

	///////////////////////////
	// FocusListener Interface
	///////////////////////////

/**
 * Requests focus when this panel gets focus.
 */
	public void focusGained(FocusEvent fe) {
		requestFocus();
	}

/**
 * Ignores all focus loss events on this panel.
 */
	public void focusLost(FocusEvent fe) { }

	////////////////////////////
	// ActionListener interface
	////////////////////////////

/**
 * Catches actions, which can only occur when the password field
 * gets the "enter" key.
 */
	public void actionPerformed(ActionEvent ae) {
		// The user name is trimmed and the password is not, so leading or trailing spaces in a
		// password are sent.
		notifyOfLogin(user.getText().trim(), password.getText());
	}

	/////////////////////////////////
	// Handling of LoginListener list
	/////////////////////////////////

/**
 * Adds a new LoginListener to the list that we tell about login events.
 *
 * @param	ll The new LoginListener to add.
 */
	public synchronized void addLoginListener(LoginListener ll) {
		loginListeners.addElement(ll);
	}

/**
 * Removes the given LoginListener from the list that we tell about login
 * events.
 *
 * @param	ll The LoginListener to remove.
 */
	public synchronized void removeLoginListener(LoginListener ll) {
		loginListeners.removeElement(ll);
	}

/**
 * Notify all listeners that a login event has occured.
 *
 * @param	userid The user ID from the login.
 * @param	password The password from the login.
 */
	private void notifyOfLogin(String userid, String password) {
		// One event object is shared by every listener.
		LoginEvent le = new LoginEvent(this, userid, password);
		Vector     targets;

		synchronized(this) {
			// Listeners are copied under the lock and then called outside it, so a listener can
			// add or remove listeners during performLogin without disturbing this loop.
			targets = (Vector) loginListeners.clone();
		}

		for (int i = 0; i < targets.size(); ++i) {
			LoginListener ll = (LoginListener) targets.elementAt(i);

			ll.performLogin(le);
		}
	}
}
