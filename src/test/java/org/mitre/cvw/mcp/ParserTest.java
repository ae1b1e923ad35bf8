/*
 * Checks Parser against hand-written out-of-band lines, and checks that Message output reads back;
 * JUnit gives each test a fresh Parser.
 */
package org.mitre.cvw.mcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * The forms of MCP 2.1 out-of-band lines.
 */
public class ParserTest {
  private final Parser parser = new Parser();

  @Test
  public void readsMessagesWithoutKey() {
    // Because "Version:" ends in ':' it is read as a keyword, not a key; assertSame holds because
    // Message interns the lower-cased name.
    Message m = parser.parseMessageLine("#$#MCP Version: 2.1 to: 2.1");
    assertSame("mcp", m.getName());
    assertNull(m.getAuth());
    assertEquals("2.1", m.getString("version"));
    assertEquals("2.1", m.getString("to"));
    assertSame("x-login-failed", parser.parseMessageLine("#$#x-login-failed").getName());
  }

  @Test
  public void readsKeyAndQuotedValues() {
    // In the say value, the escaped quote and the escaped backslash come back as plain characters,
    // and the url keeps its space because it is quoted.
    Message m = parser.parseMessageLine(
        "#$#display-url 42 url: \"http://a/b c\" target: _blank say: \"\\\"x\\\\\"");
    assertSame("42", m.getAuth());
    assertEquals("http://a/b c", m.getString("url"));
    assertEquals("_blank", m.getString("target"));
    assertEquals("\"x\\", m.getString("say"));
    assertNull(m.getString("other"));
  }

  @Test
  public void joinsMultiLineMessages() {
    // The star makes lines multi-line, so its empty value is dropped and the message waits under
    // T1 instead of being returned.
    assertNull(parser.parseMessageLine("#$#edit 42 name: n lines*: \"\" _data-tag: T1"));
    assertNull(parser.parseMessageLine("#$#* T1 lines: first line"));
    // Only the first ": " splits the key from the text, so the later colon stays in the line.
    assertNull(parser.parseMessageLine("#$#* T1 lines: second: line"));
    Message m = parser.parseMessageLine("#$#: T1");
    assertEquals("first line\nsecond: line", m.getString("lines"));
    assertEquals("n", m.getString("name"));
  }

  @Test
  public void rejectsMalformedLines() {
    assertNull(parser.parseMessageLine("#$#"));
    assertNull(parser.parseMessageLine("#$#mcp 42 version 2.1"));
    assertNull(parser.parseMessageLine("#$#mcp 42 version:"));
    assertNull(parser.parseMessageLine("#$#mcp 42 url: \"open"));
    // The value stops at the backslash, and the rest has no colon to start another keyword.
    assertNull(parser.parseMessageLine("#$#mcp 42 url: a\\b"));
    assertNull(parser.parseMessageLine("#$#: NOTAG"));
  }

  @Test
  public void displayWritesALineTheParserReads() {
    Message m = new Message("display-url", "42");
    m.put("url", "http://a/b c");
    m.put("target", "_blank");
    StringWriter w = new StringWriter();
    m.display(new PrintWriter(w, true));
    String line = "#$#display-url 42 url: \"http://a/b c\" target: _blank";
    assertEquals(line + System.getProperty("line.separator"), w.toString());
    assertEquals("http://a/b c", parser.parseMessageLine(line).getString("url"));
  }
}
