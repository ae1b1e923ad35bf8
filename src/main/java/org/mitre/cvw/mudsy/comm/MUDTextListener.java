/*
 * Receives each plain text line that MUDLink reads from the server.
 */
package org.mitre.cvw.mudsy.comm;

import java.util.EventListener;

public interface MUDTextListener extends EventListener {
   public void textReceived(MUDTextEvent e);
}
