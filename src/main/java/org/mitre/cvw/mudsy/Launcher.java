/*
 * Builds an AWT panel with a Go button, host and port fields and a status line, and runs a Client
 * on a background thread when the user submits. Enter in the host field moves focus to the port
 * field. Go, or Enter in the port field, calls actionPerformed, which checks the input, stores
 * host and port in fields and starts run on a new thread only when none is alive. run disables the
 * controls while the client runs and enables them again in a finally block. runLauncher wraps the
 * panel in a standalone frame, and its close box or File > Exit ends the process.
 */
package org.mitre.cvw.mudsy;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Panel for entering a host and port and launching the Mudsy client.
 */
public final class Launcher extends Panel
    implements ActionListener, FocusListener, Runnable {
  /**
   * Column widths of the host and port text fields.
   */
  private final int HOST_FIELD_SIZE = 30;
  private final int PORT_FIELD_SIZE = 6;

  private final Button goButton = new Button("Go");
  private final TextField hostField = new TextField(HOST_FIELD_SIZE);
  private final TextField portField = new TextField(PORT_FIELD_SIZE);
  private final Label status = new Label();

  private String font;

  private Applet applet;

  private Thread t;
  private String host;
  private int port;

  public Launcher(String host, int port, String font, Applet applet) {
    this.font = font;
    this.applet = applet; // For DisplayURL
    if (host != null)
      hostField.setText(host);

    // Only a positive port fills the field, so the 0 that Mudsy passes for "no port" leaves it
    // blank.
    if (port > 0)
      portField.setText(String.valueOf(port));

    // One column: the input row first, then the status label.
    setLayout(new GridLayout(0, 1));
    {
      Panel p = new Panel();
      // The panel, the labels, the status line and the Launcher itself all listen for focus, and
      // focusGained sends focus on to a text field.
      p.addFocusListener(this);
      p.add(goButton);
      {
        Label l = new Label(" Host:");
        l.addFocusListener(this);
        p.add(l);
      }
      p.add(hostField);
      {
        Label l = new Label(" Port:");
        l.addFocusListener(this);
        p.add(l);
      }
      p.add(portField);
      add(p);
    }
    status.addFocusListener(this);
    add(status);

    goButton.addActionListener(this);
    hostField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        portField.requestFocus();
      }
    });
    portField.addActionListener(this);

    addFocusListener(this);

    setReady(true);
  }

  private void showStatus(String s) {
    status.setText(new StringBuffer(" Status: ").append(s).toString());
  }

  private void setReady(boolean ready) {
    goButton.setEnabled(ready);
    hostField.setEnabled(ready);
    portField.setEnabled(ready);
    if (ready) {
      showStatus("ready to launch");
      requestFocus();
    } else {
      showStatus("running");
    }
  }

  /**
   * An empty host field gets focus first; once a host is entered, focus goes to the port field.
   */
  public void requestFocus() {
    if (hostField.getText().length() == 0) {
      hostField.requestFocus();
    } else {
      portField.requestFocus();
    }
  }

  public void focusGained(FocusEvent e) {
    requestFocus();
  }

  public void focusLost(FocusEvent e) {
  }

  public void actionPerformed(ActionEvent e) {
    // The host is trimmed, and a blank host makes the action do nothing.
    host = hostField.getText().trim();
    if (host.length() == 0)
      return;

    String portStr = portField.getText();
    // Reset to 0 so that text which fails to parse ends up rejected below. For example, "23a"
    // fails and stays 0, and "-5" parses but is not positive, so neither launches.
    port = 0;
    if (portStr != null) {
      try {
        port = Integer.parseInt(portStr);
      } catch (NumberFormatException ex) {
      }
    }
    if (port <= 0)
      return;

    // Only one client thread runs at a time, and a request while one is alive is ignored.
    if (t == null || !t.isAlive()) {
      t = new Thread(this);
      t.start();
    }
  }

  public void run() {
    // Copied into locals because a later actionPerformed overwrites the fields before it checks
    // whether this thread is alive.
    String host = this.host;
    int port = this.port;
    setReady(false);

    try {
      Client client = new Client(host, port, font);
      // Only the applet path adds DisplayURL; runLauncher passes a null applet, so its frame does
      // not handle display-url.
      if (applet != null)
        try {
          client.addMCPMessageListener(new DisplayURL(applet));
        } catch (Exception e) {
          // DisplayURL only throws for a null applet
        }
      client.run();
    } finally {
      // The controls come back whether client.run returns or throws.
      setReady(true);
    }
  }

  public static void runLauncher(String host, int port, String font) {
    Frame frame = new Frame("Mudsy Launcher");

    if (font != null) {
      // Font.decode turns the font text into a Font for the frame, and AWT children without their
      // own font inherit it.
      frame.setFont(Font.decode(font));
    }

    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });

    frame.setMenuBar(createMenuBar());
    frame.add(new Launcher(host, port, font, null));
    frame.pack();
    frame.show();
  }

  private static MenuBar createMenuBar() {
    MenuBar menuBar = new MenuBar();
    Menu menu = new Menu("File");
    menuBar.add(menu);
    MenuItem menuItem = new MenuItem("Exit",
        new MenuShortcut('X'));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.exit(0);
      }
    });
    menu.add(menuItem);
    return menuBar;
  }
}
