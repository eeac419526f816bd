/*
 * Turns accelerometer and magnetometer readings into a smoothed compass heading in degrees and,
 * once a location fix is known, shifts it by the local magnetic declination. start() registers
 * this object for both sensors and a weakly referencing LeakWrapper for location updates. Each
 * sensor event retries the rotation matrix and, when it succeeds, feeds the azimuth into the
 * AverageAngle ring buffer; both sensor and location events then call updateBearing. updateBearing
 * stores the latest value for getBearing and notifies the ChangeEventListener only when the time
 * throttle and the minimum-change threshold both pass. Callers pair start() with stop().
 */
package com.fenrelio.sdk.utils.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Heading of the device is calculated using the accelerometer and magnetic field sensors. Output value will be between
 * -180 and 180 (degrees), absolute north being zero degrees. For applying environment's magnetic north correction, user
 * location is needed, for this reason, using this correction is optional.</br>
 *
 * @hide
 */
public class BearingToNorthProvider implements SensorEventListener {

    private static final String TAG = BearingToNorthProvider.class.getSimpleName();

    /**
     * Location listener created by start(); stop() removes it and resets it to null, so the null
     * check there covers stop() without a registered listener.
     */
    private LeakWrapper leakWrapper = null;

    private final SensorManager sensorManager;
    private final Sensor sensorAccelerometer;
    private final Sensor sensorMagneticField;
    private final LocationManager locationManager;
    /**
     * Smallest difference in degrees from the last dispatched bearing that allows a callback; 0.5
     * by default.
     */
    private final double minDiffForEvent;
    /**
     * Minimum milliseconds between two callbacks; 50 by default.
     */
    private final double throttleTime;

    /**
     * Latest raw readings of each sensor; they start as zeros, and each event overwrites only the
     * array of its own sensor.
     */
    private float[] valuesAccelerometer;
    private float[] valuesMagneticField;
    /**
     * 3x3 rotation matrix filled by getRotationMatrix; matrixI receives the inclination matrix.
     */
    private float[] matrixR;
    private float[] matrixI;
    /**
     * getOrientation output; only element 0, the azimuth in radians, is read.
     */
    private float[] matrixValues;
    private AverageAngle azimuthRadians;
    /**
     * Smoothed magnetic azimuth in degrees; NaN until getRotationMatrix first succeeds, which
     * keeps updateBearing inactive until then.
     */
    private double azimuth = Double.NaN;
    private double bearing = Double.NaN;
    /**
     * Bearing last passed to the listener; NaN lets the first eligible update dispatch regardless
     * of minDiffForEvent.
     */
    private double lastBearing = Double.NaN;
    /**
     * -1 makes the first elapsed-time check pass, since the current time is far larger than
     * throttleTime.
     */
    private long lastChangeDispatchedAt = -1;
    /**
     * Seeded from a last known location in start() and replaced by LeakWrapper on each fix; stop()
     * does not clear it.
     */
    private Location location;
    private Context appContext;
    private ChangeEventListener changeEventListener;

    public BearingToNorthProvider(Context context) {
        // Defaults: 10 frames of smoothing, 0.5 degree minimum change, 50 ms throttle.
        this(context, 10, 0.5, 50);
    }

    /**
     * Constructor takes initial values.
     *
     * @param context Context.
     * @param averagingFrames Number of frames to average for smoothing the heading value, recommended to use non-zero
     *        odd numbers.
     * @param minDiffForEvent Minimum bearing change for which a bearing change event is dispatched.
     * @param throttlingTime Minimum time (in ms) for event dispatching.
     */
    public BearingToNorthProvider(Context context, int averagingFrames, double minDiffForEvent, int throttlingTime) {
        // Keeps the application context so the provider does not hold on to an Activity passed in.
        appContext = context.getApplicationContext();

        sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        sensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        valuesAccelerometer = new float[3];
        valuesMagneticField = new float[3];
        matrixR = new float[9];
        matrixI = new float[9];
        matrixValues = new float[3];
        this.minDiffForEvent = minDiffForEvent;
        throttleTime = throttlingTime;
        // averagingFrames must be at least 1, because AverageAngle sizes its array from it and the
        // first putValue writes index 0.
        azimuthRadians = new AverageAngle(averagingFrames);
    }

