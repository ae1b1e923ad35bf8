/*
 * Handles the "display-url" MCP package by opening the message's url through the applet's browser
 * context. performMCPMessage picks out that message and passes its url and target to
 * performDisplayURL. performDisplayURL drops text that does not parse as a URL or whose protocol
 * is not http or https, then starts a fresh thread that calls runDisplayURL. The field t keeps the
 * latest such thread, so a new request stops one still running. The package is offered at version
 * 1.0 only.
 */
package org.mitre.cvw.mudsy;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

import org.mitre.cvw.mcp.Message;
import org.mitre.cvw.mcp.Version;
import org.mitre.cvw.mudsy.comm.MCPMessageEvent;
import org.mitre.cvw.mudsy.comm.MCPMessageListener;

public class DisplayURL implements MCPMessageListener {
  private Applet applet;
  private Thread t;

  /**
   * Every display goes through the applet's context, so a null applet is refused with an
   * exception, thrown after the field is set.
   */
  public DisplayURL(Applet applet) throws Exception {
    this.applet = applet;
    if (applet == null) {
      throw new Exception("Applet can't be null");
    }
  }

  public void performMCPMessage(MCPMessageEvent event) {
    Message m = event.getMessage();
    if (m.getName() == "display-url") {
      performDisplayURL(m.getString("url"), m.getString("target"));
    }
  }

  public void performDisplayURL(String url, String target) {
    final URL rUrl;
    try {
      rUrl = new URL(url);
    } catch (MalformedURLException e) {
      return;
    }
    String protocol = rUrl.getProtocol();
    if (!"http".equalsIgnoreCase(protocol)
        && !"https".equalsIgnoreCase(protocol)) {
      return;
    }

    // Copied into a final local so the anonymous Runnable below can capture it.
    final String rTarget = target;
    // Show the URL in a new thread, stopping any previous one still running.
    if (t != null)
      if (t.isAlive())
        t.stop();
    t = new Thread(new Runnable() {
      public void run() {
        runDisplayURL(rUrl, rTarget);
      }
    });
    t.start();
  }

  public void runDisplayURL(URL url, String target) {
    // With no target the one-argument showDocument is used; otherwise the page goes to the named
    // frame or window.
    if (target == null) {
      applet.getAppletContext().showDocument(url);
    } else {
      applet.getAppletContext().showDocument(url, target);
    }
  }

  public String getMCPPackageName() {
    return "display-url";
  }

  /**
   * The minimum and maximum are both 1.0; MUDLink sends them in its negotiation line for this
   * package.
   */
  public Version getMinVersion() {
    return new Version(1, 0);
  }

  public Version getMaxVersion() {
    return new Version(1, 0);
  }
}
