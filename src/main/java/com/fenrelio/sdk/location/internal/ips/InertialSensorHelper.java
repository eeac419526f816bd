/*
 * Feeds Android motion-sensor readings into a LowLevelGuide: accelerometer samples, compass
 * headings and rotation-vector headings go in, and walking/stopped changes go out to registered
 * MovementModeListeners. Callers set the allowed flags first and then call start, which registers
 * this object only for the sensors whose flags are true; changing a flag later has no effect until
 * the next start. Every reading arrives through onSensorChanged, which switches on the sensor
 * type. The magnetic-field compass path reuses the last stored accelerometer sample, so it yields
 * headings only after the accelerometer has reported. stop unregisters the sensors one by one,
 * while stopUpdates drops every registration at once.
 */
package com.fenrelio.sdk.location.internal.ips;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class InertialSensorHelper implements SensorEventListener {

    private static final String TAG = InertialSensorHelper.class.getSimpleName();
    private final LowLevelGuide guide;
    /**
     * Listeners are notified in the order they were added, and adding the same listener twice has
     * no effect because this is a set.
     */
    private Set<MovementModeListener> movementModeListeners = new LinkedHashSet<>();

    public InertialSensorHelper(LowLevelGuide guide) {
        this.guide = guide;
    }

    private SensorManager sensorManager;
    private Sensor compassSensor;
    /**
     * Each sensor type has its own buffers, so rotation-vector and game-rotation-vector events
     * never overwrite each other's intermediate matrix.
     */
    private float[] rotationMatrix = new float[16];
    private float[] orientation = new float[9];
    private float[] gameRotationMatrix = new float[16];
    private float[] gameOrientation = new float[9];

    /**
     * Scratch buffers for the magnetic-field path: getRotationMatrix fills the first two, and
     * getOrientation writes azimuth, pitch and roll into the third.
     */
    float[] inclinationRotationMatrix = new float[16];
    float[] inclinationMatrix = new float[16];
    float[] orientationValues = new float[3];

    /**
     * Stays null until the first accelerometer event, and magnetic-field events are dropped while
     * it is null.
     */
    private float[] accelerometerValues = null;
    /**
     * These flags are read only by start, so they must be set before it is called.
     */
    private boolean accelerometerAllowed = false;
    private boolean compassAllowed = false;
    private boolean gyroAllowed = false;

    private void startAccelerometer(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometerSensor != null) {
            // Here the rate argument is a sampling period in microseconds, so 20000 asks for about
            // 50 samples per second.
            sensorManager.registerListener(this, accelerometerSensor, 20000);
        }
    }

    private void stopAccelerometer() {
        if (accelerometerSensor != null) {
            sensorManager.unregisterListener(this, accelerometerSensor);
        }
    }

    private void startCompass(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // The fused rotation vector is preferred. If the device lacks it or registration returns
        // false, the raw magnetic-field sensor is used instead, and its events need stored
        // accelerometer values before they can become headings.
        if (compassSensor == null || !sensorManager.registerListener(this, compassSensor, 2)) {
            // Fall back to the magnetic field sensor
            sensorManager.unregisterListener(this, compassSensor);
            compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (compassSensor != null) {
                sensorManager.registerListener(this, compassSensor, 2);
            }
        }
    }

    private void stopCompass() {
        if (compassSensor != null) {
            sensorManager.unregisterListener(this, compassSensor);
        }
    }

    private Sensor gyroSensor;

    private void startGyro(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        if (gyroSensor != null) {
            sensorManager.registerListener(this, gyroSensor, 2);
        }
    }

    private void stopGyro() {
        if (gyroSensor != null) {
            sensorManager.unregisterListener(this, gyroSensor);
        }
    }

    private Sensor accelerometerSensor;

    /**
     * A sensor is unregistered only if its start method found it, so calling stop without an
     * earlier start does nothing.
     */
    public void stop() {
        stopAccelerometer();
        stopCompass();
        stopGyro();
    }

    public void start(Context context) {
        if (accelerometerAllowed) {
            startAccelerometer(context);
        }
        if (compassAllowed) {
            startCompass(context);
        }
        if (gyroAllowed) {
            startGyro(context);
        }
    }

    /**
     * Removes this listener from every sensor through a manager fetched from the given context, so
     * it does not depend on the stored manager.
     */
    public void stopUpdates(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // The sample is copied because it outlives this callback and later magnetic-field
                // events read it.
                accelerometerValues = event.values.clone();
                // addAccelerometerData reports whether the guide's movement state flipped. Only
                // then is isWalking read and each listener told that walking started or stopped.
                boolean stateChanged = guide.addAccelerometerData(accelerometerValues);
                if (stateChanged && !movementModeListeners.isEmpty()) {
                    boolean isWalking = guide.isWalking();
                    for (MovementModeListener l : movementModeListeners) {
                        if (isWalking) {
                            l.didStartWalking();
                        } else {
                            l.didStopWalking();
                        }
                    }
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                if (accelerometerValues != null) {
                    // Readings with unreliable or low accuracy are skipped, so only medium or high
                    // accuracy produces a heading.
                    if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                        // do nothing
                    } else if (event.accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                        // do nothing
                    } else {
                        // getRotationMatrix returns false when it cannot build a matrix from the
                        // gravity and field vectors, for example near free fall, and then no
                        // heading is sent.
                        if (SensorManager.getRotationMatrix(
                                inclinationRotationMatrix,
                                inclinationMatrix,
                                accelerometerValues, event.values)) {
                            // The azimuth lies in -π..π, so the heading ranges from -180 to 180
                            // degrees. The int cast truncates toward zero: 1.2 rad is 68.75
                            // degrees and becomes 68.
                            SensorManager.getOrientation(inclinationRotationMatrix, orientationValues);
                            // values[0] is rotation around z-axis in radians i.e. the rotation of device along X-Y plane 0 = north, pi/2 = east and -pi/2 (270deg) = west.
                            guide.addCompassHeading((int)Math.toDegrees(orientationValues[0]));
                        }
                    }
                }
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                GameRotationVectorFixer.getRotationMatrixFromVector(rotationMatrix, event.values);
                // Remapping with AXIS_X, AXIS_Z is the usual mapping for a device held upright,
                // applied before the azimuth is read.
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, rotationMatrix);
                SensorManager.getOrientation(rotationMatrix, orientation);
                // This path negates the azimuth, unlike the magnetic-field path: 0.5 rad is 28.6
                // degrees, truncated to 28 and sent as -28.
                guide.addCompassHeading(-(int)Math.toDegrees(orientation[0]));
                break;
            case Sensor.TYPE_GAME_ROTATION_VECTOR:

                // Same computation as the rotation-vector case, with its own buffers, but the
                // result goes to addGyroscopeHeading. This sensor uses no magnetometer, so its
                // headings are not tied to north.
                GameRotationVectorFixer.getRotationMatrixFromVector(gameRotationMatrix, event.values);
                SensorManager.remapCoordinateSystem(gameRotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, gameRotationMatrix);
                SensorManager.getOrientation(gameRotationMatrix, gameOrientation);
                int heading = -(int)Math.toDegrees(gameOrientation[0]);
                guide.addGyroscopeHeading(heading);
                break;
            case Sensor.TYPE_GYROSCOPE:
                // Gyroscope events are ignored
                break;
            default:
                // Reached only for sensor types this object never registers, so the event is only
                // logged.
                Log.w(TAG, "Internal error: Unexpected sensor event "+event);
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setCompassAllowed(boolean compassAllowed) {
        this.compassAllowed = compassAllowed;
    }

    public void setGyroAllowed(boolean gyroAllowed) {
        this.gyroAllowed = gyroAllowed;
    }

    public void setAccelerometerAllowed(boolean accelerometerAllowed) {
        this.accelerometerAllowed = accelerometerAllowed;
    }

    /**
     * The context argument is not used.
     */
    public void addMovementModeListener(MovementModeListener movementModeListener, Context ctx) {
        movementModeListeners.add(movementModeListener);
    }

    public void removeMovementModeListener(MovementModeListener movementModeListener) {
        movementModeListeners.remove(movementModeListener);
    }
}
