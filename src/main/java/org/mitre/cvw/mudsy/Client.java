package org.mitre.cvw.mudsy;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.mitre.cvw.mudsy.comm.MCPMessageListener;
import org.mitre.cvw.mudsy.gui.MUDPanel;

/**
 * The session window: a frame holding a MUDPanel connected to one server.
 */
public final class Client {
  /**
   * The server to connect to, and the font for the window.
   */
  private String host;
  private int port;
  private String font;
  /**
   * The panel that shows the session.
   */
  private final MUDPanel panel = new MUDPanel();

  /**
   * Set once the user has closed the window.
   */
  private boolean closed;

  /**
   * A null font leaves the default one.
   */
  public Client(String host, int port, String font) {
    this.host = host;
    this.port = port;
    this.font = font;
  }

  /**
   * Hands the listener on to the panel, which adds it to each link it makes.
   */
  public void addMCPMessageListener(MCPMessageListener l) {
    panel.addMCPMessageListener(l);
  }

  /**
   * Opens the window and runs the session on the calling thread. Returns
   * once the user has closed the window, which closes the link; when the
   * server ends the session first, the window stays up until then.
   */
  public void run() {
    final Frame frame = new Frame(new StringBuffer("Mudsy: ").append(host)
        .append(":").append(port).toString());
    if (font != null) {
      frame.setFont(Font.decode(font));
    }
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        panel.close();
        frame.dispose();
        synchronized (Client.this) {
          closed = true;
          Client.this.notifyAll();
        }
      }
    });
    frame.add(panel);
    frame.pack();
    frame.show();

    panel.connectTo(host, port);
    panel.run();
    synchronized (this) {
      while (!closed) {
        try {
          wait();
        } catch (InterruptedException ex) {
        }
      }
    }
  }
}
