/*
 * Records network requests in two places: an in-memory list of entries for this process, and
 * counters kept through Utils preferences that add up across runs, overall and per endpoint. init
 * stores the application context and bumps the install and start counters, and add does nothing
 * until init has run. getEndpoints groups the in-memory entries under the URIs that
 * FenrelioConnection lists.
 */
package com.fenrelio.sdk.utils.internal;

import android.content.Context;
import android.net.Uri;

import com.fenrelio.sdk.common.internal.FenrelioConnection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NetworkStats {
    private static String TAG = NetworkStats.class.getSimpleName();

    private static boolean isInitialized;
    private static Context appContext;

    public static boolean isInitialized() {
        return isInitialized;
    }

    private static List<Entry> data = new ArrayList<>();

    /**
     * The install time is written only while the stored value is 0, that is on the first init.
     * "started" grows by one on every call, including repeated calls in one run.
     */
    public static void init(final Context ctx) {
        isInitialized = true;
        appContext = ctx.getApplicationContext();

        if (Utils.getPreference(ctx, "installed", 0L) == 0L) {
            Utils.writePreference(ctx, "installed", System.currentTimeMillis());
        }

        Utils.writePreference(ctx, "started",
            Utils.getPreference(ctx, "started", 0L) + 1L);
    }

    /**
     * Every call adds to the global "bytes" and "requests" counters. Per-endpoint counters then go
     * to the style URI on an exact string match, otherwise to the first listed URI contained in
     * url. For url = P + "1.ndd" with P listed, the bytes count under P; with no match, only the
     * global counters change.
     */
    public static void add(final String url, final int code, final long bytes, final long duration) {
        if (isInitialized) {
            Entry entry = new Entry(url, code, bytes, duration);
            data.add(entry);

            long total = Utils.getPreference(appContext, "bytes", 0L) + bytes;
            Utils.writePreference(appContext, "bytes", total);

            total = Utils.getPreference(appContext, "requests", 0L) + 1L;
            Utils.writePreference(appContext, "requests", total);

            // Style.json
            if (url.compareTo(FenrelioConnection.getInstance().getStyleUri().toString()) == 0) {
                store(url, bytes);
                return;
            }

            // Other assets
            for (Uri uri: FenrelioConnection.getInstance().getAll()) {
                if (url.contains(uri.toString())) {
                    store(uri.toString(), bytes);
                    return;
                }
            }
        }
    }

    /**
     * Keys are the prefix plus the URI string, matching what getBytes and getRequests build from a
     * Uri, so both sides must format the URI identically.
     */
    private static void store(final String url, final long bytes) {
        long total = Utils.getPreference(appContext, "bytes_" + url, 0L) + bytes;
        Utils.writePreference(appContext, "bytes_" + url, total);

        total = Utils.getPreference(appContext, "requests_" + url, 0L) + 1L;
        Utils.writePreference(appContext, "requests_" + url, total);
    }

    /**
     * Built fresh on each call from the current entries. Because it uses contains, an entry whose
     * url contains several listed URIs appears under each of them, and entries matching none are
     * left out.
     */
    public static List<Endpoint> getEndpoints() {
        final List<Endpoint> endpoints = new ArrayList<>();
        final List<Uri> uris = FenrelioConnection.getInstance().getAll();
        final List<Entry> entries = getEntries();

        for (Uri uri: uris) {
            final Endpoint endpoint = new Endpoint(uri);

            for (Entry e: entries) {
                if (e.url.contains(uri.toString())) {
                    endpoint.entries.add(e);
                }
            }

            endpoints.add(endpoint);
        }

        return endpoints;
    }

    /**
     * Returns the field itself, so callers see later additions made by add.
     */
    public static List<Entry> getEntries() {
        return data;
    }

    public static Date getInstalledDate() {
        return new Date(Utils.getPreference(appContext, "installed", 0L));
    }

    /**
     * The stored long counter is narrowed to int by the cast.
     */
    public static int getStartCount() {
        return (int) Utils.getPreference(appContext, "started", 0L);
    }

    public static long getBytesTotal() {
        return Utils.getPreference(appContext, "bytes", 0L);
    }

    public static long getRequestsTotal() {
        return Utils.getPreference(appContext, "requests", 0L);
    }

    public static long getBytes(final Uri style) {
        return Utils.getPreference(appContext, "bytes_" + style.toString(), 0L);
    }

    public static long getRequests(final Uri style) {
        return Utils.getPreference(appContext, "requests_" + style.toString(), 0L);
    }

    private NetworkStats() {

    }

    public static class Entry {
        public final String url;
        public final int code;
        public final long bytes;
        public final long duration;

        private Entry(final String url, final int code, final long bytes, final long duration) {
            this.url = url;
            this.code = code;
            this.bytes = bytes;
            this.duration = duration;
        }

        @Override
        public String toString() {
            final StringBuffer buffer = new StringBuffer();
            buffer.append(Entry.class.getSimpleName());
            buffer.append("@");
            buffer.append(Integer.toHexString(hashCode()));
            buffer.append(" [url=");
            buffer.append(url);
            buffer.append(", code=");
            buffer.append(code);
            buffer.append(", size=");
            buffer.append(Utils.getSizeString(appContext, bytes));
            buffer.append(", duration=");
            buffer.append(Utils.toDurationString(duration));
            buffer.append("]");

            return buffer.toString();
        }
    }

    public static class Endpoint {
        private List<Entry> entries = new ArrayList<>();
        private Uri uri;

        public Endpoint(final Uri uri) {
            this.uri = uri;
        }

        @Override
        public String toString() {
            final StringBuffer buffer = new StringBuffer();
            buffer.append(Endpoint.class.getSimpleName());
            buffer.append("@");
            buffer.append(Integer.toHexString(hashCode()));
            buffer.append(" [uri=");
            buffer.append(uri.toString());
            buffer.append("]");

            return buffer.toString();
        }

        /**
         * Sums only this process's entries, unlike the persisted per-URI counter that getBytes
         * reads.
         */
        public long getBytesTotal() {
            long total = 0;

            for (Entry e: entries) {
                total += e.bytes;
            }

            return total;
        }

        public Uri getUri() {
            return uri;
        }

        public List<Entry> getEntries() {
            return entries;
        }
    }
}
