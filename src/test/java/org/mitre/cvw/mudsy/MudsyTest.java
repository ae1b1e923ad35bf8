package org.mitre.cvw.mudsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.mitre.cvw.mudsy.gui.LoginPanel;
import org.mitre.cvw.mudsy.gui.MUDPanel;

/**
 * Runs the client's jobs against a loopback server played by the test.
 */
public class MudsyTest {
  private ServerSocket server;
  private Socket socket;
  private BufferedReader in;
  private PrintWriter out;

  /**
   * Closes every window left open, so that each test finds its own, and the server.
   */
  @After
  public void tearDown() throws Exception {
    Frame[] frames = Frame.getFrames();
    for (int i = 0; i < frames.length; i++) {
      // Disposed frames stay in getFrames, so only displayable ones get the event. A closing
      // event, unlike dispose, runs the window's own handler; for a Client that closes the panel
      // and ends the wait in run.
      if (frames[i].isDisplayable()) {
        frames[i].dispatchEvent(new WindowEvent(frames[i], WindowEvent.WINDOW_CLOSING));
      }
    }
    // The launcher and applet-parameter tests may never open a server.
    if (server != null) {
      server.close();
    }
  }

  @Test
  public void sessionShowsTextAndSendsTypedLines() throws Exception {
    // startClient returns only after the connection has been accepted, so out already reaches the
    // client.
    Thread t = startClient();
    out.println("Welcome to the test MUD.");
    Frame frame = sessionFrame();
    // Client.run adds the panel as the frame's only child.
    MUDPanel panel = (MUDPanel)frame.getComponent(0);
    waitForText(child(panel, TextArea.class), "Welcome to the test MUD.");

    TextField input = (TextField)child(panel, TextField.class);
    input.setText("  look  ");
    panel.actionPerformed(null);
    // The expected line shows that the typed text goes out trimmed.
    assertEquals("look", in.readLine());

    // Once the server end is closed, the window stays up, and run returns only after the closing
    // event that follows.
    socket.close();
    waitForText(child(panel, Label.class), "Disconnected.");
    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    // The bounded join lets a run that never returns fail the assertion instead of hanging the
    // test.
    t.join(5000);
    assertFalse(t.isAlive());
  }

  @Test
  public void loginFailsThenSucceedsAndNegotiates() throws Exception {
    startClient();
    MUDPanel panel = (MUDPanel)sessionFrame().getComponent(0);
    Label status = (Label)child(panel, Label.class);
    // Text is shown only after the login panel is up.
    out.println("Log in.");
    waitForText(child(panel, TextArea.class), "Log in.");
    LoginPanel login = (LoginPanel)child(panel, LoginPanel.class);
    // The login panel's second child holds the fields: user name first, password second.
    Container fields = (Container)login.getComponent(1);
    TextField password = (TextField)fields.getComponent(1);
    ((TextField)fields.getComponent(0)).setText("guest");

    password.setText("bad");
    login.actionPerformed(null);
    assertEquals("co guest bad", in.readLine());
    // On x-login-failed the status is expected to name the user, and the password field to be
    // emptied.
    out.println("#$#x-login-failed");
    waitForText(status, "Login attempt failed for guest");
    assertEquals("", password.getText());

    password.setText("pw");
    login.actionPerformed(null);
    assertEquals("co guest pw", in.readLine());
    // After a good login the client answers the greeting with its key and then announces x-login.
    String key = greet();
    assertEquals("#$#mcp-negotiate-can " + key
        + " package: x-login min-version: 1.0 max-version: 1.0", in.readLine());
    assertEquals("#$#mcp-negotiate-end " + key, in.readLine());
    waitForText(status, "Logged in as guest");
    assertNull(child(panel, LoginPanel.class));
  }

  @Test
  public void launcherIgnoresBadInputAndStartsClient() throws Exception {
    // A blank host, a port of "x" and port 0 are tried in turn, and the assertNull below checks
    // that none of them opened a session.
    Launcher launcher = new Launcher(" ", 7, null, null);
    launcher.actionPerformed(null);
    // The form is the launcher's first child; the host field is its third child and the port field
    // its fifth.
    Container p = (Container)launcher.getComponent(0);
    TextField host = (TextField)p.getComponent(2);
    TextField port = (TextField)p.getComponent(4);
    host.setText("127.0.0.1");
    port.setText("x");
    launcher.actionPerformed(null);
    port.setText("0");
    launcher.actionPerformed(null);
    // Half a second lets any wrongly started client open its window before the check.
    Thread.sleep(500);
    assertNull(openSession());

    // Nothing listens on a port just closed.
    ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    port.setText(String.valueOf(closed.getLocalPort()));
    closed.close();
    launcher.actionPerformed(null);
    Frame frame = sessionFrame();
    // Even a refused connection opens the session window, with the failure in its status label.
    waitForText(child((Container)frame.getComponent(0), Label.class), "Connection attempt failed.");
    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    // The launcher's second child shows its status again once the session window is closed.
    waitForText(launcher.getComponent(1), "ready to launch");
  }

  @Test
  public void appletInitShowsLauncherFilledFromParameters() throws Exception {
    Launcher launcher = startApplet(new Vector(), "example.org", "4000");
    Container p = (Container)launcher.getComponent(0);
    assertEquals("example.org", text(p.getComponent(2)));
    assertEquals("4000", text(p.getComponent(4)));
  }

