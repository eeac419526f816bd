/*
 * Sets up fused location updates for a screen. The constructor checks Google Play services and,
 * only when they are present, builds a balanced-power request, the settings request wrapping it, a
 * provider-change receiver and the fused client. requestLocationUpdates checks device settings
 * first; LocationSettingsSuccessListener then starts updates that LocationUpdateCallback delivers,
 * and LocationSettingsFailureListener handles unmet settings. All of them report through the
 * listener fragment.
 */
package app.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public final class LocationHelper {

    public final Activity activity;
    public final Fragment fragment;
    /**
     * Stored as a Fragment, so the listener passed in must be a Fragment that implements
     * LocationListener, or a cast throws ClassCastException.
     */
    public final Fragment listener;
    public final boolean locationAvailable;
    public final LocationUpdateCallback locationCallback = new LocationUpdateCallback(this);
    public final LocationProvidersReceiver providersReceiver = new LocationProvidersReceiver(this);
    public com.google.android.gms.location.FusedLocationProviderClient fusedClient;
    public LocationRequest locationRequest;
    public com.google.android.gms.location.LocationSettingsRequest settingsClient;
    /**
     * Static, so the last position is shared by every helper; LocationUpdateCallback writes it,
     * and it stays 0.0 until a first fix.
     */
    public static double latitude;
    public static double longitude;

    public LocationHelper(FragmentActivity activity, Fragment fragment, LocationListener locationListener) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = (Fragment) locationListener;
        GoogleApiAvailability googleAvailability = GoogleApiAvailability.getInstance();
        int code = googleAvailability.isGooglePlayServicesAvailable(activity);
        boolean available;
        // When the user can resolve the problem, a Play services error dialog is shown with
        // request code 9000; either way the helper stays unavailable.
        if (code != ConnectionResult.SUCCESS) {
            available = false;
            if (googleAvailability.isUserResolvableError(code)) {
                googleAvailability.showErrorDialogFragment(activity, code, 9000);
            }
        } else {
            available = true;
        }
        this.locationAvailable = available;

        // Without Play services the request, settings and client fields stay null, so callers
        // should check locationAvailable before requestLocationUpdates.
        if (available) {
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            settingsClient = builder.build();
            IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            intentFilter.addAction(Intent.ACTION_PROVIDER_CHANGED);
            // On Android 13 and later the receiver is registered as not exported, so other apps
            // cannot send to it while system provider broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                activity.registerReceiver(providersReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                activity.registerReceiver(providersReceiver, intentFilter);

            this.fusedClient = LocationServices.getFusedLocationProviderClient(activity);
        }
    }

    /**
     * Returns true at once when coarse location is granted; otherwise it requests it with code 800
     * through the fragment if one was given, else the activity, and returns false, so the answer
     * arrives in that component's permission result callback.
     */
    public final boolean checkLocationPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED)
            return true;

        if (fragment == null)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    800);
        else
            fragment.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    800);
        return false;
    }

    public final void requestLocationUpdates() {
        // Both Task listeners are bound to the activity, so they are removed when it stops and do
        // not run after that.
        LocationServices.getSettingsClient(activity).checkLocationSettings(settingsClient).addOnSuccessListener(activity, new LocationSettingsSuccessListener(this))
                .addOnFailureListener(activity, new LocationSettingsFailureListener(this));
    }
}
