/*
 * Receives MUDLink's connection news: connected then disconnected, or failed when the connection
 * cannot be set up.
 */
package org.mitre.cvw.mudsy.comm;

import java.util.EventListener;

public interface MUDStatusListener extends EventListener {
  public void connected(MUDStatusEvent e);

  public void disconnected(MUDStatusEvent e);

  public void failed(MUDStatusEvent e);
}
