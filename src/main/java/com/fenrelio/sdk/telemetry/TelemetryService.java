package com.fenrelio.sdk.telemetry;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.location.LocationRequest;
import com.fenrelio.sdk.location.internal.FusedLocationProviderApiImpl;
import com.fenrelio.sdk.telemetry.internal.TelemetryDispatcher;
import com.fenrelio.sdk.utils.Foreground;
import com.fenrelio.sdk.utils.internal.Monitor;

/**
 * The {@code TelemetryService} starts and manages {@code FusedLocationProviderApi} tracking.
 * Tracking can be started and stopped using application lifecycle by setting {@link TelemetryConfig.BackgroundPolicy#ACTIVITY}
 * or tracking can be started and stopped manually by setting a {@link TelemetryConfig.BackgroundPolicy#PROCESS}.
 * <p>
 * The {@code TelemetryService} will automatically start tracking movement at an interval specified by
 * {@link TelemetryConfig.Builder#locationInterval} and write it for upload at an interval specified
 * by {@link TelemetryConfig.Builder#saveInterval}.
 * Then it will upload the data after {@link TelemetryConfig.Builder#transmissionInterval}.
 * </p>
 *
 * You can control what data to gather, by setting {@link TelemetryConfig.BeaconLevel} and
 * {@link TelemetryConfig.LocationLevel} on your config, that is used to start TelemetryService.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class TelemetryService {
    private static TelemetryService INSTANCE;
    private TelemetryDispatcher telemetryDispatcher;
    private TelemetryConfig telemetryConfig = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isStarted = false;
    private Foreground.Listener foregroundListener = null;
    // One listener instance lives as long as the service, so removeLocationUpdates gets the same
    // object that requestLocationUpdates registered.
    private final LocationListener locationListener = createLocationListener();

    private TelemetryService() { /* NOP */ }

    public static TelemetryService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TelemetryService();
        }
        return INSTANCE;
    }

    // This factory is static and calls back through getInstance(), so the callbacks always reach
    // the singleton.
    private static Foreground.Listener createForegroundListener() {
        return new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                TelemetryService.getInstance().resume();
            }

            @Override
            public void onBecameBackground() {
                TelemetryService.getInstance().pause();
            }
        };
    }

    /**
     * Start or resume Telemetry with the provided {@link TelemetryConfig}.
     */
    @SuppressWarnings("WeakerAccess")
    public void start(final Context context, final TelemetryConfig telemetryConfig) {
        if (this.telemetryConfig == null ||
                (this.telemetryConfig != null && !this.telemetryConfig.equals(telemetryConfig))) {

            // Under ACTIVITY, reset() keeps the old config and dispatcher; they are replaced just
            // below.
            reset();

            this.telemetryConfig = telemetryConfig;
            FusedLocationProviderApiImpl.getInstance().setTelemetryConfig(telemetryConfig);
            telemetryDispatcher = new TelemetryDispatcher(context, this.telemetryConfig);

            // Start tracking now
            if (telemetryConfig.backgroundPolicy == TelemetryConfig.BackgroundPolicy.PROCESS) {
                startUpdates();
            } else {
                Monitor.add("[ TLMTR ]", "Telemetry ready: " + telemetryConfig);

                // Drop the previous listener so that repeated starts leave only one registered.
                if (foregroundListener != null) {
                    Foreground.get().removeListener(foregroundListener);
                }
                foregroundListener = createForegroundListener();

                Foreground.get().addListener(foregroundListener);
            }
        }
    }

    private void startUpdates() {
        // This guard keeps a second resume from requesting updates twice and from starting a
        // second writer chain.
        if (!isStarted) {
            Monitor.add("[ TLMTR ]", "Telemetry started: " + telemetryConfig);
            doStart();
        }
    }

    private void doStart() {
        // Without a dispatcher nothing starts, and isStarted stays false.
        if (telemetryDispatcher != null) {
            isStarted = true;
            telemetryDispatcher.start();
            FusedLocationProviderApi.Api.get().requestLocationUpdates(new LocationRequest(), locationListener);
            startTelemetryWriterTimer(telemetryConfig);
        }
    }

    private void startTelemetryWriterTimer(final TelemetryConfig config) {
        // Reposts itself every saveInterval seconds (15 → 15000 ms), using the config captured at
        // start. The chain ends only when stopUpdates clears the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FusedLocationProviderApiImpl.getInstance().writeAndResetTrackingData();
                startTelemetryWriterTimer(config);
            }
        }, (config.saveInterval * 1000));
    }

    /**
     * Stop Telemetry immediately.
     */
    @SuppressWarnings("unused")
    public void stop() {
        // Clearing the config turns pause/resume into no-ops and lets a later start with an equal
        // config set everything up again.
        reset();
        telemetryConfig = null;
    }

    // Start is called and its the default function to start updating,
    // so when stopping we should do reset not stopUpdates()
    // since we don't want to be (wrongly) resumable.
    private void reset() {
        stopUpdates();

        if (telemetryConfig != null &&
                telemetryConfig.backgroundPolicy == TelemetryConfig.BackgroundPolicy.PROCESS) {
            telemetryConfig = null;
            telemetryDispatcher = null;
        }

        isStarted = false;
    }

    private void stopUpdates() {
        if (telemetryDispatcher != null && telemetryDispatcher.isStarted()) {
            Monitor.add("[ TLMTR ]", "Telemetry stopped");
            telemetryDispatcher.stop();
        }

        // This runs even if updates were never requested, such as on the first start().
        FusedLocationProviderApi.Api.get().removeLocationUpdates(locationListener);
        // This handler carries only the writer timer, so clearing all its messages ends that
        // chain.
        handler.removeCallbacksAndMessages(null);
        isStarted = false;
    }

    @SuppressWarnings("WeakerAccess")
    private void pause() {
        if (telemetryConfig != null &&
                telemetryConfig.backgroundPolicy == TelemetryConfig.BackgroundPolicy.ACTIVITY) {
            stopUpdates();
        }
    }

    @SuppressWarnings("WeakerAccess")
    private void resume() {
        if (telemetryConfig != null &&
                telemetryConfig.backgroundPolicy == TelemetryConfig.BackgroundPolicy.ACTIVITY) {
            startUpdates();
        }
    }

    private LocationListener createLocationListener() {
        return new LocationListener() {
            @Override
            public String toString() {
                return LocationListener.class.getSimpleName() + "$" + TelemetryService.class.getSimpleName();
            }

            @Override
            public void onLocationChanged(final Location location) {
                // Stored for the writer timer to flush on its next tick.
                FusedLocationProviderApiImpl.getInstance().setTrackingLocation(location);
            }

            @Override
            public void onStatusChanged(final String provider, final int status, final Bundle extras) {
            }

            @Override
            public void onProviderEnabled(final String provider) {
            }

            @Override
            public void onProviderDisabled(final String provider) {
            }
        };
    }
}
