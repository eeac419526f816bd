/*
 * Downloads zipped EID data for a building as one archive per three-day period, unpacks it and
 * loads the contained SQLite file into the GuideManager mappings. update() computes the period
 * starts up to the requested date and skips URLs that are already pending or already have a cached
 * ETag. It queues the remaining URLs on a main-looper handler with staggered delays. Each queued
 * request goes through a shared OkHttp client, and a background task writes, unpacks and registers
 * the response. The pending URL set, the delay counter and the callback list are static, so all
 * instances share one queue, and completion is reported when that set becomes empty.
 */
package com.fenrelio.sdk.common.internal;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import com.fenrelio.sdk.common.EidUpdater;
import com.fenrelio.sdk.location.internal.ips.GuideManager;
import com.fenrelio.sdk.utils.internal.ApiKeyExtractor;
import com.fenrelio.sdk.utils.internal.FileCache;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.NetworkStats;
import com.fenrelio.sdk.utils.internal.UrlCache;
import com.fenrelio.sdk.utils.internal.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class DefaultEidUpdater implements EidUpdater {

    private static final String TAG = DefaultEidUpdater.class.getSimpleName();

    //file names
    private static final String DATE_FORMAT = "yyyyMMddT000000Z";
    private static final String UNDERSCORE = "_";
    private static final String EXTENSION_ZIP = ".zip";
    private static final String EXTENSION_SQLITE = ".sqlite";

    //delays
    private static final int DELAY = 60 * 1000;

    //http headers
    private static final String HEADER_AUTHORIZATION = "Authorization";

    //params
    private final Uri baseUri;
    private final String apiKey;
    private final String cacheDir;

    //requests
    private static final OkHttpClient DEFAULT_OK_HTTP_CLIENT;
    /**
     * This is the delay in milliseconds for the next queued download, and each start adds one
     * minute to it. It resets to zero when the pending set empties, so a batch of three downloads
     * starts at 0, 60 and 120 seconds.
     */
    private static int NEXT_DELAY = 0;

    /**
     * Holds URLs that are queued or in flight; update() treats a URL found here as pending, and
     * completion is reported when the set becomes empty.
     */
    private static Vector<String> DOWNLOAD_TASKS = new Vector<>();
    /**
     * A callback is added just before its call is enqueued and is removed as the first step when
     * it fires.
     */
    private static Vector<Callback> CALLBACKS = new Vector<>();
    /**
     * Delayed starts run on the main thread, and only the HTTP call and the file work run
     * elsewhere.
     */
    private static Handler DELAY_HANDLER = new Handler(Looper.getMainLooper());

    private Context appContext;
    private UpdateListener listener;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every download shares 30-second connect, write and read timeouts.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        DEFAULT_OK_HTTP_CLIENT = builder.build();
    }

    public DefaultEidUpdater(Context context, Uri baseUri) {
        this.baseUri = baseUri;
        this.apiKey = ApiKeyExtractor.getApiKey(context);
        // Each download is unpacked in a directory under this eid cache directory, which is
        // created here if it does not exist.
        File file = FileCache.getFile("eid");
        if (!file.exists()) {
            file.mkdirs();
        }
        this.cacheDir = file.getAbsolutePath();
        appContext = context.getApplicationContext();
    }

    @Override
    public void update(String buildingId, Date date, UpdateListener listener) {
        // The listener is kept on the instance, so a later update() call replaces it for the
        // callbacks of downloads that are still pending.
        this.listener = listener;
        List<Date> dates = calculateActiveDays(date);
        boolean shouldUpdate = false;
        DateFormat format = new DateFormat();
        // The period starts are UTC midnights, so they are formatted in UTC.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        for (Date day : dates) {
            utc.setTime(day);
            String dateString = (String) format.format(DATE_FORMAT, utc);
            Uri uri = createUri(baseUri, buildingId, dateString);
            // A URL that is already queued counts as work in progress, so its completion is left
            // to that download.
            if (DOWNLOAD_TASKS.contains(uri.toString())) {
                shouldUpdate = true;
            } else {
                UrlCache urlCache = FileCache.getUrlCache();
                String etag = urlCache.getEtag(uri.toString());
                // Only a URL with no cached ETag is fetched; a URL with any cached ETag is treated
                // as up to date.
                if (null == etag) {
                    start(uri, buildingId, dateString);
                    shouldUpdate = true;
                }
            }
        }
        // Completion is reported here only when nothing was started and nothing was pending;
        // otherwise it comes from the download callbacks.
        if (!shouldUpdate) {
            Monitor.add("[  EID  ]", "already up-to-date: "  + buildingId + ", " + date);
            if (null != listener) {
                listener.onUpdateCompleted();
            }
        }
    }

    @Override
    public boolean shouldUpdate(String buildingId, Date date) {
        // Asks GuideManager whether valid mappings cover the given time in epoch milliseconds,
        // independently of the URL cache that update() consults.
        return !GuideManager.getInstance().hasValidEIDMappings(buildingId, date.getTime());
    }

    // Start days of the three-day periods from the current period up to the given date.
    private static List<Date> calculateActiveDays(Date date) {
        long HOURS = Long.valueOf(System.currentTimeMillis())/1000/60/60;
        long DAYS = HOURS/24;
        // Periods start at whole multiples of three days since the epoch, in UTC. For example, at
        // 10 days and 5 hours after the epoch, DAYS is 10 and the divider is 3, so the current
        // period starts at 9 days, which is 777600 seconds.
        int currentGroupDivider = (int) DAYS / 3;
        long todayZeroHour = currentGroupDivider * 3 * 60 * 60 * 24;
        long toDate = date.getTime() / 1000;
        List<Date> dates = new ArrayList<>();
        // Period starts are added in steps of 259200 seconds while they are at or before the
        // target. If the target is earlier than the current period start, the list is empty and
        // update() reports completion at once.
        while (todayZeroHour <= toDate) {
            dates.add(new Date(todayZeroHour * 1000));
            todayZeroHour += 3 * 24 * 60 * 60;
        }
        return dates;
    }

    private void start(final Uri uri, final String buildingId, final String dateString) {
        // The URL is marked pending right away, before the delayed run, so a repeated update()
        // call does not queue it a second time.
        DELAY_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                Monitor.add("[  EID  ]", "started: " + uri.toString());
                HttpUrl httpUrl = createUrl(uri);
                Request request = createRequest(httpUrl, apiKey);
                String fileName = generateFileName(buildingId, dateString);
                download(uri, request, cacheDir, fileName, dateString);
            }
        }, NEXT_DELAY);
        NEXT_DELAY += DELAY;
        DOWNLOAD_TASKS.add(uri.toString());
    }

    private static Uri createUri(Uri baseUri, String buildingId, String dateString) {
        // The result has the form base/buildingId_date.zip.
        return Uri.parse(baseUri.toString() + File.separator + buildingId + UNDERSCORE + dateString + EXTENSION_ZIP);
    }

    /**
     * Only scheme, host, port and path segments are carried over. Any query in the URI is
     * dropped.
     */
    private static HttpUrl createUrl(Uri uri) {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(uri.getScheme());
        urlBuilder.host(uri.getHost());
        // getPort() returns -1 when no port is given, and in that case the scheme's default port
        // applies.
        if (uri.getPort() > 0) urlBuilder.port(uri.getPort());
        for (String seg : uri.getPathSegments()) {
            urlBuilder.addPathSegment(seg);
        }
        return urlBuilder.build();
    }

    private static Request createRequest(HttpUrl httpUrl, String authorization) {
        Request.Builder requestBuilder = new Request.Builder().get();
        requestBuilder.url(httpUrl);
        // The API key is sent unchanged as the Authorization header value.
        requestBuilder.header(HEADER_AUTHORIZATION, authorization);
        return requestBuilder.build();
    }

    private static String generateFileName(String buildingId, String dateString) {
        // The name has no extension and names both the unpack directory and the zip file; write()
        // later splits it at the first underscore.
        return buildingId + UNDERSCORE + dateString;
    }

    private void download(final Uri uri, Request request, final String cacheDir, final String fileName, final String dateString) {

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A failed request removes its URL from the pending set so a later update() can
                // try again, and it reports completion if it was the last pending URL.
                CALLBACKS.remove(this);
                DOWNLOAD_TASKS.remove(uri.toString());
                Monitor.add("[ ERROR ]", "eid update failed: " + fileName + ", " + e.getLocalizedMessage());
                if (null != listener) {
                    listener.onUpdateFailed(fileName + ", " + e.getLocalizedMessage());
                }
                if (DOWNLOAD_TASKS.isEmpty()) {
                    Monitor.add("[  EID  ]", "update finished");
                    // Resetting the stagger lets the next batch start without delay.
                    NEXT_DELAY = 0;
                    if (null != listener) {
                        listener.onUpdateCompleted();
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                CALLBACKS.remove(this);
                // Writing, unpacking, removing the URL from the pending set and reporting
                // completion are all handed to the task.
                WriteEIDAsyncTask asyncTask = new WriteEIDAsyncTask(listener);
                asyncTask.setParams(appContext, FileCache.getUrlCache(), uri, cacheDir, fileName, dateString, response);
                asyncTask.execute();
            }
        };
        CALLBACKS.add(callback);
        DEFAULT_OK_HTTP_CLIENT.newCall(request).enqueue(callback);
    }

    /**
     * setParams must be called before execute(), because doInBackground reads only the fields that
     * setParams fills.
     */
    private static class WriteEIDAsyncTask extends AsyncTask<Void, Void, Void> {

        private Context appContext;
        private UrlCache urlCache;
        private Uri uri;
        private String cacheDir;
        private String fileName;
        private String dateString;
        private UpdateListener listener;
        private Response response;

        private WriteEIDAsyncTask(UpdateListener listener) {
            this.listener = listener;
        }

        private void setParams(Context appContext, UrlCache urlCache, Uri uri, String cacheDir, String fileName, String dateString, Response response) {
            this.appContext = appContext;
            this.urlCache = urlCache;
            this.uri = uri;
            this.cacheDir = cacheDir;
            this.fileName = fileName;
            this.dateString = dateString;
            this.response = response;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            write(urlCache, uri, cacheDir, fileName, dateString, response, listener);
            return null;
        }

        private void write(UrlCache urlCache, Uri uri, String cacheDir, String fileName, String dateString, Response response, UpdateListener listener) {
            // Each download unpacks into its own directory named after the file name, and that
            // directory is deleted once processing ends.
            File fileDir = new File(cacheDir + File.separator + fileName + File.separator);
            fileDir.mkdirs();
            File out = new File(fileDir.getAbsolutePath() + File.separator + fileName + EXTENSION_ZIP);
            try {
                writeToFile(out, response);
                long size = Utils.getSizeInBytes(out);
                // The duration is OkHttp's time from sending the request to receiving the response
                // headers.
                long duration = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
                Monitor.addNetworkActivityInfo(appContext, fileName, size, duration, "" + response.code(), response.code());
                NetworkStats.add(uri.toString(), response.code(), size, duration);
                ZipFile zipFile = new ZipFile(out);
                // Entries are checked before extraction, so an archive with a path that leaves
                // fileDir fails as a ZipException and nothing is extracted.
                checkEntries(zipFile, fileDir);
                zipFile.extractAll(fileDir.getAbsolutePath());
                // The building id is the part of the file name before the first underscore, and
                // the archive must contain buildingId.sqlite.
                String buildingId = fileName.substring(0, fileName.indexOf(UNDERSCORE));
                File eidFile = new File(fileDir.getAbsolutePath() + File.separator + buildingId + EXTENSION_SQLITE);
                if (eidFile.exists()) {
                    // Mappings are loaded from the extracted file before the directory is deleted
                    // further down.
                    GuideManager.getInstance().addEidMappings(eidFile);
                    // Caching the ETag is what makes update() skip this URL from then on.
                    writeToUrlCache(urlCache, uri, eidFile, response);
                    Monitor.add("[  EID  ]","updated: " + eidFile.getAbsolutePath());
                    if (null != listener) {
                        // The progress date is parsed in the device's default time zone.
                        listener.onProgress(toDate(dateString));
                    }
                } else {
                    // A missing SQLite file is reported as a failure and caches no ETag, so the
                    // URL is fetched again on the next update().
                    if (null != listener) {
                        listener.onUpdateFailed(fileName + ", " + "file not found");
                    }
                }
            } catch (IOException e) {
                Monitor.add("[ ERROR ]", "eid update failed: " + fileName + ", " + e.getLocalizedMessage());
                if (null != listener) {
                    listener.onUpdateFailed(fileName + ", " + e.getLocalizedMessage());
                }
            } catch (ZipException e) {
                Monitor.add("[ ERROR ]", "eid update failed: " + fileName + ", " + e.getLocalizedMessage());
                response.body().close();
                if (null != listener) {
                    listener.onUpdateFailed(fileName + ", " + e.getLocalizedMessage());
                }
            }
            // Cleanup and removal from the pending set run after success and after either caught
            // exception, because both catch blocks fall through to this point.
            Utils.deleteDirOrFile(fileDir);
            fileDir.delete();
            DOWNLOAD_TASKS.remove(uri.toString());
            if (DOWNLOAD_TASKS.isEmpty()) {
                Monitor.add("[  EID  ]","update finished");
                NEXT_DELAY = 0;
                if (null != listener) {
                    listener.onUpdateCompleted();
                }
            }
        }

        private static void checkEntries(ZipFile zipFile, File destDir) throws ZipException, IOException {
            // The trailing separator keeps a sibling directory whose name merely begins with the
            // same text from passing the prefix check.
            String destPath = destDir.getCanonicalPath() + File.separator;
            for (Object header : zipFile.getFileHeaders()) {
                String name = ((FileHeader) header).getFileName();
                File target = new File(destDir, name);
                // Canonical paths resolve dot-dot segments, so an entry such as ../x resolves
                // outside destDir and is rejected.
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    throw new ZipException("entry outside target dir: " + name);
                }
            }
        }

        private static void writeToFile(File file, Response response) throws IOException {
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            // Streams the whole body into the file.
            sink.writeAll(response.body().source());
            sink.close();
        }

        private static void writeToUrlCache(UrlCache urlCache, Uri uri, File file, Response response) {
            Calendar calendar = Calendar.getInstance();
            // The cache entry expires 30 days from now.
            calendar.add(Calendar.DAY_OF_YEAR, 30);
            urlCache.addToFilePath(uri.toString(), file, getEtag(response), System.currentTimeMillis(), calendar.getTime().getTime());
        }

        private static String getEtag(Response response) {
            Headers headers = response.headers();
            for (int i = 0; i < headers.size(); i++) {
                String name = headers.name(i);
                String value = headers.value(i);
                // The header name match is case-sensitive. Without an ETag header an empty string
                // is stored, and since that is not null, update() still treats the URL as cached.
                if (name.equals("ETag")) {
                    return value;
                }
            }
            return "";
        }

        private static Date toDate(String dateString) {
            // Only the leading yyyyMMdd part is parsed and trailing text is ignored; if parsing
            // fails, null is returned.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            Date date = null;
            try {
                date = formatter.parse(dateString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return date;
        }
    }
}
