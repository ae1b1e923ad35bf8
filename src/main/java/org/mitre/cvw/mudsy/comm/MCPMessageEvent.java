/*
 * Carries one parsed MCP message from its source to each MCPMessageListener; toString shows both
 * the source and the message.
 */
package org.mitre.cvw.mudsy.comm;

import java.util.EventObject;

import org.mitre.cvw.mcp.Message;

public class MCPMessageEvent extends EventObject {
   private Message mcp;
   
   public MCPMessageEvent(Object s, Message mcp) {
      super(s);
      this.mcp = mcp;
   }
   
   public Message getMessage() {
      return mcp;
   }
   
   public String toString() {
      return new StringBuffer().append(getClass().getName()).append("[source=")
          .append(source).append(" ,mcp=").append(mcp).append("]").toString();
   }
}
