/*
 * Owns one socket connection to a MUD server and passes what it reads to three listener lists. run
 * opens the socket, sets up a line reader and an auto-flushing writer, and hands over to
 * connectedLoop. connectedLoop sends plain lines to text listeners and sends lines starting with
 * "#$#" through an MCP Parser to processMCP. A failed connection reports failed, and the end of a
 * session reports disconnected. processMCP answers the server's "mcp" greeting with a fresh
 * authentication key and one negotiation line per registered MCP listener, then drops later
 * messages whose key does not match. The listener lists share this object's lock and are copied
 * before each notification.
 */
package org.mitre.cvw.mudsy.comm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Vector;

import org.mitre.cvw.mcp.Message;
import org.mitre.cvw.mcp.Parser;
import org.mitre.cvw.mudsy.Mudsy;

/**
 * Handles the server connection.
 */
public class MUDLink implements Runnable {
  /**
   * Both flags are read from Mudsy's bundle once per instance; log prints when either one is true.
   */
  private final String MUDSY_COMM_LOG_KEY = "mudsy.comm.log";
  private final String MUDSY_COMM_DEBUG_KEY = "mudsy.comm.debug";
  private final boolean showLog =
      Mudsy.getResourceBoolean(MUDSY_COMM_LOG_KEY);
  private final boolean debug =
      Mudsy.getResourceBoolean(MUDSY_COMM_DEBUG_KEY);

  private String host;
  private int port;

  private Socket srv;
  private PrintWriter out;
  private String MCPAuthKey;
  /**
   * Add and remove are synchronized on this object, the same lock the notify methods take while
   * copying.
   */
  private Vector statusListeners = new Vector();
  private Vector textListeners = new Vector();
  private Vector MCPListeners = new Vector();

  public MUDLink(String host, int port) {
    this.host = host;
    this.port = port;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String s) {
    host = s;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int n) {
    port = n;
  }

  public String getMCPAuthKey() {
    return MCPAuthKey;
  }

  public synchronized void addMUDStatusListener(MUDStatusListener l) {
    statusListeners.addElement(l);
  }

  public synchronized void removeMUDStatusListener(MUDStatusListener l) {
    statusListeners.removeElement(l);
  }

  /**
   * The list is copied under the lock and the listeners are called outside it, so a listener can
   * add or remove listeners without disturbing the loop or holding the lock.
   */
  private void notifyMUDConnected() {
    MUDStatusEvent e = new MUDStatusEvent(this);
    Vector v;
    int i;
    synchronized (this) {
      v = (Vector)statusListeners.clone();
    }
    for (i=0; i < v.size(); i++) {
      ((MUDStatusListener)v.elementAt(i)).connected(e);
    }
  }

  private void notifyMUDDisconnected() {
    MUDStatusEvent e = new MUDStatusEvent(this);
    Vector v;
    int i;
    synchronized (this) {
      v = (Vector)statusListeners.clone();
    }
    for (i=0; i < v.size(); i++) {
      ((MUDStatusListener)v.elementAt(i)).disconnected(e);
    }
  }

  private void notifyMUDFailed() {
    MUDStatusEvent e = new MUDStatusEvent(this);
    Vector v;
    int i;
    synchronized (this) {
      v = (Vector)statusListeners.clone();
    }
    for (i=0; i < v.size(); i++) {
      ((MUDStatusListener)v.elementAt(i)).failed(e);
    }
  }

  public synchronized void addMUDTextListener(MUDTextListener l) {
    textListeners.addElement(l);
  }

  public synchronized void removeMUDTextListener(MUDTextListener l) {
    textListeners.removeElement(l);
  }

  private void notifyMUDText(String line) {
    MUDTextEvent e = new MUDTextEvent(this, line);
    Vector v;
    int i;
    synchronized (this) {
      v = (Vector)textListeners.clone();
    }
    for (i=0; i < v.size(); i++) {
      ((MUDTextListener)v.elementAt(i)).textReceived(e);
    }
  }

  public synchronized void addMCPMessageListener(MCPMessageListener l) {
    MCPListeners.addElement(l);
  }

  public synchronized void removeMCPMessageListener(MCPMessageListener l) {
    MCPListeners.removeElement(l);
  }

  private void notifyOfMCPMessage(Message mcp) {
    MCPMessageEvent e = new MCPMessageEvent(this, mcp);
    Vector v;
    int i;
    synchronized (this) {
      // Clone so listeners may join or leave while notifying.
      v = (Vector)MCPListeners.clone();
    }
    for (i=0; i < v.size(); i++) {
      ((MCPMessageListener)v.elementAt(i)).performMCPMessage(e);
    }
  }

