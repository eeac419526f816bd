/*
 * Walks the user through each unmet system requirement one at a time and finishes with RESULT_OK
 * only if all of them end up met. onCreate fills a stack from
 * SystemRequirementsHelper.checkRequirements. processNextRequirement pops one requirement and
 * starts the matching request: the location permission prompt, the location settings dialog or the
 * Bluetooth enable dialog. requestInFlight stops a second request until a result handler clears
 * it. onResume and the location settings handlers call processNextRequirement again, and denials
 * collected in unmetRequirements decide the final result.
 */
package nz.co.rallavo.zta.internal.framework.permissions;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import nz.co.rallavo.shared.utils.RallaVoLog;
import nz.co.rallavo.zta.R;
import nz.co.rallavo.zta.system.Requirement;
import nz.co.rallavo.zta.system.SystemRequirementsHelper;

@SuppressWarnings({"FieldCanBeLocal","MissingPermission"})
public class RallaVoPermissionsActivity
    extends AppCompatActivity {
    //region Fields (8)

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 6;
    // Only the first grant result is checked, which matches this single entry.
    private static String[] LOCATION_PERMISSIONS = {
        Manifest.permission.ACCESS_FINE_LOCATION
    };
    // The three request codes must stay distinct, because the result handlers route results by
    // them.
    private static final int BLUETOOTH_REQUEST_CODE = 7;
    private static final int LOCATION_SETTINGS_REQUEST_CODE = 8;
    // Set from the moment a requirement is popped until its result handler clears it. While it is
    // set, processNextRequirement does nothing, so a resume during an open dialog cannot start a
    // second request.
    private boolean requestInFlight;
    private static final String TAG = RallaVoPermissionsActivity.class.getSimpleName();
    private Stack<Requirement> pendingRequirements = new Stack<>();
    // Any entry here makes the final result RESULT_CANCELED.
    private List<Requirement> unmetRequirements = new ArrayList<>();

    //endregion Fields

    public RallaVoPermissionsActivity() {
        requestInFlight = false;
    }

    //region Overrides (3)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tk_permissions_activity);

        // Determine any unfulfilled system requirements.
        List<Requirement> unfulfilledRequirements = SystemRequirementsHelper.checkRequirements(this);
        // Stack.addAll pushes in list order, so reversing first makes pop return the list's first
        // entry first. For example, [A, B, C] becomes [C, B, A] and A is on top.
        Collections.reverse(unfulfilledRequirements);
        pendingRequirements.addAll(unfulfilledRequirements);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show and again after each prompt or dialog returns, and does nothing while
        // a request is in flight.
        processNextRequirement();
    }

    //region Results (2)

    /**
     * Handler for the result of {@link #requestLocationPermission()}.
     * @param requestCode The request code passed to the permission request.
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the requested permissions.
     */
    @Override
    public void onRequestPermissionsResult(
        int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            // A cancelled prompt gives an empty grantResults, which counts as a denial.
            case LOCATION_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The next requirement is not started here; it waits for the next
                    // processNextRequirement call.
                    RallaVoLog.v("Location permission granted.");
                }
                else {
                    // Location permission has been denied.
                    RallaVoLog.e("Location permission has been denied.");
                    // Denying location permission ends the flow at once, leaving any remaining
                    // requirements unasked.
                    setResult(Activity.RESULT_CANCELED);
                    finishWithResult();
                }
                requestInFlight = false;
            }
        }
    }

    /**
     * Handler for the results of {@link #requestBluetoothEnable()} and the
     * location settings resolution.
     * @param requestCode The request code of the started activity.
     * @param resultCode The result code returned by the started activity.
     * @param data The returned data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case BLUETOOTH_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth has been enabled.
                    RallaVoLog.v("Bluetooth has been enabled.");
                }
                else {
                    // User has denied request to enable Bluetooth.
                    RallaVoLog.v("Bluetooth request has been denied.");
                    // The denial is recorded for the final result, but the flow still moves on to
                    // the next requirement.
                    unmetRequirements.add(Requirement.BLUETOOTH_DISABLED);
                }
                // onResume follows onActivityResult, and with the flag cleared it picks up the
                // next requirement.
                requestInFlight = false;
                break;
            }
            case LOCATION_SETTINGS_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    RallaVoLog.v("Location services have been enabled.");
                }
                else {
                    RallaVoLog.e("Location services request has been denied.");
                    unmetRequirements.add(Requirement.LOCATION_DISABLED);
                }
                requestInFlight = false;
                // Continues here directly instead of waiting for onResume. The flag set by the
                // next request then stops onResume from starting another one.
                processNextRequirement();
                break;
            }
        }
    }

    //endregion Results

    //endregion Overrides

    //region Requests (3)

    private void requestBluetoothEnable() {
        RallaVoLog.v("Requesting user to enable Bluetooth.");
        // Request user to enable Bluetooth.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The answer arrives in onActivityResult under BLUETOOTH_REQUEST_CODE.
        startActivityForResult(enableBtIntent, BLUETOOTH_REQUEST_CODE);
    }

    /**
     * Requests location permission from user.
     */
    private void requestLocationPermission() {
        RallaVoLog.v("Requesting location permissions.");
        // The answer arrives in onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(
            this, LOCATION_PERMISSIONS, LOCATION_PERMISSION_REQUEST_CODE);
    }


    /**
     * Requests location services be enabled.
     */
    private void requestLocationServices() {
        RallaVoLog.v("Requesting user to enable location services.");

        // The client exists only for this one settings check and is disconnected in the callback.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
        .addApi(LocationServices.API).build();
        googleApiClient.connect();

        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // setAlwaysShow(true) asks for the resolution dialog to be shown for the balanced-power
        // request built above.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
            .checkLocationSettings(googleApiClient, builder.build());
        // This is a raw ResultCallback, so onResult casts the result to LocationSettingsResult.
        result.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(@NonNull final Result result) {
                handleSettingsResult((LocationSettingsResult) result);
            }

            /**
             * Handle result of location settings request.
             * @param result The result describing whether a location request will succeed.
             */
            public void handleSettingsResult(@NonNull final LocationSettingsResult result) {

                final Status status = result.getStatus();
                googleApiClient.disconnect();

                switch (status.getStatusCode()) {
                    // The settings already allow the request, so no dialog is shown and the next
                    // requirement starts straight away.
                    case LocationSettingsStatusCodes.SUCCESS: {
                        RallaVoPermissionsActivity.this.requestInFlight = false;
                        RallaVoPermissionsActivity.this.processNextRequirement();
                        break;
                    }

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                        try {
                            // Shows the system dialog. Its outcome returns through
                            // onActivityResult with LOCATION_SETTINGS_REQUEST_CODE, which clears
                            // requestInFlight.
                            status.startResolutionForResult(
                                RallaVoPermissionsActivity.this, LOCATION_SETTINGS_REQUEST_CODE);
                        }
                        catch (IntentSender.SendIntentException ignored) {
                        }
                        break;
                    }

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: {
                        // Finish the activity.
                        RallaVoPermissionsActivity.this.finishWithResult();
                        break;
                    }

                    default:
                }
            }
        });
    }

    /**
     * Finishes the activity without a transition animation.
     */
    private void finishWithResult() {
        finish();
        // Passing 0, 0 right after finish suppresses the exit animation.
        overridePendingTransition(0, 0);
    }

    //endregion Requests

    /**
     * Attempts to get user to fulfill the requirements of the application.
     */
    private void processNextRequirement() {
        // With nothing pending, the result is decided and the activity finishes. Otherwise at most
        // one request is started.
        if (!pendingRequirements.isEmpty()) {
            if (!requestInFlight) {
                requestInFlight = true;
                // The requirement is popped before its request starts, so each one is asked at
                // most once. Its outcome is kept only through unmetRequirements.
                Requirement requirement = pendingRequirements.pop();
                switch (requirement) {
                    case LOCATION_PERMISSION: {
                        requestLocationPermission();
                        break;
                    }
                    case LOCATION_DISABLED: {
                        requestLocationServices();
                        break;
                    }
                    case BLUETOOTH_DISABLED: {
                        requestBluetoothEnable();
                        break;
                    }
                }
            }
        }
        else {
            // An empty list means every popped requirement was granted or enabled.
            if (unmetRequirements.isEmpty()) {
                setResult(Activity.RESULT_OK);
            }
            else {
                setResult(Activity.RESULT_CANCELED);
            }
            finishWithResult();
        }
    }
}
