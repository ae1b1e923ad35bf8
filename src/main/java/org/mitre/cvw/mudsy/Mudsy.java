/*
 * Starts the MUD client either as an applet or as an application. Both paths load the "mudsy"
 * resource bundle once into a static field, which other classes read through the getResource
 * helpers, then choose host, port and font. init prefers applet parameters over bundle values and
 * always shows a Launcher panel. main takes host and port from the command line or the bundle and
 * connects at once, but it opens the launcher frame when mudsy.launch is true or when host or port
 * is missing.
 */
package org.mitre.cvw.mudsy;

import java.applet.Applet;
import java.awt.Label;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A Java MUD client.
 */
public final class Mudsy extends Applet {
  private static final String MUDSY_PROPERTIES = "mudsy";
  private static final String MUDSY_HOST_KEY = "mudsy.host";
  private static final String MUDSY_PORT_KEY = "mudsy.port";
  private static final String MUDSY_LAUNCH_KEY = "mudsy.launch";
  private static final String MUDSY_FONT_KEY = "mudsy.font";
  /**
   * Static, so MUDLink reads its settings through getResourceString. While it is null every lookup
   * gives null or the caller's default.
   */
  private static ResourceBundle resources;

  public void init() {
    if (resources == null) {
      try {
        resources = ResourceBundle.getBundle(MUDSY_PROPERTIES);
      } catch (MissingResourceException ex) {
        add(new Label("mudsy.properties not found"));
        return;
      }
    }

    String host = getParameter("host");
    if (host == null) {
      host = getResourceString(MUDSY_HOST_KEY);
    }

    String portStr = getParameter("port");
    if (portStr == null) {
      portStr = getResourceString(MUDSY_PORT_KEY);
    }
    // 0 means no port: a missing value or unparsable text both leave 0, and Launcher then shows a
    // blank port field.
    int port = 0;
    if (portStr != null) {
      try {
        port = Integer.parseInt(portStr);
      } catch (NumberFormatException ex) {
      }
    }

    String font = getParameter("font");
    if (font == null) {
      font = getResourceString(MUDSY_FONT_KEY);
    }

    add(new Launcher(host, port, font, this));
  }

  public static void main(String[] args) {
    // Accepts at most HOST and PORT; more arguments print usage and exit.
    if (args.length > 2) {
      usage();
      return;
    }

    if (resources == null) {
      try {
        resources = ResourceBundle.getBundle(MUDSY_PROPERTIES);
      } catch (MissingResourceException ex) {
        System.err.println("mudsy.properties not found");
        usage();
        return;
      }
    }

    // The comparison ignores case, so mudsy.launch=TRUE also turns the launcher on.
    boolean showLauncher = getResourceBoolean(MUDSY_LAUNCH_KEY);

    String host;
    if (args.length > 0) {
      host = args[0];
    } else {
      host = getResourceString(MUDSY_HOST_KEY);
    }
    if (host == null)
      showLauncher = true;

    int port = 0;
    if (args.length > 1) {
      try {
        port = Integer.parseInt(args[1]);
      } catch (NumberFormatException ex) {
      }
    } else {
      port = getResourceInt(MUDSY_PORT_KEY, 0);
    }
    // For example, a PORT argument of "abc" fails to parse, leaves 0 and opens the launcher
    // instead of connecting.
    if (port <= 0)
      showLauncher = true;

    String font = getResourceString(MUDSY_FONT_KEY);

    try {
      if (showLauncher) {
        Launcher.runLauncher(host, port, font);
      } else {
        (new Client(host, port, font)).run();
        // Force quit once the client returns.
        System.exit(0);
      }
    } catch (final Throwable e) { // includes AssertionError
      // Any Throwable from the launcher setup or the client is printed with its stack trace, and
      // the process exits with status 1.
      System.err.println(
          new StringBuffer("uncaught exception: ").append(e).toString());
      e.printStackTrace();
      System.exit(1);
    }
  }

  private static void usage() {
    System.err.println(new StringBuffer("Usage: java ")
      .append(Mudsy.class.getName())
      .append(" [ HOST [ PORT ] ]")
      .toString());
    // Exits with status 1, so the return that follows each call in main is not reached.
    System.exit(1);
  }

  public static String getResourceString(String key) {
    if (resources == null)
      return null;
    String s;
    try {
      s = resources.getString(key);
    } catch (MissingResourceException ex) {
      return null;
    }
    return s;
  }

  /**
   * Returns dflt both for a missing key and for text that is not an integer.
   */
  public static int getResourceInt(String key, int dflt) {
    String s = getResourceString(key);
    if (s == null)
      return dflt;

    int n;
    try {
      n = Integer.parseInt(s);
    } catch (NumberFormatException ex) {
      return dflt;
    }
    return n;
  }

  public static boolean getResourceBoolean(String key) {
    String s = getResourceString(key);
    if (s == null)
      return false;

    // Only "true", in any case, counts; "yes" or "1" give false.
    if (s.toLowerCase().equals("true"))
      return true;
    return false;
  }
}
