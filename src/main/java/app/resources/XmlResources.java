/*
 * Mirrors two XML resource IDs from R into mutable static int fields.
 */
package app.resources;

public abstract class XmlResources {
  public static int lp_network_security_config = R.xml.lp_network_security_config;

  public static int lp_network_security_config_2 = R.xml.lp_network_security_config_2;
}
