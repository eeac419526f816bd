/*
 * Shows a compass calibration dialog built from a caller-supplied layout and keeps a text line
 * updated with the magnetic-field sensor's reported accuracy. newInstance stores the layout id in
 * the arguments, onCreate applies the dialog style, onStart sizes and centres the window, and
 * onCreateView locks the screen orientation, registers for sensor callbacks and inflates the view.
 * Accuracy callbacks rewrite the text, while raw readings are ignored. onDismiss undoes what
 * onCreateView set up: it restores the saved orientation and unregisters the sensor, then forwards
 * the event to an optional external listener.
 */
package com.fenrelio.sdk.maps.defaults;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelio.sdk.R;

/**
 * A dialog fragment to display a compass calibration screen
 */
public class CompassCalibrationFragment extends DialogFragment implements SensorEventListener {

    /**
     * Requested orientation captured in onCreateView before locking; onDismiss hands it back to
     * the activity.
     */
    private int orientation;
    private SensorManager sensorManager;
    /**
     * Null when the device has no magnetic-field sensor; registering and unregistering are both
     * skipped in that case.
     */
    private Sensor sensorMagneticField;
    /**
     * Assigned in onCreateView and written by onAccuracyChanged.
     */
    private TextView accuracyText;
    /**
     * Optional; when set, it is called after the fragment's own cleanup in onDismiss.
     */
    private DialogInterface.OnDismissListener onDismissListener;


    /**
     * Instantiate a new fragment
     * @param layoutResourceId the resource id to layout to use
     **/
    public static CompassCalibrationFragment newInstance(int layoutResourceId) {
        CompassCalibrationFragment frag = new CompassCalibrationFragment();
        Bundle args = new Bundle();
        // The key must match the one read by getArguments() in onCreateView, which inflates
        // whatever layout id is stored here.
        args.putInt("layout-res-id", layoutResourceId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is built, so it is done here rather than in
        // onCreateView or onStart.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Steepath_Theme_Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // window layout parameters
        Window window = getDialog().getWindow();
        // The dialog window is sized to its content and centred. This happens in onStart because
        // getDialog() has a window by then.
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        windowParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        windowParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);

        // window background
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // been closed by clicking outside?
        getDialog().setCancelable(true);
        // Cancelling, whether by touching outside or by the done button, ends in dismissal, so
        // onDismiss cleanup runs on every path that closes the dialog.
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // rotation - lock the current orientation
        orientation = getActivity().getRequestedOrientation();
        // SCREEN_ORIENTATION_LOCKED holds the current rotation until onDismiss restores the saved
        // value.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // register compass sensor
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Registration is needed to get onAccuracyChanged callbacks. SENSOR_DELAY_UI sets the
        // delivery rate, and onSensorChanged ignores the readings themselves.
        if (sensorMagneticField != null) sensorManager.registerListener(this, sensorMagneticField, SensorManager.SENSOR_DELAY_UI);

        // view
        View view = inflater.inflate(getArguments().getInt("layout-res-id"), container, false);
        // listener for the done-button
        View doneButton = view.findViewById(com.fenrelio.sdk.R.id.compass_calibration_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so cancel listeners fire as well; onDismiss
                // still follows.
                getDialog().cancel();
            }
        });
        // update the accuracy text
        accuracyText = (TextView) view.findViewById(R.id.compass_calibration_accuracy);
        String format = getString(R.string.sp_compass_accuracy);
        // Until the first accuracy callback arrives, the format is filled with an empty string.
        accuracyText.setText(String.format(format, ""));
        return view;
    }

    /**
     * Set an listener that is invoked when the dialog is dismissed (you can also use #getDialog().setOnDismissListener()
     * @param listener the listener to attach
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // return to the orientation used before
        getActivity().setRequestedOrientation(orientation);
        // unregister sensor updates
        if (sensorMagneticField != null) sensorManager.unregisterListener(this, sensorMagneticField);

        // The external listener runs last, after orientation and sensor state have been restored.
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // not interested
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        String accuracyUnreliable = getString(R.string.sp_unreliable);
        String accuracyLow = getString(R.string.sp_low);
        String accuracyMedium = getString(R.string.sp_medium);
        String accuracyHigh = getString(R.string.sp_high);

        String format = getString(R.string.sp_compass_accuracy);
        // LOW, MEDIUM and HIGH map to their own labels, and any other value, such as
        // SENSOR_STATUS_UNRELIABLE, shows the unreliable label. For example, accuracy 2
        // (SENSOR_STATUS_ACCURACY_MEDIUM) fills the format with the medium string.
        if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
            accuracyText.setText(String.format(format, accuracyLow));
        } else if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
            accuracyText.setText(String.format(format, accuracyMedium));
        } else if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
            accuracyText.setText(String.format(format, accuracyHigh));
        } else {
            accuracyText.setText(String.format(format, accuracyUnreliable));
        }


    }

    /**
     * True if compass calibration needs launching; currently always false
     * @param context runtime context
     */
    public static boolean isCompassCalibrationNeeded(Context context) {
        return false;
    }
}
