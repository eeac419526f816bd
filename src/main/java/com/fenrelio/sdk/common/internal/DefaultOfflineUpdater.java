/*
 * Installs an offline data bundle, which is a zip archive, in the background and reports progress,
 * map-data readiness, completion or errors to an optional listener. The public methods work out
 * the API key on the caller's thread and start a fresh OfflineUpdateAsyncTask with three string
 * arguments: key, bundle name or path, and task code. The task checks whether the bundle's
 * manifest is already present. If it is not, the task extracts the archive into the cache working
 * directory and reads manifest.json. It then registers each listed file inside one URL-cache
 * begin/end session, handling priority types before the rest.
 */
package com.fenrelio.sdk.common.internal;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.fenrelio.sdk.common.OfflineBundle;
import com.fenrelio.sdk.common.OfflineUpdater;
import com.fenrelio.sdk.directions.DirectionsApi;
import com.fenrelio.sdk.location.internal.ips.GuideManager;
import com.fenrelio.sdk.meta.MetaQuery;
import com.fenrelio.sdk.meta.internal.MetaWriter;
import com.fenrelio.sdk.utils.internal.ApiKeyExtractor;
import com.fenrelio.sdk.utils.internal.FileCache;
import com.fenrelio.sdk.utils.internal.FileLoader;
import com.fenrelio.sdk.utils.internal.FileQuery;
import com.fenrelio.sdk.utils.internal.FileQueryFactory;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DefaultOfflineUpdater implements OfflineUpdater {
    private static final String TAG = DefaultOfflineUpdater.class.getSimpleName();
    /**
     * Keys and type values read from manifest.json entries; "type" chooses the handler, and the
     * other keys give the cache entry's name, URL, etag and timestamp.
     */
    private static final String JSON_URL = "url";
    private static final String JSON_FILES = "files";
    private static final String JSON_TYPE = "type";
    private static final String JSON_NDD = "ndd";
    private static final String JSON_STYLE = "style";
    private static final String JSON_META = "meta";
    private static final String JSON_ROUTE = "route";
    private static final String JSON_MAP = "map";
    private static final String JSON_RSSI = "rssi_corrections";
    private static final String JSON_BEACONS = "beacons";
    private static final String JSON_NAME = "file_name";
    private static final String JSON_ETAG = "etag";
    private static final String JSON_TIMESTAMP = "timestamp";
    /**
     * Task codes passed as the third AsyncTask argument and matched by string equality in
     * doInBackground; an unmatched code does nothing.
     */
    private static final String TASK_INSTALL = "install";
    private static final String TASK_UPDATE = "update";
    private static final String TASK_INSTALL_AND_UPDATE = "install+update";
    private static final String TASK_INSTALL_FROM_FILE = "install_from_file";
    private static final String TASK_DOWNLOAD_AND_INSTALL = "download+install";

    /**
     * Only the most recently started task is kept, so cancel() reaches only that one; earlier
     * tasks keep running.
     */
    private OfflineUpdateAsyncTask task;
    /**
     * A key set here takes precedence over the manifest key in validateApiKey.
     */
    private String apiKey = null;

    /**
     * Kept as an alias that delegates to install.
     */
    @Deprecated
    @Override
    public void read(Context context, OfflineBundle bundle, @Nullable OfflineUpdateListener listener) {
        install(context, bundle, listener);
    }

    @Override
    public void install(Context context, OfflineBundle bundle, @Nullable OfflineUpdateListener listener) {
        // Called first so that a missing key throws IllegalStateException on the caller's thread
        // before any task is created.
        validateApiKey(context);
        task = new OfflineUpdateAsyncTask(context, listener);

        // With no file path the named bundle is copied from assets and deleted after extraction;
        // with a path, that file is extracted in place and kept.
        if(bundle.getFilePath() == null) {
            task.execute(new String[]{ validateApiKey(context), bundle.getName(), TASK_INSTALL });

        } else {
            task.execute(new String[]{ validateApiKey(context), bundle.getFilePath(), TASK_INSTALL_FROM_FILE });
        }
    }

    @Override
    public void update(Context context, OfflineBundle bundle, @Nullable OfflineUpdateListener listener) {
        validateApiKey(context);
        task = new OfflineUpdateAsyncTask(context, listener);
        task.execute(new String[]{ validateApiKey(context), bundle.getName(), TASK_UPDATE });
    }

    @Override
    public void readAndUpdate(Context context, OfflineBundle bundle, @Nullable OfflineUpdateListener listener) {
        installAndUpdate(context, bundle, listener);
    }

    @Override
    public void installAndUpdate(Context context, OfflineBundle bundle, @Nullable OfflineUpdateListener listener) {
        // No separate key check here, but validateApiKey still runs while the argument array is
        // built, so a missing key still throws before execute.
        task = new OfflineUpdateAsyncTask(context, listener);
        task.execute(new String[]{ validateApiKey(context), bundle.getName(), TASK_INSTALL_AND_UPDATE });
    }

    @Override
    public void setApiAKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public void downloadAndInstall(Context context, @Nullable OfflineUpdateListener listener) {
        // Throws on the calling thread before the download starts if no key is available.
        validateApiKey(context);

        // Cached or not, the asynctask assesses whether installation is needed.
        com.fenrelio.sdk.utils.internal.Monitor.add("[ CACHE ]", "downloading OfflineBundle");
        // The same file name is passed on as the bundle name below, so the task later looks it up
        // in FileCache under that name.
        FileQuery query = FileQueryFactory.createOfflineBundleQuery(context, "offlineBundle.sff");
        FileLoader.create().getAsync(query, new FileLoader.LoadListener() {
            @Override
            public void onLoaded(File bundle) {
                Monitor.add("[ CACHE ]", "OfflineBundle downloaded: "+bundle.getAbsolutePath());
                task = new OfflineUpdateAsyncTask(context, listener);
                // A new AsyncTask is needed because an AsyncTask instance can execute only once.
                task.execute(new String[]{ validateApiKey(context), "offlineBundle.sff", TASK_DOWNLOAD_AND_INSTALL });
            }

            @Override
            public void onError(FileQuery query, com.fenrelio.sdk.utils.Error error) {
                // Download failures are only reported when a listener exists; nothing else records
                // them.
                if(listener != null) {
                    com.fenrelio.sdk.utils.internal.Monitor.add("[ ERROR ]", "OfflineBundle download failed: "+error);
                    listener.onError(error.toString());
                }
            }
        });
    }

    /**
     * Returns the key from setApiAKey if one was set, otherwise the manifest key; throws only when
     * both are null.
     */
    private String validateApiKey(Context c) {
        String apiKeyFromManifest = ApiKeyExtractor.getApiKey(c);

        if(apiKeyFromManifest == null && apiKey == null) {
            throw new IllegalStateException("You must define api key either on your Manifest or call setApiKey()");
        }

        return apiKey != null ? apiKey : apiKeyFromManifest;
    }

    @Override
    public void cancel() {
        if(task != null) {
            task.cancel(true);
        }
    }

    /**
     * Static nested class, so it holds no reference to the updater; results pass from
     * doInBackground to onPostExecute through the fields below.
     */
    private static class OfflineUpdateAsyncTask extends AsyncTask<String, Integer, Void> {
        private final Context context;
        private final OfflineUpdateListener listener;
        /**
         * Set on failure during install; onPostExecute reports onError when it is non-null and
         * success otherwise.
         */
        private String errorMsg = null;
        /**
         * For install-from-file this holds the full path, not just the file name, and
         * onPostExecute uses it as given.
         */
        private String bundleName = null;
        /**
         * Set once onMapDataInstalled has already fired mid-install, so onPostExecute does not
         * fire it a second time.
         */
        private boolean mapDataInstalledWasCalled = false;

        private OfflineUpdateAsyncTask(Context context, OfflineUpdateListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(String... args) {
            String apiKey = args[0];
            bundleName = args[1];
            String task = args[2];
            // A non-null manifest means the bundle is treated as installed already, so
            // install-style tasks skip extraction.
            File readyBundle = OfflineBundle.getManifest(context, bundleName);

            if(task.equals(TASK_INSTALL)) {
                if(readyBundle == null) {
                    install(context, apiKey, bundleName, null, true, true);

                } else {
                    Monitor.print("[ CACHE ]", "using OfflineBundle: "+bundleName);
                }

            } else if(task.equals(TASK_UPDATE)) {
                if(readyBundle != null) {
                    update(readyBundle, apiKey);
                }

            } else if(task.equals(TASK_INSTALL_AND_UPDATE)) {
                // The manifest is looked up again after installing; it is still null if
                // installation failed.
                if(readyBundle == null) {
                    install(context, apiKey, bundleName, null, true, true);
                    readyBundle = OfflineBundle.getManifest(context, bundleName);

                    if(readyBundle != null) {
                        update(readyBundle, apiKey);

                    } else {
                        Monitor.print("[ CACHE ]", "using OfflineBundle: "+bundleName);
                    }

                } else {
                    update(readyBundle, apiKey);
                }

            } else if(task.equals(TASK_DOWNLOAD_AND_INSTALL)) {
                // The downloaded file already sits in FileCache, so it is neither copied from
                // assets nor deleted.
                if(readyBundle == null) {
                    install(context, apiKey, bundleName, null, false, false);
                }

            } else if(task.equals(TASK_INSTALL_FROM_FILE)) {
                if(readyBundle == null) {
                    File offlineFile = new File(bundleName);
                    // The archive is read from its own location; only its file name goes to
                    // install, where it is used for logging.
                    install(context, apiKey, offlineFile.getName(), offlineFile, false, false);

                } else {
                    Monitor.print("[ CACHE ]", "using OfflineBundle: "+bundleName);
                }
            }

            return null;
        }

        /**
         * Progress goes 0, then 3 once the manifest is parsed, then 100 on success; if an
         * exception is caught, 100 is never published.
         */
        private void install(Context context, String apiKey, String name, File bundle, boolean copyFromAssets, boolean deleteAfterInstallation) {
            try {
                publishProgress(0);

                if(copyFromAssets) {
                    Utils.copyAssetFileToCache(context, name);
                }

                // An explicit file takes precedence; otherwise the archive is looked up in
                // FileCache by name, which is where copyFromAssets put it.
                File bundleData = bundle != null ? bundle : FileCache.getFile(name);
                com.fenrelio.sdk.utils.internal.Monitor.add("[ CACHE ]", "install: "+(bundle == null ? name : bundle.getAbsolutePath())+", size: "+ Utils.getSizeString(context, bundleData));

                ZipFile zipFile = new ZipFile(bundleData);
                // All entries go into the shared working directory, so manifest.json from this
                // archive replaces any earlier one before sortAndInstall reads it.
                extractAll(zipFile, FileCache.getWorkingDir().getAbsolutePath());

                sortAndInstall(context, apiKey);
                
                // Skipped if any earlier step throws, so the archive then stays in the cache.
                if(deleteAfterInstallation) {
                    Utils.deleteDirOrFile(bundleData);
                }

                publishProgress(100);

            } catch(ZipException e) {
                e.printStackTrace();
                errorMsg = e.getLocalizedMessage();

            } catch(JSONException e) {
                e.printStackTrace();
                errorMsg = e.getLocalizedMessage();

            } catch(NullPointerException e) {
                e.printStackTrace();
                errorMsg = e.getLocalizedMessage();
            }
        }

        /**
         * Checks every entry before extracting anything, so a rejected archive leaves no partial
         * output.
         */
        private static void extractAll(ZipFile zipFile, String destDir) throws ZipException {
            try {
                // Canonical paths resolve "..", so entry "../x" under "/c/work" becomes "/c/x" and
                // is rejected, while "a/b.json" becomes "/c/work/a/b.json" and passes.
                String basePath = new File(destDir).getCanonicalPath();
                List headers = zipFile.getFileHeaders();
                if(headers != null) {
                    for(Object h : headers) {
                        String entryName = ((FileHeader) h).getFileName();
                        String entryPath = new File(destDir, entryName).getCanonicalPath();
                        // Adding the separator to the prefix keeps a sibling such as "/c/workold"
                        // from passing as if it were inside "/c/work".
                        if(!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                            throw new ZipException("Zip entry outside target directory: " + entryName);
                        }
                    }
                }
            } catch(IOException e) {
                throw new ZipException(e);
            }
            zipFile.extractAll(destDir);
        }

        /**
         * manifest.json must already be extracted into the cache; reading it before begin() means
         * a parse failure there leaves the URL cache session unopened.
         */
        private void sortAndInstall(Context context, String apiKey) throws JSONException, NullPointerException {
            JSONObject manifest = Utils.toJSONObject(FileCache.getFile("manifest.json"));
            publishProgress(3);

            // This return comes before begin(), but onCancelled still calls end().
            if(isCancelled()) {
                return;
            }

            // Every addToFilePath call below happens inside this session; normal completion ends
            // it here, and cancellation ends it in onCancelled.
            FileCache.getUrlCache().begin();
            try {

            JSONArray inputs = manifest.getJSONArray(JSON_FILES);
            JSONArray priority = new JSONArray();
            JSONArray others = new JSONArray();

            // Sorting into two passes lets map data (default styles, meta files, map) be installed
            // and announced before the slower types. Types that match no branch, including styles
            // whose file name lacks "default", are not installed at all.
            for(int i = 0; i < inputs.length(); i++) {
                JSONObject o = inputs.getJSONObject(i);
                String type = o.getString(JSON_TYPE);

                if(type.contains(JSON_STYLE) && o.getString(JSON_NAME).contains("default")) {
                    priority.put(o);

                } else if(type.equals(JSON_NDD)) {
                    others.put(o);

                } else if(type.equals(JSON_ROUTE)) {
                    others.put(o);

                } else if(type.startsWith(JSON_META)) {
                    priority.put(o);

                } else if(type.equals(JSON_MAP)) {
                    priority.put(o);

                } else if(type.equals(JSON_RSSI)) {
                    others.put(o);

                } else if(type.equals(JSON_BEACONS)) {
                    others.put(o);
                }

                // Returning here skips end(); the session is then closed by onCancelled.
                if(isCancelled()) {
                    return;
                }
            }

            install(priority);
            // Runs after the priority pass because readMeta only queues the MetaWriter helpers
            // that this call writes.
            MetaWriter.writeHelpers(context);

            // Fired from the background thread between the two passes, so the listener must not
            // touch UI directly.
            if(listener != null) {
                mapDataInstalledWasCalled = true;
                listener.onMapDataInstalled();
            }
            install(others);

            FileCache.getUrlCache().end();
            } catch(JSONException e) {
                if(!isCancelled()) {
                    FileCache.getUrlCache().end();
                }
                throw e;
            }

            if(isCancelled()) {
                return;
            }

            // Reached only after both passes finish without cancellation.
            FileQueryFactory.enableOfflineBundle(true);
        }

        /**
         * Uses the same type tests as sortAndInstall and applies the handler chosen for each
         * entry; cancellation stops after the current entry.
         */
        private void install(JSONArray inputs) throws JSONException {
            for(int i = 0; i < inputs.length(); i++) {
                JSONObject o = inputs.getJSONObject(i);
                String type = o.getString(JSON_TYPE);

                if(type.contains(JSON_STYLE) && o.getString(JSON_NAME).contains("default")) {
                    readFile(context, o, true);

                } else if(type.equals(JSON_NDD)) {
                    readFile(context, o, true);

                } else if(type.equals(JSON_ROUTE)) {
                    readRoute(context, o);

                } else if(type.startsWith(JSON_META)) {
                    readMeta(context, o);

                } else if(type.equals(JSON_MAP)) {
                    readFile(context, o, false);

                } else if(type.equals(JSON_RSSI)) {
                    readRssi(context, o);

                } else if(type.equals(JSON_BEACONS)) {
                    readBeacon(context, o);
                }

                if(isCancelled()) {
                    return;
                }
            }
        }

        /**
         * Registers the extracted file in the URL cache under its download URL and etag; the asset
         * flag only controls the log line.
         */
        private static void readFile(Context context, JSONObject o, boolean asset) throws JSONException {
            String name = o.getString(JSON_NAME);
            String etag = o.getString(JSON_ETAG);
            String url = o.getString(JSON_URL);
            // Passes the current time as toLong's second argument, and the current time is passed
            // again below as the cache entry time.
            long timestamp = Utils.toLong(o.getString(JSON_TIMESTAMP), System.currentTimeMillis());
            File file = FileCache.getFile(name);

            FileCache.getUrlCache().addToFilePath(url, file, etag, timestamp, System.currentTimeMillis());

            if(asset) {
                Monitor.add("[ CACHE ]", "file read: " + name);
            }
        }

        private static void readRoute(Context context, JSONObject o) throws JSONException {
            String name = o.getString(JSON_NAME);
            String etag = o.getString(JSON_ETAG);
            String url = o.getString(JSON_URL);
            long timestamp = Utils.toLong(o.getString(JSON_TIMESTAMP), System.currentTimeMillis());
            File file = FileCache.getFile(name);

            // The route tile is added to the directions singleton before its URL-cache entry is
            // written.
            DirectionsApi directionsApi = DirectionsApi.getInstance();
            directionsApi.addRouteTile(file);
            FileCache.getUrlCache().addToFilePath(url, file, etag, timestamp, System.currentTimeMillis());
            Monitor.add("[ CACHE ]", "file read: " + name);
        }

        /**
         * Meta entries are matched by the extracted file's name, not by their type string.
         */
        private static void readMeta(Context context, JSONObject o) throws JSONException {
            String name = o.getString(JSON_NAME);
            File readyFile = FileCache.getFile(name);
            handleFileUpdate(context, readyFile);
        }

        /**
         * Queues one MetaWriter helper per recognised file name; any other name is only logged as
         * an error.
         */
        private static void handleFileUpdate(Context context, File fileToHandle){
            String name = fileToHandle.getName();
            if(name.equals("pois.json")){
                MetaWriter.Helper helper = new MetaWriter.Helper(fileToHandle,
                        new MetaQuery.Builder(context, MetaQuery.DataType.POINTS_OF_INTEREST)
                        .name("internal_poi_db_update_from_file").build());
                MetaWriter.addHelper(helper);
                Monitor.add("[ CACHE ]", "file read: " + name);

            } else if(name.equals("buildings.json")){
                MetaWriter.Helper helper = new MetaWriter.Helper(fileToHandle,
                        new MetaQuery.Builder(context, MetaQuery.DataType.BUILDINGS)
                        .name("internal_building_db_update_from_file").build());
                MetaWriter.addHelper(helper);
                Monitor.add("[ CACHE ]", "file read: " + name);

            } else if(name.equals("assets.json")) {
                MetaWriter.Helper helper = new MetaWriter.Helper(fileToHandle,
                        new MetaQuery.Builder(context, MetaQuery.DataType.BEACONS)
                        .name("internal_building_db_update_from_file").build());
                MetaWriter.addHelper(helper);
                Monitor.add("[ CACHE ]", "file read: " + name);

            } else {
                Monitor.add("[ ERROR ]", "file not handled: " + name);
            }
        }

        private static void readRssi(Context context, JSONObject o) throws JSONException {
            String name = o.getString(JSON_NAME);
            String etag = o.getString(JSON_ETAG);
            String url = o.getString(JSON_URL);
            long timestamp = Utils.toLong(o.getString(JSON_TIMESTAMP), System.currentTimeMillis());
            File file = FileCache.getFile(name);

            // The RSSI correction URI on the connection singleton is set from the entry URL, even
            // though the file is also cached.
            FenrelioConnection.getInstance().setRssiCorrectionUri(Uri.parse(url));
            FileCache.getUrlCache().addToFilePath(url, file, etag, timestamp, System.currentTimeMillis());
            Monitor.add("[ CACHE ]", "file read: " + name);
        }

        private static void readBeacon(Context context, JSONObject o) throws JSONException {
            String name = o.getString(JSON_NAME);
            String etag = o.getString(JSON_ETAG);
            String url = o.getString(JSON_URL);
            long timestamp = Utils.toLong(o.getString(JSON_TIMESTAMP), System.currentTimeMillis());
            File file = FileCache.getFile(name);

            // Only a file that was really extracted gets its mappings loaded and a cache entry; a
            // missing file is logged and skipped.
            if(file.exists()){
                GuideManager.getInstance().addEidMappings(file);
                FileCache.getUrlCache().addToFilePath(url, file, etag, timestamp, System.currentTimeMillis());
                Monitor.add("[ CACHE ]", "file read: " + name);
            } else {
                Monitor.add("[ ERROR ]", "file was listed in manifest but does not really exist: " + name);
            }
        }

        private void update(File readyBundle, String apiKey) {
            publishProgress(100);
        }

        @Override
        protected void onProgressUpdate(Integer... percentage) {
            if(listener != null) {
                listener.onProgress(percentage[0]);
            }
        }

        @Override
        protected void onCancelled(Void aVoid) {
            FileCache.getUrlCache().end();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(listener != null) {
                if(errorMsg == null) {
                    // For install-from-file, bundleName is the full file path taken from the
                    // arguments.
                    OfflineBundle readyBundle = OfflineBundle.createFromAssets(context, bundleName);

                    if(!mapDataInstalledWasCalled) {
                        listener.onMapDataInstalled();
                    }

                    listener.onUpdated(readyBundle);

                } else {
                    listener.onError(errorMsg);
                }
            }
        }
    }
}
