/*
 * Checks at ten columns that appendLongLine breaks a line at a space, leaves a longer run without
 * spaces whole, and ends each appended line with the line separator.
 */
package org.mitre.cvw.mudsy.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The text area's word wrapping.
 */
public class MUDTextAreaTest {
  @Test
  public void wrapsAtSpacesOnceColumnsAreFilled() {
    MUDTextArea area = new MUDTextArea();
    area.setColumns(10);
    area.appendLongLine("aaaa bbbb cccc");
    area.appendLongLine("abcdefghijklmnop");
    area.appendLongLine("ab\ncdefghij klm");
    String nl = System.getProperty("line.separator");
    assertEquals("aaaa bbbb" + nl + "cccc" + nl + "abcdefghijklmnop" + nl
        + "ab\ncdefghij" + nl + "klm" + nl, area.getText());
  }
}
