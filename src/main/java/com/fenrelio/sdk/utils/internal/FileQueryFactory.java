/*
 * Builds FileQuery objects for the SDK's remote resources, pairing a base URI from the
 * FenrelioConnection singleton with a local file from FileCache.getFile. Each create method copies
 * scheme, host and port from its URI, sets the path (often the URI path plus a resource name) and
 * picks the target file. The file helpers return the same local files, so callers can find them
 * without building a query. A process-wide offline bundle flag is also held here.
 */
package com.fenrelio.sdk.utils.internal;

import android.content.Context;
import android.net.Uri;

import com.fenrelio.sdk.common.internal.FenrelioConnection;

import java.io.File;
import java.util.Locale;

public class FileQueryFactory
{
  /**
   * Process-wide switch, false until enableOfflineBundle is called.
   */
  private static boolean OFFLINE_BUNDLE_ENABLED = false;


  /**
   * Enables offline bundle feature. Offline bundling is disabled by default.
   *
   * @param enabled If {@code true}, offline bundle is enabled.
   */
  public static void enableOfflineBundle(boolean enabled)
  {
    OFFLINE_BUNDLE_ENABLED = enabled;
  }

  public static boolean isOfflineBundleEnabled()
  {
    return OFFLINE_BUNDLE_ENABLED;
  }

  public static FileQuery createNddFileQuery(Context context, String building)
  {
    // For a URI path "/ndd" and building "b1", the path becomes "/ndd/b1.ndd" and the local file
    // is FileCache.getFile("b1.ndd"). A URI without a port yields -1, which FileLoader leaves out
    // of the URL.
    Uri uri = FenrelioConnection.getInstance().getNddUri();
    return new FileQuery.Builder(context)
      .scheme(uri.getScheme())
      .host(uri.getHost())
      .port(uri.getPort())
      .path(uri.getPath() + File.separator + building + ".ndd")
      .toFile(getNddFile(context, building))
      .apiKey(ApiKeyExtractor.getApiKey(context))
      .build();
  }

  public static File getNddFile(Context context, String building)
  {
    return FileCache.getFile(String.format(Locale.US, "%s.ndd", building));
  }

  public static FileQuery createBeaconFileQuery(Context context, String building)
  {
    Uri uri = FenrelioConnection.getInstance().getBeaconsUri();
    return new FileQuery.Builder(context)
      .scheme(uri.getScheme())
      .host(uri.getHost())
      .port(uri.getPort())
      .path(uri.getPath() + File.separator + building)
      .toFile(FileCache.getFile(String.format(Locale.US, "%s", building)))
      .apiKey(ApiKeyExtractor.getApiKey(context))
      .build();
  }

  public static FileQuery createRouteTileQuery(Context context, String name)
  {
    Uri uri = FenrelioConnection.getInstance().getRouteTileUri();
    return new FileQuery.Builder(context)
      .scheme(uri.getScheme())
      .host(uri.getHost())
      .port(uri.getPort())
      .path(uri.getPath() + File.separator + name)
      .toFile(FileCache.getFile(name + ".tile"))
      .build();
  }

  public static FileQuery createAllRoutesQuery(Context context)
  {
    Uri uri = FenrelioConnection.getInstance().getRouteTileUri();
    return new FileQuery.Builder(context)
      .scheme(uri.getScheme())
      .host(uri.getHost())
      .port(uri.getPort())
      .path(uri.getPath() + File.separator + "all_routes")
      .toFile(getAllRoutesFile(context))
      .build();
  }

  public static File getAllRoutesFile(Context context)
  {
    return FileCache.getFile("all_routes");
  }

  public static FileQuery createRssiCorrectionQuery(Context context)
  {
    Uri uri = FenrelioConnection.getInstance().getRssiCorrectionUri();
    return new FileQuery.Builder(context)
      .scheme(uri.getScheme())
      .host(uri.getHost())
      .port(uri.getPort())
      .path(uri.getPath())
      .apiKey(ApiKeyExtractor.getApiKey(context))
      .toFile(getRssiCorrectionsFile(context))
      .build();
  }

  public static File getRssiCorrectionsFile(Context context)
  {
    return FileCache.getFile("rssi_corrections.json");
  }

  public static FileQuery createMapTileQuery(Context context, String mapTileName)
  {
    Uri uri = FenrelioConnection.getInstance().getMapTileUri();
    return new FileQuery.Builder(context)
      .scheme(uri.getScheme())
      .host(uri.getHost())
      .port(uri.getPort())
      .path(uri.getPath() + File.separator + mapTileName)
      .toFile(FileCache.getFile(mapTileName))
      .build();
  }

  public static FileQuery createStyleQuery(Context context, Uri styleUri)
  {
    return new FileQuery.Builder(context)
      .scheme(styleUri.getScheme())
      .host(styleUri.getHost())
      .port(styleUri.getPort())
      .path(styleUri.getPath())
      .toFile(getStyleFile(context))
      .build();
  }

  public static File getStyleFile(Context context)
  {
    // The local file is named by the connection's style path, not by anything in styleUri.
    return FileCache.getFile(FenrelioConnection.getInstance().getStylePath());
  }

  public static FileQuery createOfflineBundleQuery(Context context, String fileName)
  {
    Uri offlineBundleUri = FenrelioConnection.getInstance().getOfflineBundleUri();
    return new FileQuery.Builder(context)
      .scheme(offlineBundleUri.getScheme())
      .host(offlineBundleUri.getHost())
      .port(offlineBundleUri.getPort())
      .path(offlineBundleUri.getPath())
      .toFile(FileCache.getFile(fileName))
      .build();
  }

  public static File getBuildingsMetaFile(Context context)
  {
    return FileCache.getFile("buildings.json");
  }

  public static File getPoisMetaFile(Context context)
  {
    return FileCache.getFile("pois.json");
  }

  private FileQueryFactory() { }
}
