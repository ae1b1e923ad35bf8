package org.mitre.cvw.mcp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads MCP 2.1 out-of-band lines into messages, one parser per connection.
 * A multi-line message is held by its data tag until its end line arrives.
 */
public class Parser {
  /**
   * The multi-line messages still open, by data tag.
   */
  private Hashtable pending = new Hashtable();

  /**
   * For each open data tag, a table from each multi-line keyword to the
   * Vector of lines it has had so far.
   */
  private Hashtable pendingLines = new Hashtable();

  /**
   * The line being read, and the position reached in it.
   */
  private String line;
  private int pos;

  /**
   * Reads one line starting "#$#". Returns the message it completes, or
   * null when it completes none or is malformed. Names and keywords are
   * lower-cased.
   */
  public Message parseMessageLine(String s) {
    line = s;
    pos = 4;
    if (s.startsWith("#$#*")) {
      return continueMessage();
    }
    if (s.startsWith("#$#:")) {
      return endMessage();
    }
    pos = 3;
    String name = token();
    if (name.length() == 0) {
      return null;
    }
    // A token after the name that ends in ':' is a keyword, not a key.
    int start = pos;
    String auth = token();
    if (auth.length() == 0 || auth.endsWith(":")) {
      auth = null;
      pos = start;
    }
    Message m = new Message(name.toLowerCase(), auth);
    Hashtable multi = new Hashtable();
    while (true) {
      skipSpaces();
      if (pos >= line.length()) {
        break;
      }
      int colon = line.indexOf(':', pos);
      if (colon < 0) {
        return null;
      }
      String key = line.substring(pos, colon).toLowerCase();
      boolean isMulti = key.endsWith("*");
      if (isMulti) {
        key = key.substring(0, key.length() - 1);
      }
      if (!isSimple(key)) {
        return null;
      }
      pos = colon + 1;
      skipSpaces();
      String value = value();
      if (value == null) {
        return null;
      }
      if (isMulti) {
        multi.put(key, new Vector());
      } else {
        m.put(key, value);
      }
    }
    if (multi.isEmpty()) {
      return m;
    }
    String tag = m.getString("_data-tag");
    if (tag == null) {
      return null;
    }
    pending.put(tag, m);
    pendingLines.put(tag, multi);
    return null;
  }

  /**
   * "#$#* TAG key: text" adds text as one more line of key's value.
   */
  private Message continueMessage() {
    Hashtable multi = (Hashtable)pendingLines.get(token());
    skipSpaces();
    int colon = line.indexOf(": ", pos);
    if (multi == null || colon < 0) {
      return null;
    }
    Vector lines = (Vector)multi.get(line.substring(pos, colon).toLowerCase());
    if (lines != null) {
      lines.addElement(line.substring(colon + 2));
    }
    return null;
  }

  /**
   * "#$#: TAG" completes the message, each multi-line value joined by
   * newlines.
   */
  private Message endMessage() {
    String tag = token();
    Message m = (Message)pending.remove(tag);
    Hashtable multi = (Hashtable)pendingLines.remove(tag);
    if (m == null) {
      return null;
    }
    for (Enumeration e = multi.keys(); e.hasMoreElements();) {
      String key = (String)e.nextElement();
      Vector lines = (Vector)multi.get(key);
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < lines.size(); i++) {
        if (i > 0) {
          b.append('\n');
        }
        b.append(lines.elementAt(i));
      }
      m.put(key, b.toString());
    }
    return m;
  }

  /**
   * Moves past any spaces.
   */
  private void skipSpaces() {
    while (pos < line.length() && line.charAt(pos) == ' ') {
      pos++;
    }
  }

  /**
   * Skips spaces and returns the run of characters up to the next space.
   */
  private String token() {
    skipSpaces();
    int start = pos;
    while (pos < line.length() && line.charAt(pos) != ' ') {
      pos++;
    }
    return line.substring(start, pos);
  }

  /**
   * Reads a value: a double-quoted string, in which \" and \\ stand for "
   * and \, or else a run of simple characters. Null when there is neither.
   */
  private String value() {
    if (pos < line.length() && line.charAt(pos) == '"') {
      StringBuffer b = new StringBuffer();
      for (pos++; pos < line.length(); pos++) {
        char c = line.charAt(pos);
        if (c == '"') {
          pos++;
          return b.toString();
        }
        if (c == '\\' && ++pos < line.length()) {
          c = line.charAt(pos);
        }
        b.append(c);
      }
      return null;
    }
    int start = pos;
    while (pos < line.length() && isSimple(line.charAt(pos))) {
      pos++;
    }
    return (pos > start) ? line.substring(start, pos) : null;
  }

  /**
   * True for a non-empty string of simple characters.
   */
  static boolean isSimple(String s) {
    for (int i = 0; i < s.length(); i++) {
      if (!isSimple(s.charAt(i))) {
        return false;
      }
    }
    return s.length() > 0;
  }

  /**
   * Simple characters are all but space, ", :, * and \.
   */
  static boolean isSimple(char c) {
    return c != ' ' && c != '"' && c != ':' && c != '*' && c != '\\';
  }
}
