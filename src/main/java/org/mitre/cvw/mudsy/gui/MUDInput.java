package org.mitre.cvw.mudsy.gui;

import java.awt.Color;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import org.mitre.cvw.mudsy.comm.MUDStatusEvent;
import org.mitre.cvw.mudsy.comm.MUDStatusListener;

/**
 * The input area for the Mudsy user interface.
 */
final class MUDInput extends TextField implements MUDStatusListener,
		FocusListener {

/**
  * Creates a new application input field.
  */
	public MUDInput() {
		// Starts disabled and grey until a connected event arrives. disconnected returns the field
		// to this same state.
		setEnabled(false);
		setEditable(false);
		setBackground(Color.lightGray);
	}

	/////////////////////////////
	// MUDStatusListener methods
	/////////////////////////////

  /**
    * Connection event processing.
    *
    * @param in_mse	The event.
    */
	public void connected(MUDStatusEvent in_mse) {
		setEnabled(true);
		setEditable(true);
		setBackground(Color.white);
	}

  /**
    * Disconnect event processing.
    *
    * @param in_mse	The event.
    */
	public void disconnected(MUDStatusEvent in_mse) {
		setEnabled(false);
		setEditable(false);
		setBackground(Color.lightGray);
	}

  /**
    * Connection failed processing.
    *
    * @param in_mse	The event.
    */
	public void failed(MUDStatusEvent in_mse) { }

  /////////////////////
  // Focus listeners
  /////////////////////

  public void focusGained(FocusEvent in_fe) {
    // MUDPanel registers this field as a focus listener on its text area, so focus that lands on
    // the text area is pulled here.
    requestFocus();
  }

  public void focusLost(FocusEvent in_fe) { }
}
