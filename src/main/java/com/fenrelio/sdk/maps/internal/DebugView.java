/*
 * Shows debug details for positioning: device info, the last location's provider and accuracy, an
 * optional grid image, an RSSI correction picker and sensor switches. Views are wired in
 * onFinishInflate. start() copies the current correction and sensor states from GuideManager into
 * the controls, then re-reads the correction every 5 seconds until stop(). Each location passed to
 * update() refreshes the text and, for providers whose name starts with "Fenrelio", requests a new
 * grid image. Double-tapping the grid hides or shows the other panels and tells the mode listener.
 */
package com.fenrelio.sdk.maps.internal;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenrelio.sdk.R;
import com.fenrelio.sdk.common.FenrelioClient;
import com.fenrelio.sdk.common.internal.DeveloperOptions;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.location.internal.ips.GuideManager;
import com.fenrelio.sdk.utils.internal.Utils;

public class DebugView extends LinearLayout {

    /**
     * Bounds of the RSSI correction shown by the picker; the picker itself works on indexes 0 to
     * MAX_VALUE - MIN_VALUE.
     */
    private static final int MIN_VALUE = -16;
    private static final int MAX_VALUE = 16;

    private View leftSidePanel;
    private View verticalDivider;

    private TextView locationProviderTextView;
    private TextView deviceInfoTextView;
    private TextView accuracyTextView;
    private ImageView debugGrid;
    private NumberPicker numberPicker;

    private Handler handler = new Handler();
    private RSSIUpdater updater = new RSSIUpdater();
    private boolean isExpanded = false;
    private OnViewModeChangeListener listener;
    /**
     * Also receives each grid data result, but only while the debug grid developer option is on.
     */
    private GuideManager.DebugGridDataListener externalDebugGridDataListener = null;

    public DebugView(Context context) {
        super(context);
    }

    public DebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DebugView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private SwitchCompat compassSwitch, gyroscopeSwitch, accelerometerSwitch;
    private View switchPanel, panelDivider;

