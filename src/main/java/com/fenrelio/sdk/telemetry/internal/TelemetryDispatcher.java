/*
 * Periodically sends stored telemetry to a capture endpoint. start arms a main-thread Handler
 * timer. When it fires, a background AsyncTask checks the TelemetryDataBase for data, fetches
 * beacon lists from the lists endpoint and collects matching events. It then either schedules a
 * TelemetryUploadJobService job (API 21 and up) or posts the events directly, discarding the
 * collected data when that step reports success. onPostExecute re-arms the timer, so each cycle
 * starts only after the previous one finishes; stop cancels any pending timer, and both the task
 * and the timer hold the dispatcher weakly.
 */
package com.fenrelio.sdk.telemetry.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenrelio.sdk.telemetry.TelemetryConfig;
import com.fenrelio.sdk.telemetry.TelemetryUploadJobService;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelemetryDispatcher {
    @SuppressWarnings("unused")
    private static final String TAG = TelemetryDispatcher.class.getSimpleName();

    /**
     * Media type used for the capture POST body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient DEFAULT_OK_HTTP_CLIENT;

    static {
        // One shared client serves list fetches and pre-Lollipop uploads, with 10 second connect,
        // write and read timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        DEFAULT_OK_HTTP_CLIENT = builder.build();
    }

    /**
     * Set by start and cleared by stop; repeat arms the next timer only while it is true.
     */
    private boolean isStarted = false;
    private TelemetryConfig config;
    /**
     * Bound to the main looper, so timer callbacks run on the main thread and AsyncTask.execute is
     * called from there.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context appContext;
    private final TelemetryDataBase database;
    private final String userAgent;

    public TelemetryDispatcher(@NonNull Context context, @NonNull TelemetryConfig config) {
        // The application context is kept because it outlives the caller and is needed later for
        // job scheduling.
        this.appContext = context.getApplicationContext();
        this.config = config;
        this.database = new TelemetryDataBase(context);
        this.userAgent = Utils.getUserAgent(context);
    }

    /**
     * Only arms the first timer, so the first upload happens one transmission interval after
     * start, not immediately.
     */
    public void start() {
        isStarted = true;
        repeat();
    }

    private void workNow() {
        new CollectAndUploadAsyncTask(this).execute();
    }

    /**
     * Runs a cycle immediately; when it finishes, onPostExecute calls repeat, which clears any
     * pending timer and arms a fresh full interval.
     */
    public void dispatchNow() {
        workNow();
    }


    @NonNull
    private HttpUrl createListsHttpUrl() {
        // A port of -1 means the URI has none, so the scheme's default is used instead, e.g. 443
        // for https.
        return new HttpUrl.Builder()
                .scheme(config.listsUri.getScheme())
                .host(config.listsUri.getHost())
                .port(config.listsUri.getPort() != -1 ? config.listsUri.getPort() : HttpUrl.defaultPort(config.listsUri.getScheme()))
                .addPathSegments(fixPath(config.listsUri.getPath()))
                .build();
    }

    @NonNull
    private static String fixPath(@NonNull String path) {
        // Strips one leading separator so the path can be fed to addPathSegments, e.g. "/v1/lists"
        // becomes "v1/lists".
        return path.startsWith(File.separator) ? path.substring(1) : path;
    }

    @NonNull
    private Request createListsRequest(HttpUrl httpUrl) throws UnsupportedEncodingException {
        // The lists request carries only the access token in x-api-key.
        return new Request.Builder()
                .get()
                .header("x-api-key", config.accessToken)
                .url(httpUrl)
                .get()
                .build();
    }


    @NonNull
    private HttpUrl createCaptureHttpUrl() throws UnsupportedEncodingException {
        return new HttpUrl.Builder()
                .scheme(config.captureUri.getScheme())
                .host(config.captureUri.getHost())
                .port(config.captureUri.getPort() != -1 ? config.captureUri.getPort() : HttpUrl.defaultPort(config.captureUri.getScheme()))
                .addPathSegments(fixPath(config.captureUri.getPath()))
                .build();
    }

    @NonNull
    private Request createCaptureRequest(HttpUrl httpUrl, @NonNull JSONArray body) {
        // Carries the send time, token, user id, device model and user agent as headers, with the
        // array's JSON text as the POST body.
        return new Request.Builder()
                .get()
                .header("X-User-Timestamp", String.valueOf(System.currentTimeMillis()))
                .header("x-api-key", config.accessToken)
                .header("X-User-Id", config.userId)
                .header("X-Device-Model", Build.MODEL)
                .header("User-Agent", userAgent)
                .post(RequestBody.create(JSON, body.toString()))
                .url(httpUrl)
                .build();
    }

    private void repeat() {
        // Clearing first keeps at most one pending TransmissionTimer, whichever path called
        // repeat.
        handler.removeCallbacksAndMessages(null);
        if (isStarted) {
            // transmissionInterval is multiplied by 1000 because postDelayed takes milliseconds,
            // e.g. 60 gives a 60000 ms delay.
            handler.postDelayed(new TransmissionTimer(this), config.transmissionInterval * 1000);
        }
    }

    public void stop() {
        isStarted = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * One collect-and-upload cycle run off the main thread. The weak reference lets a discarded
     * dispatcher be collected mid-cycle, in which case both the work and the rescheduling are
     * skipped.
     */
    private static class CollectAndUploadAsyncTask extends AsyncTask<Void, Void, Void> {

        @NonNull
        private final WeakReference<TelemetryDispatcher> ref;

        private CollectAndUploadAsyncTask(@NonNull TelemetryDispatcher dispatcher) {
            ref = new WeakReference<>(dispatcher);
        }

        @Override
        protected Void doInBackground(Void... params) {
            TelemetryDispatcher dispatcher = ref.get();
            if (dispatcher != null) {
                // The lists endpoint is queried only when the store holds data.
                if (dispatcher.database.hasAnyTelemetryData()) {
                    fetchList(dispatcher);
                } else {
                    Monitor.add("[ TLMTR ]", "Telemetry has nothing to send");
                }
            }
            return null;
        }

        private void fetchList(@NonNull TelemetryDispatcher worker) {
            Response response;

            try {
                Request req = worker.createListsRequest(worker.createListsHttpUrl());
                response = DEFAULT_OK_HTTP_CLIENT.newCall(req).execute();
                if (response.isSuccessful()) {
                    // On a successful response the body text is handed to collect; on an error
                    // status the response is only closed and nothing is collected.
                    collect(worker, response.body().string());
                } else {
                    Monitor.add("[ ERROR ]", "failed to fetch list: " + response);
                    response.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                Monitor.add("[ ERROR ]", "failed to fetch list: " + e.getMessage());
            }
        }

        private void collect(@NonNull TelemetryDispatcher worker, @NonNull String body) {
            try {
                JSONObject input = new JSONObject(body);
                // The same timestamp serves as the collection point and the discard key, so
                // discard acts on the moment the snapshot was taken.
                long key = System.currentTimeMillis();
                JSONArray array = worker.database.collect(key, toWhiteList(input), toBlackList(input));
                // Data is discarded only when upload returns true; on false or an exception it
                // stays in the store for the next cycle.
                if (upload(worker, array, toDebugString(array))) {
                    worker.database.discard(key);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Monitor.add("[ ERROR ]", "failed to parse list: " + e.getMessage());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Monitor.add("[ ERROR ]", "failed to create url: " + e.getMessage());
            }
        }

        @SuppressWarnings("unused")
        private static JSONObject createDummyList() throws JSONException {
            JSONObject result = new JSONObject();

            JSONObject knownBeaconList = new JSONObject();
            JSONArray knownList = new JSONArray();
            knownList.put("u:af774f3518299426aXXX:000000000000");
            knownList.put("u:af774f3518299426aXXX:000000000001");
            knownList.put("u:af774f3518299426aXXX:000000000002");
            knownList.put("u:af774f3518299426aXXX:000000000003");
            knownList.put("u:af774f3518299426aXXX:000000000004");
            knownBeaconList.put("beacons", knownList);
            knownBeaconList.put("enabled", true);

            JSONObject unknownList = new JSONObject();
            unknownList.put("beacons", new JSONArray());
            unknownList.put("enabled", true);

            result.put("kb", knownBeaconList);
            result.put("ub", unknownList);

            return result;
        }

        @NonNull
        private static TelemetryDataBase.CollectParams toWhiteList(@NonNull JSONObject input) {
            return toList(input, "kb");
        }

        @NonNull
        private static TelemetryDataBase.CollectParams toBlackList(@NonNull JSONObject input) {
            return toList(input, "ub");
        }

        @NonNull
        private static TelemetryDataBase.CollectParams toList(@NonNull JSONObject input, @NonNull String key) {
            List<String> list = new ArrayList<>();
            boolean enabled = true;
            boolean useFilter = true;

            if (input.has(key)) {
                try {
                    JSONObject object = input.getJSONObject(key);
                    if (object.has("beacons")) {
                        JSONArray array = object.getJSONArray("beacons");
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.getString(i));
                        }
                    }
                    enabled = object.optBoolean("enabled", true);
                    useFilter = object.optBoolean("use_filter", true);
                } catch (JSONException e) {
                    Monitor.addError("[ ERROR ]", e);
                    e.printStackTrace();
                }
            }

            return new TelemetryDataBase.CollectParams(key, list, enabled, useFilter);
        }

        /**
         * An empty array is never sent and returns false. On API 21 and up it returns true as soon
         * as the job is scheduled, so the caller discards the data without waiting for the network
         * result; older versions send synchronously and return the HTTP outcome.
         */
        private boolean upload(@NonNull TelemetryDispatcher worker, @NonNull JSONArray array, @Nullable String debugInfo) throws UnsupportedEncodingException {
            if (array.length() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    scheduleUpload(worker, array.toString(), debugInfo);
                    return true;
                } else {
                    return uploadPreLollipop(worker, array, debugInfo);
                }
            } else {
                Monitor.add("[ TLMTR ]", "Telemetry has nothing to send");
            }
            return false;
        }

        private boolean uploadPreLollipop(@NonNull TelemetryDispatcher worker, @NonNull JSONArray array, @Nullable String debugInfo) throws UnsupportedEncodingException {
            boolean ok = false;
            Response response;
            // The URL and request are built outside the try, so their exceptions propagate to
            // collect.
            HttpUrl httpUrl = worker.createCaptureHttpUrl();
            Request req = worker.createCaptureRequest(httpUrl, array);
            try {
                response = DEFAULT_OK_HTTP_CLIENT.newCall(req).execute();
                if (response.isSuccessful()) {
                    ok = true;
                    Monitor.add("[ TLMTR ]", "Telemetry package sent: " + httpUrl.toString() + ", " + debugInfo);
                } else {
                    Monitor.add("[ ERROR ]", "failed to send Telemetry package: " + response);
                }
                // The response is closed on both the success and the error status paths.
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                Monitor.add("[ ERROR ]", "failed to send Telemetry package: " + e.getMessage());
            }
            return ok;
        }

        @TargetApi(21)
        private void scheduleUpload(@NonNull TelemetryDispatcher worker, @NonNull String data, @Nullable String debugInfo) {
            // Everything needed to rebuild the capture request is copied into the bundle. The port
            // is stored unchanged, so -1 is passed on when the URI has none, unlike
            // createCaptureHttpUrl.
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("scheme", worker.config.captureUri.getScheme());
            bundle.putString("host", worker.config.captureUri.getHost());
            bundle.putInt("port", worker.config.captureUri.getPort());
            bundle.putString("path", TelemetryDispatcher.fixPath(worker.config.captureUri.getPath()));
            bundle.putString("token", worker.config.accessToken);
            bundle.putString("id", worker.config.userId);
            bundle.putString("agent", worker.userAgent);
            bundle.putString("data", data);
            bundle.putString("debug", debugInfo);
            TelemetryUploadJobService.schedule(worker.appContext, bundle);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the cycle and re-arms the timer whether the upload
            // succeeded or not; repeat still checks isStarted, so a stop during the cycle is
            // honoured.
            TelemetryDispatcher worker = ref.get();
            if (worker != null) {
                worker.repeat();
            }
        }
    }

    /**
     * Handler callback that starts a cycle if the dispatcher is still reachable; it does not
     * reschedule itself, because onPostExecute does.
     */
    private static class TransmissionTimer implements Runnable {

        @NonNull
        private WeakReference<TelemetryDispatcher> ref;

        private TransmissionTimer(@NonNull TelemetryDispatcher dispatcher) {
            this.ref = new WeakReference<>(dispatcher);
        }

        @Override
        public void run() {
            TelemetryDispatcher dispatcher = ref.get();
            if (dispatcher != null) {
                dispatcher.workNow();
            }
        }
    }

    /**
     * Produces a short label list for Monitor logs, or an empty string when Monitor is off. Each
     * element becomes its type, followed by a separator and its beacon when present, e.g. two
     * elements give "[t1/b1,t2]".
     */
    @NonNull
    private static String toDebugString(@NonNull JSONArray array) {
        // to reduce unnecessary String manipulation, precalculate debug string here.
        if (Monitor.isIsEnabled()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("[");
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    String type = object.getString("type");
                    buffer.append(type);
                    if (object.has("beacon")) {
                        String beacon = object.getString("beacon");
                        buffer.append(File.separator);
                        buffer.append(beacon);
                    }
                    if (i < array.length() - 1) {
                        buffer.append(",");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            buffer.append("]");
            return buffer.toString();
        }
        return "";
    }
}
