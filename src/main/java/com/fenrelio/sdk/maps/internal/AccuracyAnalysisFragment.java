/*
 * Runs an on-map accuracy test. A tap on the map drops a reference pin and enables the start
 * button, and startAnalysis then arms update. Each accepted Location from update goes into a
 * window of the last SAMPLE_SIZE fixes and into every distance band it falls inside. updateViews
 * redraws the progress, distance to pin, average and latest accuracy, and an average-position
 * marker from running sums kept in fields. The flags isStarted, isCompleted, needsReset and
 * allowUpdates form the state machine that the start button, onAnalysisComplete and stop move
 * through, and onDismiss tears everything down via stop.
 */
package com.fenrelio.sdk.maps.internal;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.fenrelio.sdk.R;
import com.fenrelio.sdk.location.internal.ips.GuideManager;
import com.fenrelio.sdk.maps.FenrelioMap;
import com.fenrelio.sdk.maps.FenrelioMapView;
import com.fenrelio.sdk.utils.internal.DrawableUtils;
import com.fenrelio.sdk.utils.internal.Utils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Dialog that measures position accuracy against a pin the user places on the map. It collects a
 * rolling window of SAMPLE_SIZE locations and shows the share within each distance band, the
 * average and latest accuracy, and a marker at the average position. setFenrelioMapView must be
 * called before the user interacts, because map and mapView are used without null checks.
 */
public class AccuracyAnalysisFragment extends DialogFragment {

    private static final String TAG = "AccuracyAnalysisFragment";
    /**
     * Window length: update keeps at most this many fixes, completion fires once it is reached,
     * the progress bar maximum is set to it, and band percentages are divided by it.
     */
    private static final int SAMPLE_SIZE = 20;

    /**
     * update drops any Location whose provider string is not in this list, so fixes from other
     * providers never enter the window.
     */
    private static final ArrayList<String> ALLOWED_PROVIDERS;
    static {
        ALLOWED_PROVIDERS = new ArrayList<>();
        ALLOWED_PROVIDERS.add("Fenrelio");
    }

    private SwitchCompat compassSwitch;
    private SwitchCompat gyroscopeSwitch;
    private SwitchCompat accelerometerSwitch;

    private Button startButton;
    private ProgressBar progressBar;
    private TextView value15m;
    private TextView value10m;
    private TextView value5m;
    private TextView value2m;
    private TextView avgAccuracyText;
    private TextView latestAccuracyText;
    private TextView distanceToPinText;
    private TextView statusText;

    private DialogInterface.OnDismissListener onDismissListener;

    private FenrelioMapView mapView;
    private FenrelioMap map;
    private Marker pinLocationMarker = null;
    private Marker avgLocationMarker = null;
    private Location pinLocation = null;

    /**
     * isStarted is true only while collecting before the first completion, and onAnalysisComplete
     * sets isCompleted and needsReset. allowUpdates is the single gate checked by update:
     * startAnalysis sets it, and stop or the reset press clears it.
     */
    private boolean isStarted = false;
    private boolean isCompleted = false;
    private boolean needsReset = false;
    private boolean allowUpdates = false;

    /**
     * One distance band, holding the window's fixes that lie strictly closer to the pin than
     * distanceLimit meters and the TextView showing their share. Bands are cumulative, so a fix 4
     * m away lands in the 5, 10 and 15 m bands but not the 2 m one.
     */
    private static final class Sample {
        private final Vector<Location> locations = new Vector<>();
        private final TextView textView;
        private final int distanceLimit;

        private Sample(final TextView textView, final int distanceLimit) {
            this.textView = textView;
            this.distanceLimit = distanceLimit;
        }

        @Override
        public String toString() {
            return "Sample@[distance=" + distanceLimit + ", size=" + locations.size() + "]";
        }
    }

    /**
     * locations is the rolling window in arrival order, oldest first; samples holds the four bands
     * in ascending limit order as built in onCreateView.
     */
    private Vector<Location> locations = new Vector<>();
    private Vector<Sample> samples = new Vector<>();

