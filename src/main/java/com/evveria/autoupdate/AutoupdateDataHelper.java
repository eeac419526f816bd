/*
 * Keeps JSON data files in the app's files directory in step with a server and serves them with
 * packaged fallbacks. startAutoupdateDataForURL fetches metadata.json, a map from relative path to
 * timestamp. For each entry it compares the server timestamp with the local file's modified time,
 * or with the packaged default metadata when the file is missing, and queues a download when the
 * server copy is newer. Downloads run on a pool of four threads. Once the pool drains, the caller
 * is told on the UI thread whether anything was queued. autoupdatedDataFromPath prefers the
 * downloaded file and falls back to the copy in assets. A downloaded map_metadata.json is split
 * into per-map files, and a downloaded beacon.json sets a beacon update flag.
 */
package com.evveria.autoupdate;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.evveria.helpers.BeaconHelper;
import com.evveria.helpers.FileReadWriteHelper;
import com.evveria.helpers.Helpers;
import com.evveria.main.Application;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for fetching autoupdate data from the WS.
 */
public class AutoupdateDataHelper {

    /**
     * The JVM creates the holder's instance once, on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class SingletonHelper {
        private static final AutoupdateDataHelper instance = new AutoupdateDataHelper();
    }

    public static AutoupdateDataHelper getInstance() {
        return SingletonHelper.instance;
    }

    protected Object readResolve() {
        return getInstance();
    }


    /**
     * hasChanges is true when at least one item was queued for download, whether or not the
     * download succeeded.
     */
    public static abstract class AutoupdateDataHelperHandler {
        public abstract void onSuccess(String url, boolean hasChanges);
        public abstract void onFailure(String url, String errMsg);
    }



    /**
     * References to the current run's response handlers; resetQueue replaces the list with an
     * empty one.
     */
    private ArrayList<BinaryHttpResponseHandler> handlers = null;
    /**
     * The executor that belongs to the current run; resetQueue shuts it down and swaps in a new
     * one.
     */
    private ExecutorService backgroundExecutor = null;
    /**
     * Packaged path-to-timestamp map read from assets. It stays null if that asset cannot be read,
     * and readDefaultMetadata is then tried again on the next start.
     */
    private Map<String, String> defaultMetadata = null;

    /**
     * Also the size of the fixed thread pool, so at most four downloads run at once.
     */
    private static final int MAX_CONCURRENT_AUTOUPDATE_DOWNLOAD = 4;
    /**
     * Responses whose Content-Type is not one of these go to the handler's onFailure, not
     * onSuccess.
     */
    private static final String[] ALLOWABLE_CONTENT_TYPES = {
            "text/json",
            "application/json"
    };

    // Timestamps are parsed in UTC
    public AutoupdateDataHelper() {
        // These formatters are static fields on Helpers, so every user of them parses and formats
        // in UTC once this helper has been created.
        Helpers.DATEFORMAT_WS.setTimeZone(new SimpleTimeZone(0, "UTC"));
        Helpers.DATEFORMAT_HTTP.setTimeZone(new SimpleTimeZone(0, "UTC"));
    }