  public void run() {
    BufferedReader b;
    try {
      // An unknown or unreachable host throws an IOException here, which leads to a failed
      // notification; connected is not sent in that case.
      srv = new Socket(host, port);
      OutputStreamWriter osw = new OutputStreamWriter(srv.getOutputStream());
      b = new BufferedReader(new InputStreamReader(srv.getInputStream()));
      // Auto-flush is on, so each println in sendLine goes to the server at once.
      out = new PrintWriter(new BufferedWriter(osw), true);
      connectedLoop(b);
    } catch (IOException ex) {
      log(new StringBuffer("Connection failed: ")
          .append(ex.getMessage()).toString());
      notifyMUDFailed();
    } finally {
      // Runs after a failure and after a normal session, clearing the key and the writer as well
      // as the socket.
      close();
    }
  }

  private void connectedLoop(BufferedReader b) {
    try {
      log(new StringBuffer("Connected to ").append(host)
          .append(":").append(port).toString());
      notifyMUDConnected();
      Parser p = new Parser();
      // The loop ends on end of stream, on the server's redirect notice or on a read error, and
      // each path passes through finally, so disconnected follows the connected sent above.
      while (true) {
        String s = b.readLine();
        if (s == null) {
          return;
        }
        // The redirect notice ends the session and is not passed to text listeners.
        if (s.startsWith("*** Redirecting connection to new port")) {
          return;
        }
        if (s.startsWith("#$#")) {
          // processMCP ignores a null result, so such lines reach no listener.
          processMCP(p.parseMessageLine(s));
          continue;
        }
        notifyMUDText(s);
      }
    } catch (IOException ex) {
    } finally {
      log(new StringBuffer("Disconnected from ").append(host)
          .append(":").append(port).toString());
      notifyMUDDisconnected();
    }
  }

  public void close() {
    // Once the key is cleared, processMCP rejects every message except x-login-failed until a new
    // "mcp" greeting arrives.
    MCPAuthKey = null;
    out = null;
    Socket s;
    // The socket is taken and set to null under the lock, so when two close calls overlap only one
    // gets the socket to close.
    synchronized (this) {
      s = srv;
      srv = null;
    }
    if (s != null) {
      try {
        s.close();
      } catch (IOException ex) {
      }
    }
  }

  public void sendLine(String s) {
    // A local copy, so a close on another thread cannot null the writer between the check and the
    // println; lines sent after close are dropped.
    PrintWriter p = out;
    if (p != null) {
      p.println(s);
    }
  }

  public void sendMCPMessage(Message mcp) {
    mcp.display(out);
  }

  /**
   * The message carries the current session key, which is null before the greeting and after
   * close.
   */
  public Message makeMessage(String s) {
    return new Message(s, MCPAuthKey);
  }

  private void processMCP(Message m) {
    if (m == null)
      return;
    if (debug) {
      log(new StringBuffer("Got: ").append(m).toString());
    }

    if (m.getName() == "mcp") {
      // A new random key is made on each greeting, so a repeated greeting replaces the previous
      // key.
      int i = new SecureRandom().nextInt();
      if (i < 0)
        i = -i;
      MCPAuthKey = String.valueOf(i).intern();
      log("Authentication key generated");

      sendLine(new StringBuffer("#$#mcp version: 2.1 to: 2.1 authentication-key: ")
          .append(MCPAuthKey).toString());

      doMCPNegotiation();
    } else if (m.getName() != "x-login-failed" && (MCPAuthKey == null
        || MCPAuthKey != m.getAuth())) {
      // Reached for any message other than x-login-failed when no key exists yet or the message's
      // key differs; such messages are logged and never reach listeners.
      log(new StringBuffer("Bad authentication key: ").append(m)
          .toString());
      return;
    }
    // The "mcp" greeting and x-login-failed are delivered to listeners as well.
    notifyOfMCPMessage(m);
  }

  private void log(String s) {
    // Turning on debug also turns on logging.
    if (showLog || debug) {
      System.err.println(s);
    }
  }

  /**
   * Sends the mcp-negotiate package first, then one can line per copied listener with its package
   * name and version range, then the end line, all tagged with the current key.
   */
  private void doMCPNegotiation() {
    Vector v;
    // Clone so listeners may join or leave during negotiation.
    synchronized(this) {
      v = (Vector)MCPListeners.clone();
    }
    sendLine(new StringBuffer("#$#mcp-negotiate-can ")
        .append(MCPAuthKey)
        .append(" package: mcp-negotiate min-version: 2.0 max-version: 2.0")
        .toString());
    for (int i = 0; i < v.size(); i++) {
      MCPMessageListener l = (MCPMessageListener)v.elementAt(i);
      sendLine(new StringBuffer("#$#mcp-negotiate-can ")
          .append(MCPAuthKey).append(" package: ")
          .append(l.getMCPPackageName()).append(" min-version: ")
          .append(l.getMinVersion()).append(" max-version: ")
          .append(l.getMaxVersion()).toString());

    }
    sendLine(new StringBuffer("#$#mcp-negotiate-end ")
        .append(MCPAuthKey).toString());
  }
}