    public void start() {
        // On API 23 and above, if neither fine nor coarse location permission is granted, start()
        // returns before registering the sensors as well, so no heading is computed in that case.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        sensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorMagneticField, SensorManager.SENSOR_DELAY_UI);

        leakWrapper = new LeakWrapper(this);

        // Only enabled providers are listed; among GPS, passive and network, the first in list
        // order with a non-null last known location seeds the field, and every matching provider
        // gets updates.
        for (String provider : locationManager.getProviders(true)) {
            if (LocationManager.GPS_PROVIDER.equals(provider) ||
                LocationManager.PASSIVE_PROVIDER.equals(provider) ||
                LocationManager.NETWORK_PROVIDER.equals(provider)) {

                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }

                // minTime 0 ms and minDistance 100 m, so new fixes arrive only after the device
                // moves about 100 metres.
                locationManager.requestLocationUpdates(provider, 0, 100, leakWrapper);
            }
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this, sensorAccelerometer);
        sensorManager.unregisterListener(this, sensorMagneticField);
        if (leakWrapper != null) {
            locationManager.removeUpdates(leakWrapper);
        }
        leakWrapper = null;
    }

    /**
     * Returns the heading value, or Double.NaN if no heading has been calculated yet.
     *
     * @return Heading in degrees.
     */
    public double getBearing() {
        return bearing;
    }

    /**
     * Returns the current bearing {@code ChangeEventListener}.
     *
     * @return Current bearing {@code ChangeEventListener}.
     */
    public ChangeEventListener getChangeEventListener() {
        return changeEventListener;
    }

    /**
     * Adds possibility to observe when the bearing value changes.
     *
     * @param changeEventListener {@code ChangeEventListener} to set.
     */
    public void setChangeEventListener(@Nullable ChangeEventListener changeEventListener) {
        this.changeEventListener = changeEventListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The other sensor's array keeps its last value, so each matrix combines the newest
        // reading of both sensors.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, valuesAccelerometer, 0, 3);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, valuesMagneticField, 0, 3);
                break;
        }
        // getRotationMatrix returns false when no rotation can be derived from the two vectors;
        // then azimuth keeps its previous value.
        boolean success = SensorManager.getRotationMatrix(matrixR, matrixI, valuesAccelerometer, valuesMagneticField);
        if (success) {
            SensorManager.getOrientation(matrixR, matrixValues);
            // Averaging is done on radians before conversion so the circular mean handles the wrap
            // at pi.
            azimuthRadians.putValue(matrixValues[0]); // [-pi,pi]
            azimuth = Math.toDegrees(azimuthRadians.getAverage()); // [-180,180]
        }
        updateBearing();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void updateBearing() {
        // Location updates can arrive before the first azimuth; the NaN guard keeps them from
        // producing or dispatching a bearing.
        if (!Double.isNaN(azimuth)) {
            bearing = location != null ? getBearingForLocation(location) : azimuth;
            // Both conditions must hold: with defaults, a change from 10.2 to 10.6 degrees updates
            // bearing but is not dispatched (0.4 < 0.5), and a 3-degree change 30 ms after the
            // last callback also waits (30 is not > 50).
            if (System.currentTimeMillis() - lastChangeDispatchedAt > throttleTime &&
                    (Double.isNaN(lastBearing) || Math.abs(lastBearing - bearing) >= minDiffForEvent)) {

                lastBearing = bearing;
                if (changeEventListener != null) {
                    changeEventListener.onBearingChanged(bearing);
                }
                // The timestamp is taken after the callback, so time spent in the listener counts
                // toward the throttle.
                lastChangeDispatchedAt = System.currentTimeMillis();
            }
        }
    }

    private double getBearingForLocation(Location location) {
        GeomagneticField gmf = getGeomagneticField(location);
        // Declination is positive east and is added to the magnetic azimuth to give a true-north
        // heading; the sum is not wrapped, so azimuth 178 with declination 5 gives 183.
        double magneticBearing = azimuth + gmf.getDeclination();
        return magneticBearing;
    }

    private GeomagneticField getGeomagneticField(Location location) {
        // A new field model is built on each bearing update, with the current time as model date
        // and the fix's altitude in metres; latitude and longitude are narrowed to float.
        GeomagneticField gmf = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
                (float) location.getAltitude(), System.currentTimeMillis());
        return gmf;
    }

    // TODO: remove debugging if not needed anymore
    public static float convertToDegrees(double degrees) {
        // Logs the input at info level, then maps -180..180 onto 0..360 by adding 180, e.g. -90
        // gives 90.
        Log.i(TAG, "convertToDegrees: " + degrees + ", " + ((float) degrees + 180) + ", " + Math.round(-degrees / 360 + 180));
        return (float) degrees + 180;
    }

    /**
     * Circular mean over a ring buffer holding the last numberOfFrames angles in radians.
     */
    private static class AverageAngle {

        private int currentIndex;
        private double[] values;
        private int numberOfFrames;
        private double averageValue = Double.NaN;
        /**
         * Set once the buffer has wrapped; before that only slots 0 to currentIndex-1 hold data.
         */
        private boolean isFull;

        public AverageAngle(int numberOfFrames) {
            this.numberOfFrames = numberOfFrames;
            this.currentIndex = 0;
            values = new double[numberOfFrames];
        }

        public void putValue(double value) {
            values[currentIndex] = value;
            // With numberOfFrames 3, writes go to slots 0, 1, 2, then isFull becomes true and the
            // fourth value overwrites slot 0.
            if (currentIndex == numberOfFrames - 1) {
                currentIndex = 0;
                isFull = true;
            } else {
                currentIndex++;
            }
            updateAverageValue();
        }

        public double getAverage() {
            return averageValue;
        }

        private void updateAverageValue() {
            double sumSinus = 0;
            double sumCosinus = 0;
            int len = numberOfFrames;
            // Before the first wrap, len is the count of values written so far, which is at least
            // 1 after putValue.
            if (!isFull) {
                len = currentIndex;
            }

            if (len == 1) {
                averageValue = values[0];
                return;
            }
            for (int i = 0; i < len; i++) {
                double value = values[i];
                sumSinus += Math.sin(value);
                sumCosinus += Math.cos(value);
            }
            // Averages unit vectors rather than raw numbers: 3.1 and -3.1 radians give atan2(0,
            // 2cos 3.1), about pi, where an arithmetic mean would give 0, the opposite direction.
            averageValue = Math.atan2(sumSinus, sumCosinus);
        }
    }

    /**
     * Holds the provider only weakly so the LocationManager registration does not keep it
     * reachable; fixes arriving after it is collected are ignored.
     */
    private static class LeakWrapper implements LocationListener {

        private WeakReference<BearingToNorthProvider> ref;

        private LeakWrapper(BearingToNorthProvider impl) {
            ref = new WeakReference<>(impl);
        }

        @Override
        public void onLocationChanged(Location location) {
            BearingToNorthProvider provider = ref.get();
            if (provider != null) {
                // Storing the fix and recomputing at once applies the new declination without
                // waiting for the next sensor event.
                provider.location = location;
                provider.updateBearing();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * {@code ChangeEventListener} is invoked when the value of the bearing is changed.
     */
    public interface ChangeEventListener {
        /**
         * Called when bearing is changed.
         *
         * @param newValue New bearing value.
         */
        void onBearingChanged(double newValue);
    }
}
