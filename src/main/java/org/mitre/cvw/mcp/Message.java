package org.mitre.cvw.mcp;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * One MCP message: a name, an authentication key (null for messages sent
 * without one) and its keyword-value pairs in the order they were put.
 */
public class Message {
  private String name;
  private String auth;

  /**
   * The keywords, and at the same index each one's value.
   */
  private Vector keys = new Vector();
  private Vector values = new Vector();

  /**
   * Both strings are interned, so callers may compare them with ==.
   */
  public Message(String name, String auth) {
    this.name = name.intern();
    this.auth = (auth == null) ? null : auth.intern();
  }

  /**
   * The message name, lower-cased when parsed, interned.
   */
  public String getName() {
    return name;
  }

  /**
   * The authentication key, interned, or null for a message without one.
   */
  public String getAuth() {
    return auth;
  }

  /**
   * Returns the value of a keyword, or null when the message lacks it.
   */
  public String getString(String key) {
    int i = keys.indexOf(key);
    return (i < 0) ? null : (String)values.elementAt(i);
  }

  /**
   * Sets a keyword's value, replacing any earlier one.
   */
  public void put(String key, String value) {
    int i = keys.indexOf(key);
    if (i < 0) {
      keys.addElement(key);
      values.addElement(value);
    } else {
      values.setElementAt(value, i);
    }
  }

  /**
   * Writes the message as one out-of-band line.
   */
  public void display(PrintWriter out) {
    out.println(toString());
  }

  /**
   * The out-of-band line, "#$#name KEY key: value ...", with values quoted
   * where they hold anything but simple characters.
   */
  public String toString() {
    StringBuffer b = new StringBuffer("#$#").append(name);
    if (auth != null) {
      b.append(' ').append(auth);
    }
    for (int i = 0; i < keys.size(); i++) {
      b.append(' ').append(keys.elementAt(i)).append(": ");
      quote(b, (String)values.elementAt(i));
    }
    return b.toString();
  }

  /**
   * Appends a value bare when it is a non-empty run of simple characters,
   * else in double quotes with " and \ escaped.
   */
  private static void quote(StringBuffer b, String value) {
    if (Parser.isSimple(value)) {
      b.append(value);
      return;
    }
    b.append('"');
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '"' || c == '\\') {
        b.append('\\');
      }
      b.append(c);
    }
    b.append('"');
  }
}
