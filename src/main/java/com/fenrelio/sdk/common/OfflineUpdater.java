package com.fenrelio.sdk.common;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * OfflineUpdater offers API to download and update map data for offline usage.
 * <p>
 * Requires a valid Fenrelio API key in order download map data anywhere.
 */
public interface OfflineUpdater {
  /**
   * Callback interface for receiving progress for map data installations.
   *
   * @see OfflineUpdater#downloadAndInstall(Context, OfflineUpdateListener)
   * @see OfflineUpdater#readAndUpdate(Context, OfflineBundle, OfflineUpdateListener)
   * @see OfflineUpdater#read(Context, OfflineBundle, OfflineUpdateListener)
   * @see OfflineUpdater#update(Context, OfflineBundle, OfflineUpdateListener)
   */
  public interface OfflineUpdateListener {
    /**
     * Set progress for offline map data download
     * @param amount map data download progress
     */
    void onProgress(int amount);

    /**
     * on map data file updated
     * @param newBundle updated offline bundle
     */
    void onUpdated(OfflineBundle newBundle);

    /**
     * on map data file installed
     */
    void onMapDataInstalled();

    /**
     * on error downloading map data
     * @param error error description
     */
    void onError(String error);
  }

  /**
   * Set API key needed for map data download, see subscribe Fenrelio products.
   * @param apiKey map data api key
   */
  void setApiAKey(String apiKey);

  /**
   * Install map data of the given OfflineBundle.
   * @param context   application context
   * @param mapData   single OfflineBundle that match map file names bundled with the application.
   * @param listener  interface that informs map data installation progress.
   */
  void install(Context context, OfflineBundle mapData, @Nullable OfflineUpdateListener listener);

  /**
   * Install single map/data and update it.
   * @param context   application context
   * @param mapData   single OfflineBundle that match map file names bundled with the application.
   * @param listener  interface that informs map data installation progress.
   */
  void installAndUpdate(Context context, OfflineBundle mapData, @Nullable OfflineUpdateListener listener);

  /**
   * Cancel map data download and/or installation processes.
   */
  void cancel();

  /**
   * Download and install map data.
   * @param context   application context
   * @param listener  interface that informs map data installation progress.
   */
  void downloadAndInstall(Context context, @Nullable OfflineUpdateListener listener);

  /**
   * Update asset map data
   * @param context   application context
   * @param mapData   single OfflineBundle that match map file names bundled with the application.
   * @param listener  interface that informs map data installation progress.
   */
  @Deprecated
  void readAndUpdate(Context context, OfflineBundle mapData, @Nullable OfflineUpdateListener listener);

  /**
   * Read map data of the given OfflineBundle.
   * @param context   application context
   * @param mapData   single OfflineBundle that match map file names bundled with the application.
   * @param listener  interface that informs map data installation progress.
   */
  @Deprecated
  void read(Context context, OfflineBundle mapData, @Nullable OfflineUpdateListener listener);

  /**
   * Update offline map data for latest version.
   * @param context   application context
   * @param mapData   single OfflineBundle that match map file names bundled with the application.
   * @param listener  interface that informs map data installation progress.
   */
  void update(Context context, OfflineBundle mapData, @Nullable OfflineUpdateListener listener);
}