    /**
     * Running sums over the fixes currently in locations. updateViews adds each new fix and update
     * subtracts the oldest one as it leaves, so a sum divided by locations.size() is the window
     * average.
     */
    private double totalAccuracy = 0;
    private double totalLocationLat = 0;
    private double totalLocationLon = 0;

    public static AccuracyAnalysisFragment newInstance() {
        return new AccuracyAnalysisFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Steepath_Theme_Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Make fragment use full width of the screen
        final Window window = getDialog().getWindow();
        // Top-anchored, full width and wrap-content height, so the dialog sits as a strip over the
        // map rather than covering it.
        final WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setGravity(Gravity.TOP);
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // Prevent canceling dialog when touching outside
        getDialog().setCancelable(true);
        // Tapping outside does not close the dialog; with the non-touch-modal flag below, such
        // taps go to the map instead, which is how the pin is placed while the dialog is open.
        getDialog().setCanceledOnTouchOutside(false);

        // Let touches outside the dialog reach the map and don't dim it
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Update compass, gyro and accelerometer values
        updateInertiaSwitches();
    }

    /**
     * Syncs the three switches to GuideManager's current sensor flags. It runs from onStart, after
     * onCreateView has attached the change listeners, so a state change here also fires a
     * listener, which passes the same value back to GuideManager.
     */
    private void updateInertiaSwitches() {
        compassSwitch.setChecked(GuideManager.getInstance().isCompassEnabled());
        gyroscopeSwitch.setChecked(GuideManager.getInstance().isGyroscopeEnabled());
        accelerometerSwitch.setChecked(GuideManager.getInstance().isAccelerometerEnabled());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View v = inflater.inflate(R.layout.fragment_accuracy_analysis, container, false);

        // Close dialog
        final ImageButton closeButton = (ImageButton) v.findViewById(R.id.close_button);
        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        // Setup button for starting analysis
        startButton = (Button) v.findViewById(R.id.accuracy_analysis_start_button);
        // Stays disabled until a pin has been placed, because update and updateViews measure
        // distances from pinLocation without a null check.
        startButton.setEnabled(false);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After completion, the first press freezes the results by turning allowUpdates
                // off and relabels the button. The next press sees isCompleted still true and
                // calls stop, which clears everything. A press while collecting also calls stop.
                if (needsReset) {
                    // Analysis is completed, next press resets it
                    startButton.setText(R.string.reset);
                    needsReset = false;
                    allowUpdates = false;
                } else if (isStarted || isCompleted) {
                    // Was started or is completed and we now stop analyzing
                    stop();
                } else {
                    // Start analyzing location
                    startAnalysis();
                }
            }
        });

        // Setup progress bar
        progressBar = (ProgressBar) v.findViewById(R.id.accuracy_analysis_progressbar);
        progressBar.setMax(SAMPLE_SIZE);

        // Setup samples
        value15m = (TextView) v.findViewById(R.id.value_15m);
        value10m = (TextView) v.findViewById(R.id.value_10m);
        value5m = (TextView) v.findViewById(R.id.value_5m);
        value2m = (TextView) v.findViewById(R.id.value_2m);
        // Bands are added in ascending limit order; update and updateViews iterate this list, so
        // it must be filled before the updateViews call below.
        samples.add(new Sample(value2m, 2));
        samples.add(new Sample(value5m, 5));
        samples.add(new Sample(value10m, 10));
        samples.add(new Sample(value15m, 15));

        // Setup status
        statusText = (TextView) v.findViewById(R.id.accuracy_analysis_status);
        latestAccuracyText = (TextView) v.findViewById(R.id.accuracy_analysis_latest);
        avgAccuracyText = (TextView) v.findViewById(R.id.accuracy_analysis_avg);
        distanceToPinText = (TextView) v.findViewById(R.id.accuracy_analysis_pin);
        // Runs with locations empty, so only the reset branch executes. That branch touches
        // statusText, the progress bar and the accuracy texts, which is why they are looked up
        // first.
        updateViews();

        // Setup device info
        final TextView deviceInfo = (TextView) v.findViewById(R.id.device_info);
        deviceInfo.setText(Utils.getDeviceInfo());

        // Setup sensor switches
        compassSwitch = (SwitchCompat) v.findViewById(R.id.compass_switch);
        // Each switch writes straight through to GuideManager; startAnalysis disables them so
        // sensor settings cannot change mid-measurement.
        compassSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                GuideManager.getInstance().enableCompass(getActivity(), isChecked);
            }
        });
        gyroscopeSwitch = (SwitchCompat) v.findViewById(R.id.gyroscope_switch);
        gyroscopeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                GuideManager.getInstance().enableGyroscope(getActivity(), isChecked);
            }
        });
        accelerometerSwitch = (SwitchCompat) v.findViewById(R.id.accelerometer_switch);
        accelerometerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                GuideManager.getInstance().enableAccelerometer(getActivity(), isChecked);
            }
        });
        
        // Help
        final ImageButton helpButton = (ImageButton) v.findViewById(R.id.help_button);
        helpButton.setImageResource(R.drawable.ic_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });

        // Setup pins icons
        ((ImageView) v.findViewById(R.id.accuracy_analysis_current_pin)).setImageResource(R.drawable.ic_accuracy_marker);
        ((ImageView) v.findViewById(R.id.accuracy_analysis_location_pin)).setImageResource(R.drawable.ic_accuracy_marker);
        ((ImageView) v.findViewById(R.id.accuracy_analysis_avg_pin)).setImageResource(R.drawable.ic_accuracy_marker);

        return v;
    }

    /**
     * Must be called after onCreateView, because the click listener uses startButton and
     * statusText. The listener it installs replaces any existing map click listener on mapView
     * until onDismiss sets it back to null.
     */
    public void setFenrelioMapView(final FenrelioMapView mapView, final FenrelioMap map) {
        this.mapView = mapView;
        this.map = map;

        this.mapView.setOnMapClickListener(new MapboxMap.OnMapClickListener() {
            @Override
            public void onMapClick(@NonNull LatLng point) {
                // The pin is frozen while collecting or after completion; stop clears both flags
                // and removes the pin, so a new one can be dropped after stopping.
                if (isStarted || isCompleted) {
                    // Do not allow setting new location when started or completed
                    return;
                }

                // Remove old marker if such
                if (pinLocationMarker != null) {
                    // Only one pin marker exists at a time, so a new tap moves the pin by
                    // replacing the marker.
                    map.getMapboxMap().removeMarker(pinLocationMarker);
                }

                // Create icon for marker
                final Icon icon = IconFactory.getInstance(getActivity()).fromBitmap(DrawableUtils.toBitmap(
                        DrawableUtils
                                .withContext(getActivity())
                                .withColor(R.color.pin_location)
                                .withDrawable(R.drawable.ic_accuracy_marker)
                                .tint()
                                .get()
                ));

                // Add new marker
                pinLocationMarker = map.getMapboxMap().addMarker(new MarkerViewOptions()
                        .position(point)
                        .title(point.getLatitude() + "\n" + point.getLongitude())
                        .icon(icon)
                        .anchor(0.5f, 0.5f)
                        .flat(true)
                );

                // Update location
                pinLocation = new Location("accuracy_analysis_marker_location");
                pinLocation.setLatitude(point.getLatitude());
                pinLocation.setLongitude(point.getLongitude());

                // Enable button now when location has been placed
                startButton.setEnabled(true);
                statusText.setText(R.string.ready);
            }
        });
    }

    /**
     * Reached only from the start button when not started, not completed and with no reset
     * pending, which requires a pin to exist. It clears the window and bands but relies on the
     * running sums already being zero. That holds because stop, the only way out of a running or
     * finished analysis, zeroes them.
     */
    private void startAnalysis() {
        // Analysis has been started
        isStarted = true;
        isCompleted = false;
        needsReset = false;
        allowUpdates = true;

        // Disable sensor switches while analysis is running
        startButton.setText(R.string.stop);
        compassSwitch.setEnabled(false);
        gyroscopeSwitch.setEnabled(false);
        accelerometerSwitch.setEnabled(false);

        // Reset all values
        locations.clear();
        for (final Sample sample : samples) {
            sample.locations.clear();
        }
        updateViews();

        final String working = getString(R.string.working);
        // The working string is a format with two integer slots, filled here with 0 of SAMPLE_SIZE
        // and later with the current count.
        statusText.setText(String.format(working, 0, SAMPLE_SIZE));
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the initial state: flags cleared, window, bands and sums emptied, views hidden
     * and both markers removed. The start button is disabled because the pin is gone, and the next
     * map tap re-enables it.
     */
    private void stop() {
        // Analysis has been stopped
        isStarted = false;
        isCompleted = false;
        needsReset = false;
        allowUpdates = false;

        // Enable sensor switches
        startButton.setText(R.string.start);
        startButton.setEnabled(false);
        compassSwitch.setEnabled(true);
        gyroscopeSwitch.setEnabled(true);
        accelerometerSwitch.setEnabled(true);

        // Reset all values
        locations.clear();
        for (final Sample sample : samples) {
            sample.locations.clear();
        }
        totalAccuracy = 0;
        totalLocationLat = 0;
        totalLocationLon = 0;

        // Reset views
        for (final Sample sample : samples) {
            sample.textView.setVisibility(View.INVISIBLE);
        }
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        statusText.setText(R.string.pin_your_location);
        latestAccuracyText.setVisibility(View.INVISIBLE);
        avgAccuracyText.setVisibility(View.INVISIBLE);
        distanceToPinText.setVisibility(View.INVISIBLE);

        // Remove location values
        if (pinLocationMarker != null) {
            map.getMapboxMap().removeMarker(pinLocationMarker);
            pinLocationMarker = null;
        }
        if (avgLocationMarker != null) {
            map.getMapboxMap().removeMarker(avgLocationMarker);
            avgLocationMarker = null;
        }

        // locations is empty here, so this repeats the reset branch of updateViews.
        updateViews();
    }

    /**
     * Entry point for new fixes, called from outside the dialog. A fix is ignored unless an
     * analysis is armed and its provider is allowed. pinLocation is non-null whenever allowUpdates
     * is true, since analysis can only start after a pin is placed.
     */
    public void update(final Location location) {
        if (!allowUpdates || !ALLOWED_PROVIDERS.contains(location.getProvider())) {
            return;
        }

        // Remove old samples if we have gathered enough samples
        if (locations.size() >= SAMPLE_SIZE) {
            final Location old = locations.firstElement();
            for (final Sample sample : samples) {
                if (sample.locations.contains(old)) {
                    sample.locations.remove(old);
                }
            }
            locations.remove(old);

            // Remove values from counters
            totalAccuracy -= old.getAccuracy();
            totalLocationLat -= old.getLatitude();
            totalLocationLon -= old.getLongitude();
        }

        // Add to list of locations
        locations.add(location);

        // Save to correct category
        final float locationDistance = pinLocation.distanceTo(location);
        for (final Sample sample : samples) {
            if (locationDistance < (float) sample.distanceLimit) {
                sample.locations.add(location);
            }
        }

        // updateViews adds the newest fix to the running sums, so it must run exactly once per fix
        // added here.
        updateViews();

        // allowUpdates stays true after completion, so each later fix still rolls the window and
        // calls onAnalysisComplete again until the button freezes the results.
        if (locations.size() >= SAMPLE_SIZE) {
            onAnalysisComplete();
        }
    }

    /**
     * Refreshes the whole panel from locations. With an empty window it hides everything and
     * returns before touching the sums or markers.
     */
    private void updateViews() {
        if (locations.size() == 0) {
            // Reset
            for (final Sample sample : samples) {
                sample.textView.setVisibility(View.INVISIBLE);
            }
            progressBar.setVisibility(View.INVISIBLE);
            statusText.setText(R.string.pin_your_location);
            latestAccuracyText.setVisibility(View.INVISIBLE);
            avgAccuracyText.setVisibility(View.INVISIBLE);
            distanceToPinText.setVisibility(View.INVISIBLE);
            progressBar.setProgress(0);
            return;
        }

        // Get latest location
        final Location location = locations.lastElement();

        // Update progress
        final String working = getString(R.string.working);
        statusText.setText(String.format(working, locations.size(), SAMPLE_SIZE));
        latestAccuracyText.setVisibility(View.VISIBLE);
        avgAccuracyText.setVisibility(View.VISIBLE);
        distanceToPinText.setVisibility(View.VISIBLE);

        // Update distance textView
        final float distanceToLocation = pinLocation.distanceTo(location);
        distanceToPinText.setText((int) distanceToLocation + "m");

        // Update averages
        totalAccuracy += location.getAccuracy();
        // Truncated integer average: accuracies 3.2, 4.9 and 6.5 sum to 14.6, and 14.6 / 3 = 4.87,
        // shown as 4m.
        final int avgAccuracy = (int) (totalAccuracy / locations.size());
        avgAccuracyText.setText(avgAccuracy + "m");
        latestAccuracyText.setText((int) location.getAccuracy() + "m");

        totalLocationLat += location.getLatitude();
        totalLocationLon += location.getLongitude();
        // The average position is the plain arithmetic mean of the window's latitudes and
        // longitudes.
        final double avgLocationLat = totalLocationLat / locations.size();
        final double avgLocationLon = totalLocationLon / locations.size();

        // Update marker of average location
        if (avgLocationMarker != null) {
            // The average marker is replaced on every refresh, so at most one exists.
            map.getMapboxMap().removeMarker(avgLocationMarker);
        }
        final Icon icon = IconFactory.getInstance(getActivity()).fromBitmap(DrawableUtils.toBitmap(
                DrawableUtils
                        .withContext(getActivity())
                        .withColor(R.color.avg_location)
                        .withDrawable(R.drawable.ic_accuracy_marker)
                        .tint()
                        .get()
        ));
        // Add new marker
        final LatLng location_lat_lon = new LatLng(avgLocationLat, avgLocationLon);
        avgLocationMarker = map.getMapboxMap().addMarker(new MarkerViewOptions()
                .position(location_lat_lon)
                .title(getString(R.string.average))
                .icon(icon)
                .anchor(0.5f, 0.5f)
                .flat(true)
        );

        // Update percentage of each distance category
        for (final Sample sample : samples) {
            sample.textView.setVisibility(View.VISIBLE);
            // The share is relative to the full window size, not the current count. After 4 fixes
            // with 2 inside 5 m, the 5 m band shows 10%, and only a full window can reach 100%.
            final double percent = ((double) sample.locations.size() / (double) SAMPLE_SIZE) * 100.0d;
            sample.textView.setText((int) percent + "%");
        }
        progressBar.setProgress(locations.size());
    }

    /**
     * Marks completion without clearing allowUpdates and re-enables the sensor switches. The
     * button keeps its stop label, and the next press goes through the needsReset branch.
     */
    private void onAnalysisComplete() {
        // Set completed state
        statusText.setText(R.string.completed);
        startButton.setText(R.string.stop);
        isStarted = false;
        needsReset = true;
        isCompleted = true;

        // Enable sensor switches and analysis is now completed
        compassSwitch.setEnabled(true);
        gyroscopeSwitch.setEnabled(true);
        accelerometerSwitch.setEnabled(true);
    }

    /**
     * Shows the help text in a separate alert; closing it only cancels that alert and leaves the
     * analysis untouched.
     */
    private void showHelp() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.help)
                .setMessage(R.string.help_accuracy_analysis)
                .setCancelable(true)
                .setNegativeButton(R.string.sp_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    /** Sets dialog on dismissed listener */
    public void setOnDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Forwards to the external listener, then detaches the map click handler so taps no longer
        // place pins. Finally stop resets everything, which also removes the average marker.
        super.onDismiss(dialog);

        // Call listener
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }

        if (pinLocationMarker != null) {
            map.getMapboxMap().removeMarker(pinLocationMarker);
        }
        mapView.setOnMapClickListener(null);

        // Stop immediately
        stop();
    }
}
