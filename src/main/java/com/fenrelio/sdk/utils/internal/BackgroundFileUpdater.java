package com.fenrelio.sdk.utils.internal;

import android.content.Context;
import android.net.Uri;

import com.fenrelio.sdk.common.internal.FenrelioConnection;
import com.fenrelio.sdk.meta.MetaQuery;

import java.io.File;
import java.util.Date;

/**
 * @hide
 */
public class BackgroundFileUpdater {

    /*
        Static methods
     */


    /**
     * Request for new version of the file in the background.
     * .. eg. like kml
     *
     * @param query includes all necessary info about request
     */
    public static void updateFile(FileQuery query) {
        // Downloads only when shouldUpdateFile allows it, so repeated calls within the freshness
        // window do nothing.
        File file = query.getFile();
        final String url = query.toUrl();
        if (shouldUpdateFile(url, file)) {
            updateFile(query.getContext(), url, file, query.getApiKey());
        }
    }

    public static void updateMeta(MetaQuery query) {
        // If offline bundle is not enabled; do not download.
        if(!FileQueryFactory.isOfflineBundleEnabled()) {
            return;
        }
        // Any other data type is ignored.
        if (query.getDataType() == MetaQuery.DataType.BUILDINGS) {
            updateBuildings(query);
        } else if (query.getDataType() == MetaQuery.DataType.POINTS_OF_INTEREST) {
            updatePois(query);
        }
    }

    private static void updateBuildings(MetaQuery query) {
        // Get and update file from buildings url
        final Uri metaBuildingsUri = FenrelioConnection.getInstance().getMetaBuildingsUri();
        // Without a configured URI nothing is downloaded. The problem is only logged.
        if(metaBuildingsUri != null) {
            File file = FileQueryFactory.getBuildingsMetaFile(query.getContext());
            final String url = metaBuildingsUri.toString();
            if (shouldUpdateFile(url, file)) {
                updateFile(query.getContext(), url, file, query.getApiKey());
            }
        } else {
            Monitor.add("[ ERROR ]", "trying to update buildings with invalid url!");
        }
    }

    private static void updatePois(MetaQuery query) {
        // Get and update file from pois url
        final Uri metaPoisUri = FenrelioConnection.getInstance().getMetaPoisUri();
        if(metaPoisUri != null) {
            File file = FileQueryFactory.getPoisMetaFile(query.getContext());
            final String url = metaPoisUri.toString();
            if (shouldUpdateFile(url, file)) {
                updateFile(query.getContext(), url, file, query.getApiKey());
            }
        } else {
            Monitor.add("[ ERROR ]", "trying to update pois with invalid url!");
        }
    }

    public static boolean isAllRoutesUpdateAvailable(Context context) {
        return FileCache.isUpdateAvailable(FileQueryFactory.getAllRoutesFile(context));
    }

    /**
     * Installs a downloaded update of all routes and returns the all routes file.
     *
     * @param context
     */
    public static File getUpdatedAllRoutes(Context context) {
        // Installs any pending all-routes update before returning the file.
        // isAllRoutesUpdateAvailable reports whether one exists.
        FileQuery query = FileQueryFactory.createAllRoutesQuery(context);
        FileCache.installUpdate(query.toUrl(), query);
        return FileQueryFactory.getAllRoutesFile(context);
    }

    /**
     * Should update the file.
     *
     * @param url
     * @param file
     * @return true if the file should be updated
     */
    private static boolean shouldUpdateFile(String url, File file) {
        // A null url or file leaves nothing to compare, so no download happens.
        if (url == null || file == null) {
            return false;
        }
        // Never update when there is a request for a new version currently being is processed
        if (FileCache.isUpdateAvailableOrCurrentlyUpdating(file)) {
            return false;
        }

        // The file was fresh, no need to update
        return !wasRecentlyUpdated(url);
    }

    private static boolean wasRecentlyUpdated(String url) {
        // When we last downloaded the version of the request from the server
        Date modifiedAt = FileCache.getUrlCache().getModifiedDate(url);

        // If the time at which a request is still fresh
        Date freshAt = CacheOptions.getFileExpiryFrom(modifiedAt);

        // Compare to now
        Date now = new Date();
        // The file is fresh only when its expiry lies strictly after now. Equal to now counts as
        // stale.
        return freshAt.after(now);
    }

    /**
     * Update file silently in the background.
     *
     * @param context
     * @param file
     */
    private static void updateFile(Context context, String url, File file, String apiKey) {
        // Only scheme, host, port and path are copied from the url into the new query.
        Uri uri = Uri.parse(url);
        FileQuery.Builder builder = new FileQuery.Builder(context)
                .name("update")
                .apiKey(apiKey)
                .scheme(uri.getScheme())
                .host(uri.getHost())
                .port(uri.getPort())
                .path(uri.getPath())
                .toFile(FileCache.createUpdateFile(file))
                .expires(CacheOptions.getFileExpiryFromNow());
        FileQuery query = builder.build();
        // The callback is null, so the result or failure of the download is not reported to the
        // caller.
        FileLoader.create().updateAsync(query, null);
    }
}
