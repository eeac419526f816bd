/*
 * Collects recent location fixes from the fused location provider and reports their average
 * accuracy to a health monitor. When file writing is on, it also appends the raw fixes to a
 * per-session file. start registers this object as the listener and sets the shared flags. With
 * both flags true, start also prunes the location-samples folder and picks the session file.
 * onLocationChanged fills a bounded list that getReport reads, and stop only unregisters the
 * listener.
 */
package com.fenrelio.sdk.utils.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.fenrelio.sdk.location.internal.FusedLocationProviderApiImpl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LocationMonitor implements HealthMonitor.Observable,
    LocationListener {
    /**
     * These three statics are shared by every instance and overwritten by each start call; file
     * keeps its previous value when start runs with either flag false.
     */
    private static boolean IS_ENABLED;
    private static boolean WRITE_TO_FILE;
    private static File file;
    private final int samples;

    private List<Location> locationSamples = new ArrayList<>();

    public LocationMonitor(final int samples) {
        this.samples = samples;
    }

    public void start(final Context ctx, boolean isEnabled, boolean writeToFile) {
        // Updates are requested before the flags are checked, so fixes are collected even when
        // monitoring is disabled.
        FusedLocationProviderApiImpl.getInstance().requestLocationUpdates(this);

        IS_ENABLED = isEnabled;
        WRITE_TO_FILE = writeToFile;

        if (IS_ENABLED && WRITE_TO_FILE) {
            final File folder = new File(ctx.getFilesDir() + File.separator + "location-samples");
            folder.mkdirs();

            // keep only the five newest sample files
            if (folder.isDirectory()) {
                final File[] files = folder.listFiles();

                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(final File f1, final File f2) {
                        final Long dff = f1.lastModified();
                        return dff.compareTo(f2.lastModified());
                    }
                });

                Arrays.sort(files, Collections.reverseOrder());

                // Entries from index 5 onward in the sorted array are deleted; with 7 files,
                // indices 5 and 6 go and 5 remain.
                if (files.length > 5) {
                    for (int i = 0; i < files.length; i++) {
                        if (i >= 5) {
                            files[i].delete();
                        }
                    }
                }
            }

            // Shares the "sdkStarted" counter with Monitor.start, so when both start in one run
            // their files get consecutive numbers: a stored 4 gives 5 to whichever starts first
            // and 6 to the other.
            final long sessionId = Utils.getPreference(ctx, "sdkStarted", 0L) + 1L;
            Utils.writePreference(ctx, "sdkStarted", sessionId);

            String logFileTimestmap = new SimpleDateFormat("yyyy-MM-dd'T'HHmmss").format(new Date());

            // create log file for current session
            file = new File(folder
                + File.separator + "samples" + "_" + logFileTimestmap + "_" + sessionId + ".txt");
        }
    }

    public void stop() {
        FusedLocationProviderApiImpl.getInstance().removeLocationUpdates(this);
    }

    public static File getCurrentSamplesFile() {
        return file;
    }

    /**
     * Sums getAccuracy over the buffered fixes and divides by their count; 4, 6 and 8 give 6.0,
     * and with no fixes the float division 0f / 0 yields NaN.
     */
    private float calculateAverageAccuracy() {
        float avg = 0f;

        for (final Location l : locationSamples) {
            avg += l.getAccuracy();
        }

        return avg / locationSamples.size();
    }

    private String createSamplesString() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(", samples=");
        buffer.append(" [");
        for (final Location l : locationSamples) {
            buffer.append(Utils.prettifyLocationString(l));
            // The separator is skipped only for the element whose indexOf position is the last
            // one, so three fixes print as "a, b, c" inside the brackets.
            if (locationSamples.indexOf(l) != locationSamples.size() - 1) {
                buffer.append(", ");
            }
        }

        buffer.append("]");

        return buffer.toString();
    }

    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(LocationMonitor.class.getSimpleName());
        buffer.append("@");
        buffer.append(Integer.toHexString(hashCode()));
        buffer.append(" [samples=");
        buffer.append(samples);
        buffer.append("]");

        return buffer.toString();
    }

    @Override
    public String getReport() {
        // add samples report as new line to separate file
        Utils.appendToFile(file, createSamplesString());

        final StringBuffer buffer = new StringBuffer();
        buffer.append(LocationMonitor.class.getSimpleName());
        buffer.append("@");
        buffer.append(Integer.toHexString(hashCode()));
        buffer.append(" [avg=");
        buffer.append(calculateAverageAccuracy());
        buffer.append(",  samples=");
        buffer.append(locationSamples.size());
        buffer.append("]");

        return buffer.toString();
    }

    @Override
    public void onLocationChanged(final Location location) {
        // The oldest fix is dropped only when the list already exceeds samples, so it settles at
        // samples + 1 entries; with samples = 3, a fifth fix removes the first and leaves four.
        if (locationSamples.size() > samples) {
            locationSamples.remove(0);
        }

        locationSamples.add(location);
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        // Not used
    }

    @Override
    public void onProviderEnabled(final String provider) {
        // Not used
    }

    @Override
    public void onProviderDisabled(final String provider) {
        // Not used
    }
}