  @Test
  public void displayURLReachesAppletContext() throws Exception {
    server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Vector shown = new Vector();
    Launcher launcher = startApplet(shown, "127.0.0.1", String.valueOf(server.getLocalPort()));
    launcher.actionPerformed(null);
    accept();
    String key = greet();
    // Started from the applet, the client announces display-url, where the Client session
    // announced x-login.
    assertEquals("#$#mcp-negotiate-can " + key
        + " package: display-url min-version: 1.0 max-version: 1.0", in.readLine());
    // With a 1 in front it is not the client's key, so this message must not reach showDocument;
    // the ftp address after it must not either.
    out.println("#$#display-url 1" + key + " url: \"http://example.org/wrong-key\"");
    out.println("#$#display-url " + key + " url: \"ftp://example.org/\"");
    out.println("#$#display-url " + key + " url: \"http://example.org/page\" target: _blank");
    // Polls until the first address is shown; the single entry then shows that the two earlier
    // messages were dropped.
    for (int i = 0; i < 50 && shown.size() == 0; i++) {
      Thread.sleep(100);
    }
    assertEquals("[http://example.org/page _blank]", shown.toString());
  }

  /**
   * Starts an applet whose stub gives host and port as parameters and whose
   * context adds each address it is asked to show, with its target, to shown.
   */
  private Launcher startApplet(final Vector shown, final String host, final String port) {
    final Mudsy applet = new Mudsy();
    // One handler serves both interfaces: getAppletContext returns the proxy itself, so
    // showDocument calls come back here, and every other method answers null.
    InvocationHandler h = new InvocationHandler() {
      public Object invoke(Object proxy, Method m, Object[] args) {
        if (m.getName().equals("getParameter")) {
          return args[0].equals("host") ? host : args[0].equals("port") ? port : null;
        } else if (m.getName().equals("getAppletContext")) {
          return proxy;
        } else if (m.getName().equals("showDocument")) {
          shown.addElement(args[0] + " " + args[1]);
        }
        return null;
      }
    };
    applet.setStub((AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {AppletStub.class, AppletContext.class}, h));
    applet.init();
    return (Launcher)applet.getComponent(0);
  }

  /**
   * Starts a Client on its own thread against a loopback server, and accepts its connection.
   */
  private Thread startClient() throws Exception {
    // Port 0 lets the system pick a free port, and a backlog of 1 is enough for one client.
    server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    final Client client = new Client("127.0.0.1", server.getLocalPort(), null);
    Thread t = new Thread(new Runnable() {
      public void run() {
        client.run();
      }
    });
    t.start();
    accept();
    return t;
  }

  /**
   * Sends the MCP greeting and reads the client's key line and its first
   * negotiation line; returns the key.
   */
  private String greet() throws Exception {
    out.println("#$#mcp version: 2.1 to: 2.1");
    String keyLine = in.readLine();
    // The key is the last word of the reply, and on failure the whole line is the message.
    assertTrue(keyLine, keyLine.startsWith("#$#mcp version: 2.1 to: 2.1 authentication-key: "));
    String key = keyLine.substring(keyLine.lastIndexOf(' ') + 1);
    // mcp-negotiate is expected to be announced first, before any other package.
    assertEquals("#$#mcp-negotiate-can " + key
        + " package: mcp-negotiate min-version: 2.0 max-version: 2.0", in.readLine());
    return key;
  }

  /**
   * Accepts the client's connection, reading it with a five-second limit.
   */
  private void accept() throws Exception {
    socket = server.accept();
    // The read timeout makes a client that sends nothing fail with an exception rather than hang
    // readLine.
    socket.setSoTimeout(5000);
    in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    // Autoflush sends each println to the client at once.
    out = new PrintWriter(socket.getOutputStream(), true);
  }

  /**
   * The open session window, or null.
   */
  private static Frame openSession() {
    Frame[] frames = Frame.getFrames();
    for (int i = 0; i < frames.length; i++) {
      if (frames[i].isDisplayable() && frames[i].getTitle().startsWith("Mudsy: ")) {
        return frames[i];
      }
    }
    return null;
  }

  /**
   * Waits for the session window to open.
   */
  private static Frame sessionFrame() throws Exception {
    // Fifty tries at 100 ms give the window five seconds to open.
    for (int i = 0; i < 50 && openSession() == null; i++) {
      Thread.sleep(100);
    }
    assertNotNull(openSession());
    return openSession();
  }

  /**
   * The first child of c of class k, or null.
   */
  private static Component child(Container c, Class k) {
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++) {
      // isInstance also matches subclasses of k.
      if (k.isInstance(children[i])) {
        return children[i];
      }
    }
    return null;
  }

  /**
   * The text of a label or a text component.
   */
  private static String text(Component c) {
    // Any component that is not a Label is cast to TextComponent.
    return (c instanceof Label) ? ((Label)c).getText() : ((TextComponent)c).getText();
  }

  /**
   * Waits up to five seconds for the component's text to hold part.
   */
  private static void waitForText(Component c, String part) throws Exception {
    for (int i = 0; i < 50 && text(c).indexOf(part) < 0; i++) {
      Thread.sleep(100);
    }
    assertTrue(text(c), text(c).indexOf(part) >= 0);
  }
}
