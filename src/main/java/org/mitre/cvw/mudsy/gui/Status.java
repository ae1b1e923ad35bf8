package org.mitre.cvw.mudsy.gui;

import java.awt.Label;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * The text line used by the Mudsy program for showing status.
 */
public final class Status extends Label implements FocusListener {

/**
 * Creates a new status line.
 */
	public Status() {
		// The label listens to its own focus events.
		this.addFocusListener(this);
	}

/**
 * Shows a particular status.
 *
 * @param	status The new status string to associate with the panel.
 * @see		java.awt.Label#setText
 */
	public void showStatus(String status) {
		setText(status);
	}

/**
 * Does nothing when the focus is lost.
 */
	public void focusLost(FocusEvent fe) { }

/**
 * If the status gets focus, it transfers it to the next component.
 */
	public void focusGained(FocusEvent fe) {
		// Focus skips the status line and moves to the next component in traversal order.
		transferFocus();
	}
}
