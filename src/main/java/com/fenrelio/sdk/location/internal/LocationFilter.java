/*
 * Wraps a LocationListener together with a LocationRequest. accept() checks a fix against the
 * request's minimum interval and provider or accuracy rules and returns a reason string when the
 * fix fails. onLocationChanged records the delivery time and posts the fix to the wrapped listener
 * on the main looper. The status callbacks are forwarded at once on the caller's thread, and
 * cancel() drops deliveries that are still queued.
 */
package com.fenrelio.sdk.location.internal;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrelio.sdk.location.LocationRequest;
import com.fenrelio.sdk.utils.internal.Utils;

/**
 * @exclude
 */
public class LocationFilter implements LocationListener {

    private final LocationListener listener;
    private final LocationRequest request;
    private final LocationFilterExpirationListener expirationListener;
    private final Handler handler;
    /**
     * Time of the last delivery in ms; starting at 0 lets the first fix pass the interval check.
     */
    private long previousLocationTime;

    LocationFilter(@NonNull final LocationRequest request, @NonNull final LocationListener listener, @NonNull final LocationFilterExpirationListener expirationListener) {
        this.listener = listener;
        this.request = request;
        this.previousLocationTime = 0;
        this.expirationListener = expirationListener;
        handler = new Handler(Looper.getMainLooper());
    }

    @NonNull
    @Override
    public String toString() {
        return LocationFilter.class.getSimpleName() + "@" + Integer.toHexString(hashCode())
                + " [request=" + request
                + ", listener=" + listener
                + "]";
    }

    public void onLocationChanged(@NonNull final Location location) {
        // Recorded when the post is queued, not when it runs, so accept measures from forwarding.
        previousLocationTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(location);
            }
        });
    }

    @Nullable
    public String accept(@NonNull final Location l) {
        final long now = System.currentTimeMillis();
        if (request.getFastestInterval() > (now - previousLocationTime)) {
            return "too fast update: " + request.getFastestInterval() + " > " + (now - previousLocationTime) + ", " + Utils.prettifyLocationString(l);
        }
        final int priority = request.getPriority();
        // Priority 200 accepts only "Fenrelio" locations. With 100 or 102, other providers need
        // accuracy strictly below the GPS threshold, so NaN fails. Any other priority skips the
        // provider check.
        if (priority == 200) {
            if (!l.getProvider().equals("Fenrelio")) {
                return "expecting indoor location only, got: " + Utils.prettifyLocationString(l);
            }
        } else if (priority == 100 || priority == 102) {
            if (!l.getProvider().equals("Fenrelio")) {
                // With a threshold of 20, accuracy 15 passes and accuracy 20 is rejected.
                if (!(l.getAccuracy() < request.getGpsThreshold())) {
                    return "inaccurate gps: " + l.getAccuracy() + ", " + request.getGpsThreshold() + ", " + Utils.prettifyLocationString(l);
                }
            }
        }
        return null;
    }

    public void onStatusChanged(@NonNull final String provider, final int status, @NonNull final Bundle extras) {
        listener.onStatusChanged(provider, status, extras);
    }

    public void onProviderEnabled(@NonNull final String provider) {
        listener.onProviderEnabled(provider);
    }

    public void onProviderDisabled(@NonNull final String provider) {
        listener.onProviderDisabled(provider);
    }

    @NonNull
    public LocationRequest getRequest() {
        return request;
    }

    @NonNull
    public LocationListener getListener() {
        return listener;
    }

    public boolean listenerIsEqual(@NonNull final LocationListener otherListener) {
        return listener.equals(otherListener);
    }

    /**
     * Removes every delivery this filter's handler still holds; the status callbacks are not
     * queued and are unaffected.
     */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
