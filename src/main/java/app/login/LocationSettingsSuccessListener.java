/*
 * Runs after device location settings pass and starts fused updates for the helper's request.
 */
package app.login;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

public final class LocationSettingsSuccessListener implements com.google.android.gms.tasks.OnSuccessListener {

    public final LocationHelper helper;

    public LocationSettingsSuccessListener(LocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onSuccess(Object result) {
        // Without coarse permission it returns quietly, leaving nearby state unchanged and
        // requesting no updates.
        if (androidx.core.content.ContextCompat.checkSelfPermission(helper.activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        ((LocationListener) helper.listener).setNearbyEnabled(true);
        // Results arrive on the calling thread's looper, which is the main thread for these
        // activity-bound Task listeners.
        helper.fusedClient.requestLocationUpdates(helper.locationRequest,
                helper.locationCallback, Looper.myLooper());
    }
}
