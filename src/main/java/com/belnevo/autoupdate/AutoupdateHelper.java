/*
 * Keeps a local copy of remotely published web content up to date. startAutoupdateForURL fetches a
 * metadata.json map of file path to attributes. processItem compares each entry's last_modified
 * with the local file's modification time, and uses the bundled asset metadata when the file is
 * not on disk. Newer entries are downloaded on a pool of four daemon threads, written under the
 * app's autoupdate directory and stamped with the server's Last-Modified time.
 * getPathForAutoupdatedFile prefers a downloaded copy over the bundled asset, and copyAssetFolder
 * seeds chosen asset folders onto disk with their bundled timestamps.
 */
package com.belnevo.autoupdate;

import android.app.Activity;
import android.content.res.AssetManager;
import android.net.Uri;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.main.Application;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AutoupdateHelper {

    private static final String CLASSTAG = AutoupdateHelper.class.getName();
    /**
     * Size of the fixed thread pool, so at most four downloads of one batch run at the same time.
     */
    private static final int MAX_CONCURRENT_AUTOUPDATE_DOWNLOAD = 4;
    /**
     * Passed to BinaryHttpResponseHandler, which matches each entry as a regular expression
     * against the response Content-Type; that is why the plus sign in the svg entry is escaped.
     */
    private static final String[] ALLOWABLE_CONTENT_TYPES = new String[] { "image/jpeg", "image/png", "text/html", "text/html; charset=utf-8", "text/css", "text/js", "image/svg\\+xml", "application/x-font-ttf", "application/javascript", "application/x-font-woff", "application/octet-stream", "application/vnd.ms-fontobject" };
    /**
     * Asset subfolders, relative to the asset root given to copyAssetFolder, whose files are
     * copied; each folder is listed on its own and subfolders are not walked, so a nested folder
     * such as info/css/fonts/cag needs its own entry.
     */
    private static final String[] DIR_TO_COPY = new String[] { "info", "info/css", "info/css/fonts/cag", "info/fonts", "info/images", "info/js", "info/menu_images", "info/landing_images" };
    /**
     * A listed file is copied only if its name contains one of these suffixes anywhere, e.g.
     * main.css.map passes because it contains .css.
     */
    private static final String[] EXT_ALLOWED_COPY = new String[] { ".eot", ".svg", ".ttf", ".woff", ".otf", ".css", ".js", ".jpg", ".png", ".html" };

    /**
     * Download handlers of the current batch; resetQueue replaces the list for each new batch.
     */
    private ArrayList<BinaryHttpResponseHandler> handlers = null;
    /**
     * Pool that runs the current batch's downloads; it is shut down once all metadata entries are
     * queued, then replaced by resetQueue.
     */
    private ExecutorService backgroundExecutor = null;
    /**
     * Bundled asset metadata, loaded on the first update and used as the local timestamp for files
     * not yet on disk; it stays null if the asset cannot be read or parsed.
     */
    private Map<String,Map<String,Object>> defaultMetadata = null;

    /**
     * Both shared date formats are set to UTC, so parsed timestamps become UTC epoch milliseconds
     * that compare directly with File.lastModified.
     */
    public AutoupdateHelper() {
        Helpers.DATEFORMAT_WS.setTimeZone(new SimpleTimeZone(0, "UTC"));
        Helpers.DATEFORMAT_HTTP.setTimeZone(new SimpleTimeZone(0, "UTC"));
    }

    /**
     * Fetches baseURL + metadata.json + token and queues a download for every entry that is newer
     * remotely. It calls handler.onSuccess on the UI thread once the batch's pool has terminated
     * or the wait of up to ten minutes ends. The token is appended verbatim, so it must carry its
     * own query separator: baseURL B/ with token ?t=1 gives B/metadata.json?t=1.
     */
    public void startAutoupdateForURL(final String baseURL, final String token, final AutoupdateHelperHandler handler) {
        if (defaultMetadata == null) {
            readDefaultMetadata();
        }

        // Starts this call with a new pool and handler list, shutting down any pool left from an
        // earlier batch at once.
        resetQueue();

        String metadataURL = String.format("%smetadata.json%s", baseURL, token);
        Timber.d(CLASSTAG + " metadata: " + baseURL + " token: " + token);

        AsyncHttpClient client = getAsyncHttpClient();
        client.get(metadataURL, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Map<String,Map<String,Object>> metadata = null;
                try {
                    // The reply must be a JSON object keyed by file path, each value an attribute
                    // map from which processItem reads last_modified.
                    metadata = Helpers.getJacksonMapper().readValue(responseString, new TypeReference<Map<String,Map<String,Object> > >(){});
                } catch (JsonParseException e) {
                    Timber.w(CLASSTAG + "Error deserialising JSON " + e);
                    if (handler != null)
                        handler.onFailure(baseURL, e.getMessage());
                    return;
                } catch (JsonMappingException e) {
                    Timber.w(CLASSTAG + "Error deserialising JSON " + e);
                    if (handler != null)
                        handler.onFailure(baseURL, e.getMessage());
                    return;
                } catch (IOException e) {
                    Timber.w(CLASSTAG + "Error deserialising JSON " + e);
                    if (handler != null)
                        handler.onFailure(baseURL, e.getMessage());
                    return;
                }

                // Each entry is compared and possibly queued; queued downloads start on
                // backgroundExecutor right away.
                for (String fileName : metadata.keySet()) {
                    processItem(fileName, metadata.get(fileName), baseURL, token);
                }

                // The pool is captured so the waiter below and the reset check refer to this batch
                // even if another call replaces the field in the meantime.
                final ExecutorService batchExecutor = backgroundExecutor;
                // shutdown lets queued downloads finish but accepts no new ones, which is what
                // lets awaitTermination return once the batch is done.
                batchExecutor.shutdown();
                // The blocking wait runs in the background so it does not hold the response
                // callback's thread.
                Application.getInstance().runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            batchExecutor.awaitTermination(10, TimeUnit.MINUTES);
                            Timber.d(CLASSTAG + "Done updating " + baseURL);
                            Application.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (handler != null)
                                        handler.onSuccess(baseURL);
                                }
                            });
                        } catch (InterruptedException e) {
                            Timber.d(CLASSTAG + "awaitTermination interrupted for " + baseURL, e);
                            Application.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (handler != null)
                                        handler.onSuccess(baseURL);
                                }
                            });
                        }

                        // Leaves a fresh executor and handler list for the next batch, unless a
                        // newer batch has already replaced this one.
                        synchronized (AutoupdateHelper.this) {
                            if (backgroundExecutor == batchExecutor)
                                resetQueue();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network or HTTP error on the metadata request; no downloads are queued for this
                // call.
                Timber.w(CLASSTAG + "Error getting metadata from " + baseURL, throwable);
                if (handler != null)
                    handler.onFailure(baseURL, throwable.getMessage());
            }
        });
    }

    // call this before starting a new batch of downloads
    public synchronized void resetQueue() {
        // shutdownNow interrupts running downloads of the old pool and drops those still queued.
        if (backgroundExecutor != null)
            backgroundExecutor.shutdownNow();
        // Threads are daemon, so they do not hold the JVM open at exit, and run at minimum
        // priority so downloads yield to other work.
        backgroundExecutor = Executors.newFixedThreadPool(MAX_CONCURRENT_AUTOUPDATE_DOWNLOAD, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread th = new Thread(r, "Autoupdate downloader thread");
                th.setPriority(Thread.MIN_PRIORITY);
                th.setDaemon(true);
                return th;
            }
        });

        // The list is replaced rather than cleared, so a list an earlier batch still holds is left
        // as it is.
        handlers = new ArrayList<>();
    }


    public File getAutoupdateDirectory() {
        // Downloads live in an autoupdate subfolder of the app's private files directory; the
        // folder is not created here.
        return new File(Application.getInstance().getFilesDir(), "autoupdate");
    }

    /**
     * Returns a URI string that prefers a downloaded copy and otherwise points into the bundled
     * autoupdate assets.
     */
    public String getPathForAutoupdatedFile(String fileName)
    {

        File myFile =  new File(getAutoupdateDirectory(), fileName);

        if(myFile.exists())
        {
            Timber.d("Which? "+ ""+"==> DATA FILE");
            return Uri.fromFile(myFile).toString();
        }
        else
        {
            Timber.d("Which? "+ ""+"==> AUP FILE");
            return "file:///android_asset/autoupdate"+(fileName.startsWith("/") ? "" : "/")+fileName;
        }
    }

    // for copying assets to local folder
    public static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            // Starts true and is ANDed with each folder's copyAsset result, so with three folders
            // and one false result the method returns false; an exception escaping the loop also
            // gives false.
            boolean res = true;
            for (String dir : DIR_TO_COPY) {
                // listAssetFolder gives an empty array when listing fails, and copyAsset returns
                // false for a folder in which no file was copied, including one whose files all
                // exist already.
                String[] files = listAssetFolder(assetManager, fromAssetPath + "/" + dir);
                if (copyAsset(assetManager, files, fromAssetPath, toPath, dir))
                    res &= true;
                else
                    res &= false;
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the asset names directly inside path, or an empty array if listing throws
     * IOException.
     */
    private static String[] listAssetFolder(AssetManager assetManager, String path) {
        Timber.d("AssetCopy ==> list: " + path);
        String[] list = new String[0];
        try {
            list = assetManager.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Timber.d("AssetCopy ==> list: " + Arrays.toString(list));
        return list;
    }

    /**
     * Copies each listed file of one asset folder into toPath + dir when the file is not there yet
     * and its name has an allowed suffix. It then sets the file time to the bundled metadata's
     * last_modified so later update checks compare against the bundled version. toPath is joined
     * by plain concatenation, so it must end with a separator. Returns the result of the last copy
     * attempted, or false when none was attempted; an exception ends the loop for this folder.
     */
    private static boolean copyAsset(AssetManager assetManager, String[] list, String fromAssetPath, String toPath, String dir) {
        boolean res = false;
        try {
            // The bundled metadata is parsed again for every folder; its keys are paths such as
            // info/css/a.css, the same form as dir + "/" + filename.
            Map<String,Map<String,Object>> metadata = Helpers.getJacksonMapper().readValue(Application.getInstance().getAssets().open("autoupdate/metadata.json"), new TypeReference<Map<String,Map<String,Object> > >(){});
            for (String filename : list) {
                File localFile = new File(toPath + dir + "/", filename);
                if (!localFile.exists()) {
                    Timber.d(CLASSTAG + " ==> [copyAsset] path: " + toPath + dir + "/");
                    if (allowedExtension(filename)) {
                        // Same file as localFile; missing parent folders are created before the
                        // copy.
                        File myFile = new File(toPath + dir + "/" + filename);
                        if (!myFile.getParentFile().exists())
                            myFile.getParentFile().mkdirs();
                        res = copyAsset(assetManager, fromAssetPath + "/" + dir + "/" + filename, toPath + dir + "/" + filename);

                        // apply the default timestamp from the bundled metadata
                        Timber.d(CLASSTAG + " ==> [copyAsset] getting timestamp for: " + dir + "/" + filename);
                        if (metadata.get(dir + "/" + filename) != null && metadata.get(dir + "/" + filename) != null) {
                            // The bundled time is parsed in UTC; a ParseException here stops the
                            // copy of the remaining files in this folder.
                            long lastModified = Helpers.DATEFORMAT_WS.parse((String)metadata.get(dir + "/" + filename).get("last_modified")).getTime();

                            Timber.d(CLASSTAG + " ==> [copyAsset] default modified timestamp: " + lastModified);
                            Timber.d(CLASSTAG + " ==> [copyAsset] [before] modify timestamp: " + myFile.lastModified());
                            myFile.setLastModified(lastModified);
                            Timber.d(CLASSTAG + " ==> [copyAsset] [after] modified timestamp: " + myFile.lastModified());
                        }
                        else
                            Timber.d(CLASSTAG + " ==> [copyAsset] unable to get: " + dir + "/" + filename);
                    }
                }
            }
        }
        catch (JsonParseException e) {
            Timber.d(CLASSTAG + " ==> Error parsing default metadata.", e);
        } catch (JsonMappingException e) {
            Timber.d(CLASSTAG + " ==> Error parsing default metadata.", e);
        } catch (IOException e) {
            Timber.d(CLASSTAG + " ==> Error parsing default metadata.", e);
        } catch (ParseException e) {
            Timber.d(CLASSTAG + " ==> Error convert default metadata timestamp.", e);
        }

        return res;
    }

    private static boolean allowedExtension(String filename) {
        boolean allowed = false;
        for (String ext : EXT_ALLOWED_COPY) {
            // The first matching suffix settles the result, so the loop stops there.
            if (filename.contains(ext)) {
                allowed = true;
                break;
            }
        }
        return allowed;
    }

    /**
     * Streams one asset to toPath, creating the file or overwriting it, and returns false if
     * opening or copying throws. The finally block closes whatever was opened if an exception
     * skipped the explicit closes.
     */
    private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        Timber.d("AssetCopy " + fromAssetPath + " to " + toPath);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fromAssetPath);
            (new File(toPath)).createNewFile();
            out = new FileOutputStream(toPath);

            ByteStreams.copy(in, out);

            in.close();
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            Timber.d("AssetCopy " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            try { if (in != null) in.close(); } catch (IOException ignored) { }
            try { if (out != null) out.close(); } catch (IOException ignored) { }
        }
    }

    /**
     * Decides whether one metadata entry needs downloading by comparing epoch milliseconds. The
     * local time is the file's lastModified, or the bundled last_modified when the file is absent,
     * so a file still served from assets is fetched only if the remote copy is newer. A remote
     * time that fails to parse stays 0 and the entry is skipped. Example: bundled 1000 and remote
     * 2000 give a download; 2000 on both sides gives none.
     */
    private void processItem(String fileName, Map<String,Object> itemMetadata, String baseURL, String token) {
        File localFile = new File(getAutoupdateDirectory(), fileName);
        // Rejects metadata keys that resolve outside the directory, such as ones holding ../, so
        // no download is written elsewhere.
        if (!isInsideAutoupdateDirectory(localFile)) {
            Timber.w(CLASSTAG + "Skipping item outside autoupdate directory: " + fileName);
            return;
        }
        long localTimestamp = localFile.lastModified();
        long remoteTimestamp = 0;

        // lastModified returns 0 for a missing file, which is how absence is detected here.
        if (localTimestamp == 0) {
            Map<String,Object> defaultItemMetadata = defaultMetadata != null ? defaultMetadata.get(fileName) : null;
            if (defaultItemMetadata != null) {
                try {
                    localTimestamp = Helpers.DATEFORMAT_WS.parse((String)defaultItemMetadata.get("last_modified")).getTime();
                    Timber.d(CLASSTAG + fileName + ". local: " + localTimestamp + ". path: " + fileName);
                } catch (Exception e) {
                    Timber.w(CLASSTAG + "Error getting default metadata timestamp for " + fileName, e);
                }
            }
        }

        try {
            remoteTimestamp = Helpers.DATEFORMAT_WS.parse((String)itemMetadata.get("last_modified")).getTime();
        } catch (Exception e) {
            Timber.w(CLASSTAG + "Error parsing remote timestamp for " + fileName, e);
        }

        Boolean autupdate = itemMetadata.containsKey("alt");

        if (localTimestamp < remoteTimestamp) {
            Timber.d(fileName + ". local: " + localTimestamp + ". remote: " + remoteTimestamp + ". decision: update from CDN: " + fileName, CLASSTAG);
            // The download URL has the same shape as the metadata URL: baseURL + fileName + token.
            queueDownloadOperationFromURL(String.format("%s%s%s", baseURL, fileName, token), fileName);
        }
        else
            Timber.d(fileName + ". local: " + localTimestamp + ". remote: " + remoteTimestamp + ". decision: not update from CDN: " + fileName, CLASSTAG);
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links; the trailing
     * separator stops a sibling such as autoupdate2 from matching. An IOException counts as
     * outside.
     */
    private boolean isInsideAutoupdateDirectory(File file) {
        try {
            String base = getAutoupdateDirectory().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads url into the autoupdate directory at path, creating parent folders first. The
     * client runs the request on the current batch's pool, so awaitTermination in
     * startAutoupdateForURL waits for it; backgroundExecutor must hold a pool made by resetQueue,
     * which newFixedThreadPool provides as a ThreadPoolExecutor.
     */
    private void queueDownloadOperationFromURL(final String url, final String path) {
        final File downloadPath = new File(getAutoupdateDirectory(), path);
        try {
            Files.createParentDirs(downloadPath);
        } catch (IOException e) {
            // ignore - exception will be handled by Files.write
        }

        AsyncHttpClient client = getAsyncHttpClient();
        Timber.d(CLASSTAG + "url: " + url + " path: " + path);
        client.setThreadPool((ThreadPoolExecutor) backgroundExecutor);

        final BinaryHttpResponseHandler handler = new BinaryHttpResponseHandler(ALLOWABLE_CONTENT_TYPES) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] b) {
                try {
                    Files.write(b, downloadPath);
                } catch (IOException e) {
                    Timber.w(CLASSTAG + "Error saving downloaded file to " + downloadPath, e);
                    // Deleting the partial file means it can't keep a fresh write time that would
                    // make the next check skip the download.
                    downloadPath.delete();
                    return;
                }

                Timber.d(CLASSTAG + " CheckForPrivacy >> " +  downloadPath + " downloaded.");
                try {
                    final Application app = Application.getInstance();
                    // The privacy alert appears only for a policy.html download while Prefs
                    // reports a first launch; it is posted to the UI thread because it opens a
                    // dialog on the current activity.
                    if (Prefs.getFirstLaunch() && downloadPath.toString().contains("policy.html")) {
                        Timber.d("CheckForPrivacy >> show alert for Policy changes !");

                        Application.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AutoupdateHelper.showPrivacyUpdate(app.getCurrentActivity());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The server's Last-Modified becomes the file time. If it is absent or unparseable
                // the file keeps its write time.
                long lastModified = 0;
                for (Header header : headers) {
                    if (header.getName().equalsIgnoreCase("Last-Modified")) {
                        try {
                            lastModified = Helpers.DATEFORMAT_HTTP.parse(header.getValue()).getTime();
                        } catch (ParseException e) {
                            Timber.w(CLASSTAG + "Error parsing HTTP timestamp for " + downloadPath, e);
                        }
                        break;
                    }
                }
                if (lastModified > 0)
                    downloadPath.setLastModified(lastModified);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] b, Throwable throwable) {
                // Nothing is written on failure, so any earlier local copy keeps its old time and
                // is compared again on the next update.
                Timber.w(CLASSTAG + "Error downloading " + path, throwable);
            }
        };
        // Kept in the batch's handler list until the next resetQueue replaces it.
        handlers.add(handler);
        client.get(url, handler);
    }

    private AsyncHttpClient getAsyncHttpClient() {
        // Each call builds a new client carrying a Referer header and a 15-second timeout.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Referer", AppProperties.getWSHelperServerPrefix());

        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
        }
        catch (Exception e) {
            // can't load keystore, so lets just use the default client
        }

        //set to 15s
        client.setTimeout(15 * 1000);
        return client;
    }

    /**
     * On any read or parse error defaultMetadata stays null, and startAutoupdateForURL tries to
     * load it again on its next call.
     */
    private void readDefaultMetadata() {
        try {
            defaultMetadata = Helpers.getJacksonMapper().readValue(Application.getInstance().getAssets().open("autoupdate/metadata.json"), new TypeReference<Map<String,Map<String,Object> > >(){});
        }
        catch (JsonParseException e) {
            Timber.d(CLASSTAG + "Error parsing default metadata.", e);
        } catch (JsonMappingException e) {
            Timber.d(CLASSTAG + "Error parsing default metadata.", e);
        } catch (IOException e) {
            Timber.d(CLASSTAG + "Error parsing default metadata.", e);
        }
    }

    /**
     * The JVM initialises the holder class once, on first use, so every caller gets the same
     * instance.
     */
    public static AutoupdateHelper getInstance(){
        return SingletonHelper.instance;
    }

    private static class SingletonHelper{
        private static final AutoupdateHelper instance = new AutoupdateHelper();
    }

    /**
     * Callbacks for one startAutoupdateForURL call: onSuccess is posted to the UI thread after the
     * batch, and onFailure is called when the metadata request or its parsing fails.
     */
    public abstract static class AutoupdateHelperHandler {
        public abstract void onSuccess(String baseURL);
        public abstract void onFailure(String baseURL, String error);
    }

    /**
     * Reads privacy_policy_message.json from the autoupdated files and shows a dialog with its
     * message and two button labels, each looked up with a key from getKeyLocalized. A missing key
     * or malformed JSON throws JSONException, which is printed, and no dialog appears.
     */
    public static void showPrivacyUpdate(Activity activity)
    {
        LocalizationHelper localizationHelper = new LocalizationHelper(activity.getApplicationContext());
        try {
            String json = FileReadWriteHelper.readAutoUpdateFile("privacy_policy_message.json");
            JSONObject privacyMessageObject = new JSONObject(json);

            String buttonLeft = privacyMessageObject.getString(localizationHelper.getKeyLocalized("left"));
            String buttonRight = privacyMessageObject.getString(localizationHelper.getKeyLocalized("right"));

            Helpers.showAlertDialogForPrivacyUpdateAlert(activity,privacyMessageObject.getString(localizationHelper.getKeyLocalized("msg"))
                    ,buttonLeft,buttonRight);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
