/*
 * Subclasses supply their URL and handle replies, while send runs each HTTP call off the main
 * thread. init must run before send, because the reply is posted through the main-thread handler
 * that init creates. Every outcome reaches onResponse, failures included, so subclasses learn of
 * errors only through the status and body there.
 */
package com.evdenor.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the requests of one kind. send takes httpRequestUrl, httpRequestType (GET or POST), payload,
 * httpRequestHeaderAccept, httpRequestContentType, httpUserAgent and httpRequestExtraData, and hands the
 * reply (or status -1 when the server can't be reached) to onResponse on the main thread.
 */
abstract class PIORequestManager {
    /**
     * Static, so all managers share this one thread: requests of every kind run one at a time in
     * the order they were queued, and a slow call delays the rest.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    protected Context mContext;
    private Handler mMainHandler;

    public void init(Context context) {
        mContext = context;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    protected abstract String getRequestUrl();

    public abstract void onConnectivityChanged(boolean connected);

    public abstract void onResponse(PIOInternalResponse response);

    protected void send(final Map<String, String> params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 only when the call fails before a status is read; after any exception
                // the body holds the exception's text instead of a reply.
                int code = -1;
                String body = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(params.get("httpRequestUrl")).openConnection();
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    // A map with no request type falls back to GET.
                    connection.setRequestMethod(params.containsKey("httpRequestType") ? params.get("httpRequestType") : "GET");
                    header(connection, "Accept", params.get("httpRequestHeaderAccept"));
                    header(connection, "Content-Type", params.get("httpRequestContentType"));
                    header(connection, "User-Agent", params.get("httpUserAgent"));
                    // Output is turned on only when there is a body to send, so a GET without
                    // payload writes nothing.
                    if (params.get("payload") != null) {
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(params.get("payload").getBytes("UTF-8"));
                        }
                    }
                    code = connection.getResponseCode();
                    // A status of 400 or more is read from the error stream, so a 404 still hands
                    // over the server's error body; that stream can be null, which gives "".
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    body = in == null ? "" : read(in);
                } catch (Exception e) {
                    body = e.toString();
                } finally {
                    if (connection != null) {
                        // Runs on success and on failure, so no connection is left open.
                        connection.disconnect();
                    }
                }
                final PIOInternalResponse response = new PIOInternalResponse(code, body, params.get("httpRequestExtraData"));
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(response);
                    }
                });
            }
        });
    }

    private static void header(HttpURLConnection connection, String name, String value) {
        if (value != null) {
            connection.setRequestProperty(name, value);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The collected bytes are decoded as UTF-8 all at once, so a multi-byte character
            // split across two buffer reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }
}
