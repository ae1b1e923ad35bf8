/*
 * An event with only a source, telling status listeners about a connection change.
 */
package org.mitre.cvw.mudsy.comm;

import java.util.EventObject;

public class MUDStatusEvent extends EventObject {

  public MUDStatusEvent(Object s) {
    super(s);
  }
}
