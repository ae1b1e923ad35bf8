/*
 * Carries one line of server text; MUDLink fires it for each line that does not start with "#$#".
 */
package org.mitre.cvw.mudsy.comm;

import java.util.EventObject;

public class MUDTextEvent extends EventObject {
   private String line;

   public MUDTextEvent(Object s, String line) {
      super(s);
      this.line = line;
   }

   public String getLine() {
      return line;
   }
}
