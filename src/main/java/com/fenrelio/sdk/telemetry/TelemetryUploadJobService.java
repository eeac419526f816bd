/*
 * Uploads telemetry packages through JobScheduler. schedule() picks an unused job id with
 * nextFreeId and queues a job with the package's PersistableBundle extras, any network and a run
 * window of one to ten minutes. When the system runs the job, onStartJob calls upload, which
 * builds the URL and request from those extras and enqueues it on a shared OkHttp client. The
 * callbacks end the job with jobFinished, asking for a retry after a network failure or a
 * non-success response.
 */
package com.fenrelio.sdk.telemetry;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.fenrelio.sdk.utils.internal.Monitor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TelemetryUploadJobService extends JobService {

    /**
     * Bumped after every schedule so each package gets its own job id; JobScheduler replaces a
     * pending job that has the same id. The count starts again at 100 in each process and skips
     * ids of jobs that are still pending.
     */
    private static int id = 100;
    /**
     * In milliseconds (60,000), giving a one-minute minimum latency and a ten-minute deadline.
     */
    private static final int ONE_MIN = 60 * 1000;
    /**
     * One client for all upload jobs, built in the static block with 10-second connect, write and
     * read timeouts.
     */
    private static final OkHttpClient DEFAULT_OK_HTTP_CLIENT;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /*
     * The extras
     */
    public static final String EXTRAS_ACCESS_TOKEN = "token";
    /**
     * Bundle keys read back by upload, createCaptureHttpUrl and createCaptureRequest; the bundle
     * passed to schedule must use these keys. PORT is read as an int and every other key as a
     * string.
     */
    public static final String EXTRAS_DATA = "data";
    public static final String EXTRAS_USER_ID = "id";
    public static final String EXTRAS_DEBUG = "debug";
    public static final String EXTRAS_HOST = "host";
    public static final String EXTRAS_PORT = "port";
    public static final String EXTRAS_PATH = "path";
    public static final String EXTRAS_SCHEME = "scheme";
    public static final String EXTRAS_USER_AGENT = "agent";

    static {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);

        DEFAULT_OK_HTTP_CLIENT = builder.build();
    }

    /**
     * Does nothing below Lollipop, because JobScheduler does not exist there.
     */
    public static void schedule(final Context context, final PersistableBundle extras) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ComponentName serviceName = new ComponentName(context, TelemetryUploadJobService.class);
            schedule(context, new JobInfo.Builder(nextFreeId(context), serviceName)
                .setExtras(extras)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresDeviceIdle(false)
                .setRequiresCharging(false)
                .setMinimumLatency(ONE_MIN)
                .setOverrideDeadline(ONE_MIN * 10) // maximum delay
            );
            // Moves past the id just used. Example: id 100 with jobs 100 and 101 pending gives
            // nextFreeId 102, and id becomes 103.
            id++;
        }
    }

    /**
     * Checks the pending jobs JobScheduler returns and advances the static counter past any taken
     * id, leaving id at the value returned.
     */
    private static int nextFreeId(final Context context) {
        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        final Set<Integer> pendingIds = new HashSet<>();
        for (final JobInfo pending : jobScheduler.getAllPendingJobs()) {
            pendingIds.add(pending.getId());
        }
        while (pendingIds.contains(id)) {
            id++;
        }
        return id;
    }

    /**
     * Schedule a package to be uploaded when network is available.
     *
     * @param context The context
     * @param builder with all the needed data to send the package
     */
    private static void schedule(final Context context, final JobInfo.Builder builder) {
        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        final JobInfo myJobInfo = builder.build();
        // A rejected schedule is only logged; the package is not queued again.
        if (jobScheduler.schedule(myJobInfo) == JobScheduler.RESULT_SUCCESS) {
            Monitor.add("[  JOB  ]", "scheduled: " + myJobInfo);
        } else {
            Monitor.add("[ ERROR ]", "NOT scheduled: " + myJobInfo);
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        try {
            upload(params);
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // True tells JobScheduler the work continues on another thread, so the job stays active
        // until a jobFinished call from upload or its callback.
        return true;
    }

    private void upload(final JobParameters params) throws UnsupportedEncodingException {
        // The data extra is expected to be present; an empty string ends the job without a retry.
        final String data = params.getExtras().getString(EXTRAS_DATA);
        // Used only in the success log message.
        final String debug = params.getExtras().getString(EXTRAS_DEBUG);
        if (data.length() > 0) {

            final HttpUrl url = createCaptureHttpUrl(params);
            final Request request = createCaptureRequest(params, url, data);

            // Runs asynchronously on an OkHttp thread, so onStartJob returns before the response
            // arrives.
            DEFAULT_OK_HTTP_CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    e.printStackTrace();
                    Monitor.add("[ ERROR ]", "failed to send Telemetry package: " + e.getMessage());
                    // Passing true asks JobScheduler to reschedule the job under its backoff
                    // policy.
                    jobFinished(params, true);
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        Monitor.add("[ TLMTR ]", "Telemetry package sent: " + url.toString()
                            + ", " + debug);
                        // Closes the response to release its connection before the job is reported
                        // finished.
                        response.close();
                        jobFinished(params, false);
                    } else {
                        Monitor.add("[ ERROR ]", "failed to send Telemetry package: " + response);
                        response.close();
                        jobFinished(params, true);
                    }
                }
            });
        } else {
            Monitor.add("[ TLMTR ]", "Telemetry has no data to send");
            jobFinished(params, false);
        }
    }

    private static HttpUrl createCaptureHttpUrl(final JobParameters params) throws UnsupportedEncodingException {

        // A missing PORT extra makes getInt return the -1 default, which selects
        // HttpUrl.defaultPort for the scheme; for example "https" gives 443. addPathSegments
        // splits the path on "/", so "v1/capture" becomes two segments.
        return new HttpUrl.Builder()
            .scheme(params.getExtras().getString(EXTRAS_SCHEME))
            .host(params.getExtras().getString(EXTRAS_HOST))
            .port(params.getExtras().getInt(EXTRAS_PORT, -1) != -1 ? params.getExtras().getInt(EXTRAS_PORT) : HttpUrl.defaultPort(params.getExtras().getString(EXTRAS_SCHEME)))
            .addPathSegments(params.getExtras().getString(EXTRAS_PATH))
            .build();
    }

    private static Request createCaptureRequest(final JobParameters params, final HttpUrl url, final String data) {

        // The later post(...) call sets the method, so the request is sent as a POST with the JSON
        // body. X-User-Timestamp is the wall-clock time in milliseconds when the request is built,
        // not when the data was captured.
        return new Request.Builder()
            .get()
            .header("X-User-Timestamp", String.valueOf(System.currentTimeMillis()))
            .header("x-api-key", params.getExtras().getString(EXTRAS_ACCESS_TOKEN))
            .header("X-User-Id", params.getExtras().getString(EXTRAS_USER_ID))
            .header("X-Device-Model", android.os.Build.MODEL)
            .header("User-Agent", params.getExtras().getString(EXTRAS_USER_AGENT))
            .post(RequestBody.create(JSON, data))
            .url(url)
            .build();
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        // Asks JobScheduler to run the job again if the system stops it before jobFinished is
        // called.
        return true; // reschedule
    }
}