    public void startAutoupdateDataForURL(final String url, String token, final AutoupdateDataHelperHandler handler) {
        // Read in default metadata
        if (defaultMetadata == null) {
            readDefaultMetadata();
        }

        // Starting a new run cancels the previous run's pending and running downloads before new
        // ones are queued.
        resetQueue();

        // The token is appended as is, so it must carry its own separator: a base "B/" and token
        // "?t=1" give "B/metadata.json?t=1". Item URLs are built the same way.
        final String metadataUrl = String.format("%smetadata.json%s", url, token);
        Log.d(AutoupdateDataHelper.class.getName(), "metadata: " + url + " token: " + token);

        // hRef names the helper as the lock in the anonymous Runnable below, where this would
        // refer to the Runnable.
        final AutoupdateDataHelper hRef = this;
        getAsyncHttpClient().get(metadataUrl, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Map<String,String> map = null;
                try {
                    // The body must be a flat JSON object whose values are all strings (path to
                    // timestamp); any other shape ends in onFailure.
                    map = Helpers.getJacksonMapper().readValue(responseString, new TypeReference<Map<String,String>>() {});
                } catch (JsonParseException e) {
                    Log.w(AutoupdateDataHelper.class.getName(), "Error deserialising JSON", e);
                    if (handler != null) {
                        handler.onFailure(url, e.getMessage());
                    }
                    return;
                } catch (JsonMappingException e) {
                    Log.w(AutoupdateDataHelper.class.getName(), "Error deserialising JSON", e);
                    if (handler != null) {
                        handler.onFailure(url, e.getMessage());
                    }
                    return;
                } catch (IOException e) {
                    Log.w(AutoupdateDataHelper.class.getName(), "Error deserialising JSON", e);
                    if (handler != null) {
                        handler.onFailure(url, e.getMessage());
                    }
                    return;
                }

                // Schedule background downloads
                boolean hasChanges = false;
                // |= evaluates processItem for every path with no short-circuit, so all items are
                // checked even after one has been queued.
                for (String path : map.keySet()) {
                    hasChanges |= processItem(path, map.get(path), url, token);
                }

                // No more downloads will be queued
                final ExecutorService batchExecutor = backgroundExecutor;
                // shutdown lets already queued downloads finish but accepts no more, which lets
                // awaitTermination return once they are done.
                batchExecutor.shutdown();

                final boolean hasChangesFinal = hasChanges;

                // Wait for background tasks to finish, then report to main thread
                Application.getInstance().runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The boolean result is ignored, so onSuccess is also reported after a
                            // ten-minute timeout. Interruption likewise reports onSuccess.
                            batchExecutor.awaitTermination(10, TimeUnit.MINUTES);
                            Log.d(AutoupdateDataHelper.class.getName(), "Done updating " + url);
                            Application.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (handler != null) {
                                        handler.onSuccess(url, hasChangesFinal);
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            Log.d(AutoupdateDataHelper.class.getName(), "awaitTermination interrupted for " + url, e);
                            Application.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (handler != null) {
                                        handler.onSuccess(url, hasChangesFinal);
                                    }
                                }
                            });
                        }

                        // Reset queue for next item, unless a newer run has already replaced it
                        synchronized (hRef) {
                            // If a newer start has already installed its own executor, resetting
                            // here would cancel that run's downloads, so the reset happens only
                            // while this run's executor is still current.
                            if (backgroundExecutor == batchExecutor)
                                hRef.resetQueue();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.w(AutoupdateDataHelper.class.getName(), "Error getting metadata from " + url, throwable);
                if (handler != null) {
                    handler.onFailure(url, throwable.getMessage());
                }
            }
        });
    }


    /**
     * Synchronized so the swap cannot interleave with the check in the completion Runnable.
     * shutdownNow interrupts running tasks of the old pool and drops queued ones. The new threads
     * are daemons with minimum priority, so they never keep the process alive.
     */
    public synchronized void resetQueue() {
        if (backgroundExecutor != null) {
            backgroundExecutor.shutdownNow();
        }

        backgroundExecutor = Executors.newFixedThreadPool(MAX_CONCURRENT_AUTOUPDATE_DOWNLOAD, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "Autoupdate downloader thread");
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.setDaemon(true);
                return thread;
            }
        });
        handlers = new ArrayList<BinaryHttpResponseHandler>();
    }


    /**
     * Returns the directory where autoupdate data is stored.
     * @return a file path.
     */
    public File getAutoupdateDataDirectory() {
        return new File(Application.getInstance().getFilesDir(), "autoupdate_data");
    }


    /**
     * Returns autoupdated data from the disk. If autoupdated data path cannot be retrieved,
     * will return app-packaged defaults.
     *
     * @param path autoupdated data path.
     * @return a JSON object corresponding to the autoupdate data in the path given. Returns null
     * if no autoupdate data is found at the path requested.
     */
    public JSONObject autoupdatedDataFromPath(String path) {
        // First try downloaded file.
        File file = new File(getAutoupdateDataDirectory(), path);
        // The downloaded copy wins. If it fails to parse or read, control falls through to the
        // packaged asset.
        if (file.exists()) {
            try {
                String content = Files.toString(file, Charsets.UTF_8);
                JSONObject data = new JSONObject(content);
                return data;
            } catch (JSONException e) {
                Log.w(AutoupdateDataHelper.class.getName(), "Error parsing autoupdated JSON " + path + ". Will use default file instead.", e);
            } catch (IOException e) {
                // Ignore. We will use default file.
            }
        }

        // If downloaded file not found, try default file from assets.
        try {
            FileReadWriteHelper helper = new FileReadWriteHelper(Application.getInstance());
            // Asset paths mirror the download layout: path "maps/x.json" is read from
            // "autoupdate_data/maps/x.json".
            String content = helper.readFromFile(Application.getInstance().getAssets().open(new File("autoupdate_data", path).getPath()));
            return new JSONObject(content);
        } catch (JSONException e) {
            Log.w(AutoupdateDataHelper.class.getName(), "Error parsing default JSON " + path, e);
        } catch (IOException e) {
            // No autoupdate data found
        }

        // No autoupdate data found in disk and no default data packaged with the app
        return null;
    }


    /**
     * Returns true only when a download was queued for this path.
     */
    private boolean processItem(String path, String remoteTimestamp, String baseUrl, String token) {
        File file = new File(getAutoupdateDataDirectory(), path);
        // A metadata path such as "../x.json" canonicalizes outside the data directory, so it is
        // skipped and counts as no change.
        if (!isInsideAutoupdateDataDirectory(file)) {
            Log.w(AutoupdateDataHelper.class.getName(), "Ignoring item outside autoupdate data directory: " + path);
            return false;
        }
        // lastModified is 0 when the file does not exist.
        long localTimestamp = file.lastModified();
        // With no local file, the packaged timestamp stands in. If there is none, localTimestamp
        // stays 0, and any parsable remote timestamp triggers a download.
        if (localTimestamp == 0) {
            // Use packaged timestamp if available
            String metadataTimestamp = defaultMetadata != null ? defaultMetadata.get(path) : null;
            if (metadataTimestamp != null) {
                try {
                    localTimestamp = Helpers.DATEFORMAT_WS.parse(metadataTimestamp).getTime();
                } catch (Exception e) {
                    Log.w(AutoupdateDataHelper.class.getName(), "Error getting default metadata timestamp for " + path, e);
                }
            }
        }

        // An unparsable remote timestamp leaves 0 here, and since localTimestamp is never below 0,
        // that item is never downloaded.
        long remoteTimestampMillis = 0;
        try {
            remoteTimestampMillis = Helpers.DATEFORMAT_WS.parse(remoteTimestamp).getTime();
        } catch (Exception e) {
            Log.w(AutoupdateDataHelper.class.getName(), "Error parsing remote timestamp for " + path, e);
        }

        // Compare to see if we will update this item
        boolean shouldUpdate = localTimestamp < remoteTimestampMillis;
        // Example: a local file stamped 10:00 UTC and a remote value for 11:00 UTC means update;
        // equal timestamps mean no update. Because successful downloads take the server's
        // Last-Modified time, an unchanged item is not fetched again.
        if (shouldUpdate) {
            Log.d(AutoupdateDataHelper.class.getName(), path + ". local: " + localTimestamp + ". remote: " + remoteTimestampMillis + ". decision: update from CDN: " + path);
        } else {
            Log.d(AutoupdateDataHelper.class.getName(), path + ". local: " + localTimestamp + ". remote: " + remoteTimestampMillis + ". decision: not update from CDN: " + path);
        }


        if (shouldUpdate) {
            String url = String.format("%s%s%s", baseUrl, path, token);
            queueDownloadOperationFromURL(url, path);
        }

        return shouldUpdate;
    }


    private boolean isInsideAutoupdateDataDirectory(File file) {
        try {
            // The trailing separator stops a sibling such as "autoupdate_data2" from passing the
            // prefix test.
            String base = getAutoupdateDataDirectory().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If a path cannot be canonicalized it is treated as outside the directory.
            return false;
        }
    }


    private void queueDownloadOperationFromURL(String url, String path) {
        final File destination = new File(getAutoupdateDataDirectory(), path);
        try {
            // Creates folders for nested paths such as "maps/x.json" before the response arrives.
            Files.createParentDirs(destination);
        } catch (IOException e) {
            // If we won't be able to write later, this error will trigger there.
            // No need to deal with this here.
        }

        AsyncHttpClient client = getAsyncHttpClient();
        Log.d(AutoupdateDataHelper.class.getName(), "url: " + url + " path: " + path);
        // Running the request on this run's executor is what lets shutdown and awaitTermination in
        // startAutoupdateDataForURL wait for it.
        client.setThreadPool((ThreadPoolExecutor)backgroundExecutor);
        BinaryHttpResponseHandler handler = new BinaryHttpResponseHandler(ALLOWABLE_CONTENT_TYPES) {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                long lastModified = 0;

                // Write contents to disk
                try {
                    // If the write or postProcess throws, the file is deleted, so its lastModified
                    // drops to 0 and the next run downloads it again.
                    Files.write(bytes, destination);
                    //checks if beacon and map metadata need to be saved separately
                    postProcess(destination);

                } catch (IOException e) {
                    Log.w(AutoupdateDataHelper.class.getName(), "Error saving downloaded file to " + destination, e);
                    destination.delete();
                    return;
                }

                Log.d(AutoupdateDataHelper.class.getName(), destination + " downloaded.");

                // Parse Last-Modified timestamp from the first matching HTTP header
                for (Header header : headers) {
                    // If there is no Last-Modified header, or it does not parse, lastModified
                    // stays 0 and the file keeps its write time.
                    if (header.getName().equalsIgnoreCase("Last-Modified")) {
                        try {
                            lastModified = Helpers.DATEFORMAT_HTTP.parse(header.getValue()).getTime();
                        } catch (ParseException e) {
                            Log.w(AutoupdateDataHelper.class.getName(), "Error parsing HTTP timestamp for " + destination, e);
                        }
                        break;
                    }
                }

                // Update file modification date accordingly
                if (lastModified > 0) {
                    // Stamping the server's time makes the next comparison in processItem use
                    // server time, not the device's write time.
                    destination.setLastModified(lastModified);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Only logged: an existing older file keeps its timestamp, so the next run queues
                // the item again.
                Log.w(AutoupdateDataHelper.class.getName(), "Error downloading " + path, throwable);
            }
        };
        handlers.add(handler);
        client.get(url, handler);
    }

    /**
     * Both checks match a substring anywhere in the absolute path, not just the file name.
     */
    private void postProcess(File destination){


        if(destination.getAbsolutePath().contains("beacon.json")){
        BeaconHelper.Utils.setHasUpdate(true);
        Log.d("BeaconAutoUpdate", "postProcess: set to true");
        }
        if (destination.getAbsolutePath().contains("map_metadata.json"))
        {
            //handle maps partition into level specific files here
            Log.d(AutoupdateDataHelper.class.getName(), "post process map_metadata.json");
            try {
                JSONObject holdResponse = new JSONObject();
                // The file must be a JSON array of objects, each with a "mapname". If one entry
                // lacks it, the whole split is abandoned.
                JSONArray mIconData = new JSONArray(Files.asCharSource(destination, Charsets.UTF_8).read());

                for (int i = 0; i < mIconData.length(); i++) {

                    JSONObject json = mIconData.getJSONObject(i);
                    String _key = json.getString("mapname");

                    // Entries are grouped by map name: three entries named "T1L1", "T1L1" and
                    // "T2L2" give {"T1L1":[a,b],"T2L2":[c]}.
                    if (!holdResponse.has(_key))
                    {
                        holdResponse.put(_key,new JSONArray());
                    }

                    JSONArray hold = holdResponse.getJSONArray(_key);
                    hold.put(json);
                    holdResponse.put(_key,hold);
                }

                Iterator<String> iter = holdResponse.keys();

                while (iter.hasNext()) {
                    try {
                        String termLevelId = iter.next();
                        // getString on an array value gives its JSON text, which is written to
                        // "maps/<mapname>.json". A failure for one key is logged and the loop
                        // moves on to the others.
                        String mapData = holdResponse.getString(termLevelId);
                        FileReadWriteHelper.getInstance().writeToFile(mapData,termLevelId+".json","maps");
                        Log.d(AutoupdateDataHelper.class.getName(), "saving maps/" + termLevelId + ".json");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            catch(JSONException e)
            {
                Log.e(AutoupdateDataHelper.class.getName(), "Error reading map_metadata.json into JSONArray: " + e.getLocalizedMessage());

            }
            catch (IOException e)
            {
                Log.e(AutoupdateDataHelper.class.getName(), "Error reading map_metadata.json: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Each call builds a new client with a Referer header set to the server prefix.
     */
    private AsyncHttpClient getAsyncHttpClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Referer", AppProperties.getWSHelperServerPrefix());


        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
        } catch (Exception e) {
        }

        // Timeout of 15 seconds, in milliseconds.
        client.setTimeout(15 * 1000);
        return client;
    }


    /**
     * On any failure defaultMetadata stays null, so processItem falls back to a local timestamp of
     * 0 for missing files.
     */
    private void readDefaultMetadata() {
        try {
            defaultMetadata = Helpers.getJacksonMapper().readValue(
                    Application.getInstance().getAssets().open("autoupdate_data/metadata.json"),
                    new TypeReference<Map<String,String>>() {});
        } catch (JsonParseException e) {
            Log.d(AutoupdateDataHelper.class.getName(), "Error parsing default metadata.", e);
        } catch (JsonMappingException e) {
            Log.d(AutoupdateDataHelper.class.getName(), "Error parsing default metadata.", e);
        } catch (IOException e) {
            Log.d(AutoupdateDataHelper.class.getName(), "Error parsing default metadata.", e);
        }
    }
}
