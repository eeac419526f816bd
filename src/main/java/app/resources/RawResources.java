/*
 * Re-exposes two raw resource IDs from R as static int fields.
 */
package app.resources;

public abstract class RawResources {
  public static int beep = R.raw.beep;

  public static int keep = R.raw.keep;
}
