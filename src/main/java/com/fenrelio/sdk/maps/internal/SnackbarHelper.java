/*
 * Shows an indefinite Snackbar on the given view with location status text, only while enabled.
 * setText creates one Snackbar or reuses the one already held, and its dismiss callback clears the
 * reference. dismiss and setEnabled(false) close the current one. update only logs the state it
 * receives.
 */
package com.fenrelio.sdk.maps.internal;

import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.fenrelio.sdk.R;
import com.fenrelio.sdk.location.FusedLocationProviderApi;

public class SnackbarHelper {
    private static final String TAG = SnackbarHelper.class.getSimpleName();

    private View coordinatorLayout;
    private boolean isEnabled = false;

    private Snackbar snackbar;

    public SnackbarHelper(View view) {
        coordinatorLayout = view;
    }

    /**
     * Dismiss comes before clearing the flag, because dismiss does nothing once isEnabled is
     * false.
     */
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            dismiss();
        }

        isEnabled = enabled;
    }

    public void update(String state) {
        Log.i(TAG, "update: " + state);
        // Every listed state and any other falls through to break, so only the log line has any
        // effect.
        switch (state) {
            case "BLUETOOTH_OFF":
            case "LOCATION_OFF":
            case "MISSING_PERMISSIONS":
            case "UNKNOWN_LOCATION":
            case "USER_TOO_FAR_FROM_VENUE":
            case "BLUETOOTH_LE_NOT_SUPPORTED":
            case "INDOOR_POSITIONING_UNREACHABLE":
            case "ALL_CLEAR":
                break;
            default:
                break;
        }
    }

    public void snackbarTest() {
        if (isEnabled) {
            // A Snackbar appears only while no user location is known; it replaces the held
            // reference without dismissing the earlier Snackbar.
            if (FusedLocationProviderApi.Api.get().getUserLocation() == null) {
                snackbar = Snackbar.make(coordinatorLayout, R.string.sp_searching_location, Snackbar.LENGTH_INDEFINITE);
                snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(SnackbarHelper.this.snackbar, event);
                    }
                });

                snackbar.show();
            }
        }
    }

    /**
     * The reference is cleared when the snackbar is dismissed, so a call creates a snackbar only
     * when none is held. Otherwise it only changes the text.
     */
    public void setText(String text) {
        if (isEnabled) {
            if (snackbar == null) {
                snackbar = Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_INDEFINITE);
                snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(SnackbarHelper.this.snackbar, event);
                        // The identity check stops a late dismissal of an older Snackbar from
                        // clearing a newer one.
                        if (SnackbarHelper.this.snackbar == snackbar) {
                            SnackbarHelper.this.snackbar = null;
                        }
                    }
                });
                snackbar.show();
            } else {
                snackbar.setText(text);
            }
        }
    }

    public void dismiss() {
        // Does nothing while disabled or when no Snackbar is held; the field is cleared later by
        // the dismiss callback, not here.
        if (isEnabled && snackbar != null) {
            snackbar.dismiss();
        }
    }
}
