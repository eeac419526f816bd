/*
 * Re-exposes two menu resource IDs from R as static int fields.
 */
package app.resources;

public abstract class MenuResources {
  public static int lp_menu_close = R.menu.lp_menu_close;

  public static int lp_menu_close_white = R.menu.lp_menu_close_white;
}