    @Override
    public void onFinishInflate () {
        super.onFinishInflate();
        leftSidePanel = findViewById(R.id.left_side_panel);
        verticalDivider = findViewById(R.id.vertical_divider);
        deviceInfoTextView = (TextView) findViewById(R.id.device_info);
        deviceInfoTextView.setText(Utils.getDeviceInfo());
        locationProviderTextView = (TextView) findViewById(R.id.location_provider);
        accuracyTextView = (TextView) findViewById(R.id.accuracy_view);
        debugGrid = (ImageView) findViewById(R.id.debug_grid);

        numberPicker = (NumberPicker) findViewById(R.id.rssi_picker);
        numberPicker.setMinValue(0);
        // Picker indexes run from 0 to 32 and display index i as i + MIN_VALUE, so the middle
        // index 16 starts on "0".
        numberPicker.setMaxValue(MAX_VALUE - MIN_VALUE);
        numberPicker.setValue(numberPicker.getMaxValue() / 2);
        numberPicker.setWrapSelectorWheel(false);
        String[] values = new String[numberPicker.getMaxValue() + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.toString(i + MIN_VALUE);
        }
        numberPicker.setDisplayedValues(values);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                // Turns the index back into a correction; for example, index 20 stores 4.
                GuideManager.getInstance().setConfiguration("guide_rssi_correction", newVal + MIN_VALUE);
            }
        });

        listenDoubleTaps();
        // Fills the location text at once from the last known location instead of waiting for the
        // first update.
        update(FusedLocationProviderApi.Api.get().getLastLocation());
        // With the option off the grid is gone, so it also receives none of the double-tap
        // gestures set up above.
        if (!DeveloperOptions.isDebugGridEnabled(FenrelioClient.getInstance().getStartConfig().getDeveloperOptions())) {
            debugGrid.setVisibility(GONE);
        }

        compassSwitch = (SwitchCompat) findViewById(R.id.compass_switch);
        compassSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GuideManager.getInstance().enableCompass(getContext(), isChecked);
            }
        });

        gyroscopeSwitch = (SwitchCompat) findViewById(R.id.gyroscope_switch);
        gyroscopeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GuideManager.getInstance().enableGyroscope(getContext(), isChecked);
            }
        });
        accelerometerSwitch = (SwitchCompat) findViewById(R.id.accelerometer_switch);
        accelerometerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GuideManager.getInstance().enableAccelerometer(getContext(), isChecked);
            }
        });

        switchPanel = findViewById(R.id.switch_panel);
        panelDivider = findViewById(R.id.panel_divider);
    }

    private void setLocationInfo(Location location) {
        // Accuracy is cut to whole metres by the int cast, so 7.8 shows 7; a null location shows
        // "unknown" and -1.
        String template1 = getResources().getString(R.string.location_provider);
        String template2 = getResources().getString(R.string.accuracy);
        if (location != null) {
            locationProviderTextView.setText(String.format(template1, location.getProvider()));
            accuracyTextView.setText(String.format(template2, (int) location.getAccuracy()));
        } else {
            locationProviderTextView.setText(String.format(template1, "unknown"));
            accuracyTextView.setText(String.format(template2, -1));
        }
    }

    public void start() {
        // A NaN configuration value casts to 0 here, which selects the middle entry.
        updateNumberPicker((int) GuideManager.getInstance().getConfigurationNumber("guide_rssi_correction"));
        // The first refresh runs after 5 seconds, and RSSIUpdater then reposts itself at the same
        // interval.
        handler.postDelayed(updater, 5000);

        // setChecked fires the change listeners only when the state differs, and they then pass on
        // the same value just read from GuideManager.
        compassSwitch.setChecked(GuideManager.getInstance().isCompassEnabled());
        gyroscopeSwitch.setChecked(GuideManager.getInstance().isGyroscopeEnabled());
        accelerometerSwitch.setChecked(GuideManager.getInstance().isAccelerometerEnabled());
    }

    /**
     * Selects the entry whose displayed number equals value; for example, -3 selects index 13. A
     * value outside -16..16 leaves the picker unchanged.
     */
    private void updateNumberPicker(int value) {
        for (int i = 0; i < numberPicker.getDisplayedValues().length; i++) {
            if (Integer.valueOf(numberPicker.getDisplayedValues()[i]) == value) {
                numberPicker.setValue(i);
                break;
            }
        }
    }

    private void updateSeekBar() {
        // Skips NaN, which would otherwise cast to 0 and move the picker to the middle.
        double d = GuideManager.getInstance().getConfigurationNumber("guide_rssi_correction");
        if (!Double.isNaN(d)) {
            updateNumberPicker((int) d);
        }
    }

    /**
     * Keeps the picker in step with changes made to the correction elsewhere while the view is
     * started.
     */
    private class RSSIUpdater implements Runnable {

        private static final String sKey = "guide_rssi_correction";
        private static final int sUpdateIntervalInMs = 5000;

        @Override
        public void run() {
            updateSeekBar();
            handler.postDelayed(this, sUpdateIntervalInMs);
        }
    }

    public void stop() {
        // Removes the periodic refresh and cancels pending grid requests so no result arrives
        // after stopping.
        handler.removeCallbacksAndMessages(null);
        GuideManager.getInstance().cancelAllDebugGridTasks();
    }

    public void update(Location location) {
        setLocationInfo(location);
        // Grid data is requested only for providers whose name starts with "Fenrelio"; for any
        // other location the image is cleared.
        if (location != null && location.getProvider() != null && location.getProvider().startsWith("Fenrelio")) {
            GuideManager.getInstance().getDebugGridData(new GuideManager.DebugGridDataListener() {
                @Override
                public void onDataAvailable(GuideManager.DebugGridData debugGridData) {
                    // Runs when GuideManager delivers the data; the image is set first, then the
                    // data is forwarded if the option allows.
                    debugGrid.setImageBitmap(debugGridData.bitmap);
                    if (externalDebugGridDataListener != null &&
                            DeveloperOptions.isDebugGridEnabled(FenrelioClient.getInstance().getStartConfig().getDeveloperOptions())) {
                        externalDebugGridDataListener.onDataAvailable(debugGridData);
                    }
                }
            });
        } else {
            // Clearing the image keeps a grid from an earlier location off the screen.
            debugGrid.setImageBitmap(null);
        }
    }

    public void setOnViewModeChangeListener(OnViewModeChangeListener listener) {
this.listener = listener;
    }

    private void listenDoubleTaps() {
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The listener gets the mode from before the toggle, and the dialog relies on this
                // to resize its window the opposite way.
                if (listener != null) listener.onToggleViewMode(isExpanded);
                if (isExpanded) {
                    collapse();
                } else {
                    expand();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }

            // Claiming the down event keeps the touch stream coming to the grid, which the
            // detector needs in order to see the second tap.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });

        debugGrid.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Public so a restored dialog can put the view straight into expanded mode; it hides the text,
     * side panel, dividers and switch panel.
     */
    public void expand() {
        isExpanded = true;
        deviceInfoTextView.setVisibility(GONE);
        locationProviderTextView.setVisibility(GONE);
        accuracyTextView.setVisibility(GONE);
        leftSidePanel.setVisibility(GONE);
        verticalDivider.setVisibility(GONE);
        panelDivider.setVisibility(GONE);
        switchPanel.setVisibility(GONE);
    }

    /**
     * Shows again every view that expand() hides.
     */
    private void collapse() {
isExpanded = false;
        deviceInfoTextView.setVisibility(VISIBLE);
        locationProviderTextView.setVisibility(VISIBLE);
        accuracyTextView.setVisibility(VISIBLE);
        leftSidePanel.setVisibility(VISIBLE);
        verticalDivider.setVisibility(VISIBLE);
        panelDivider.setVisibility(VISIBLE);
        switchPanel.setVisibility(VISIBLE);
    }

    public boolean isExpanded() {
return isExpanded;
    }

    public void setDebugGridDataListener(GuideManager.DebugGridDataListener listener) {
this.externalDebugGridDataListener = listener;
    }

    /**
     * Called with the mode in effect before the double tap.
     */
    public interface OnViewModeChangeListener {
        void onToggleViewMode(boolean isExpanded);
    }
}
