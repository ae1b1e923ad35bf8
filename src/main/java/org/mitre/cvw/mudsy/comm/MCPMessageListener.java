package org.mitre.cvw.mudsy.comm;

import java.util.EventListener;

import org.mitre.cvw.mcp.Version;

/**
 * Listeners are announced to the server in registration order during MCP negotiation. Each one
 * receives every message that passes the key check, not only its own package, plus x-login-failed
 * without a key. So performMCPMessage must filter by name.
 */
public interface MCPMessageListener extends EventListener {
  public void performMCPMessage(MCPMessageEvent e);

  /**
   * If your class only handles a single package, then you should return the
   * name of the package you are implementing. For instance,
   * <em>dns-org-mud-moo-simplevector</em>. If you implement more than one
   * package then you should use some wildcard. For instance:
   * <em>dns-org-mud-moo-*</em>. Understand that if you use a wildcard here, you
   * must then handle your packages dynamically in {@link #performMCPMessage} as
   * Mudsy does not dispatch by registered package.
   * 
   * @return The name of the package or packages you implement.
   */
  public String getMCPPackageName();

  /**
   * The minimum version of the package that you support. If you support multiple
   * packages then you should return the minimum version of any one of them that
   * you support. For instance your package
   * might implement <em>dns-org-mud-moo-simplevector-1</em> and
   * <em>dns-org-mud-moo-simplevector-1.1</em>. You would then return version 1
   * and handle either version in your {@link #performMCPMessage} function.
   * 
   * @return The minimum version of the package you support.
   */
  public Version getMinVersion();

  /**
   * The maximum version of the package that you support. See the documentation
   * for {@link #getMinVersion}.
   * 
   * @return The maximum version of the package you support.
   */
  public Version getMaxVersion();
}
