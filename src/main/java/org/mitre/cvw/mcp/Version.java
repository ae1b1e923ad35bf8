package org.mitre.cvw.mcp;

/**
 * A package version as MCP writes it, major and minor, such as 1.0.
 */
public class Version {
  private int major;
  private int minor;

  /**
   * A version such as 2.1 is new Version(2, 1).
   */
  public Version(int major, int minor) {
    this.major = major;
    this.minor = minor;
  }

  /**
   * The form used in min-version and max-version, such as "1.0".
   */
  public String toString() {
    return new StringBuffer().append(major).append(".").append(minor)
        .toString();
  }
}
