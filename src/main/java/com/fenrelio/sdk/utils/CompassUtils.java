package com.fenrelio.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports through Listener whether compass calibration is advised. It uses only the accuracy
 * changes of the magnetic field sensor and ignores the readings themselves.
 */
public class CompassUtils implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor sensorMagneticField;

    private Listener listener;

    public interface Listener {

        /**
         * Indicates whether compass calibration is recommended, based on the accuracy
         * reported by the magnetic field sensor.
         *
         * @param required indicates whether compass calibration is recommended.
         */
        void onCompassCalibrationRecommended(boolean required);

    }

    public static boolean hasCompass(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
    }

    /**
     * Constructor. Call {@link #start()} to begin listening for compass accuracy changes.
     *
     * @param context  {@link Context}
     * @param listener {@link Listener}
     */
    public CompassUtils(Context context, Listener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // This is null on devices without a magnetic field sensor, so start and stop both check it
        // before touching the sensor manager.
        sensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void start() {
        if (sensorMagneticField != null) {
            sensorManager.registerListener(this, sensorMagneticField, SensorManager.SENSOR_DELAY_UI);
        } else {
            listener.onCompassCalibrationRecommended(false);   // unable to determine magnetic field sensor -> notify listener as there will be no further updates
        }
    }

    /**
     * Stops accuracy callbacks after start. With no sensor it does nothing.
     */
    public void stop() {
        if (sensorMagneticField != null) {
            sensorManager.unregisterListener(this, sensorMagneticField);
        }
    }

    /**
     * Sensor values are not used. Only accuracy callbacks drive the listener.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only HIGH accuracy clears the recommendation. LOW, MEDIUM, UNRELIABLE and any unknown
        // value all recommend calibration.
        if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
            listener.onCompassCalibrationRecommended(true); // low accuracy -> recommend calibration
        } else if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
            listener.onCompassCalibrationRecommended(true); // medium accuracy -> recommend calibration
        } else if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
            listener.onCompassCalibrationRecommended(false);    // no calibration is required
        } else {
            listener.onCompassCalibrationRecommended(true); // unreliable or unknown -> do recommend
        }
    }


}
