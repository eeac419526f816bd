/*
 * Receives fused location results, stores the first valid position in LocationHelper's static
 * coordinates and passes it to the helper's listener.
 */
package app.login;

import android.location.Location;

import com.google.android.gms.location.LocationResult;

public final class LocationUpdateCallback extends com.google.android.gms.location.LocationCallback {

    public final LocationHelper helper;

    public LocationUpdateCallback(LocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        // A null result, or one holding only null locations, changes nothing.
        if (locationResult == null)
            return;

        // only the first non-null location is reported
        for (Location location : locationResult.getLocations()) {
            if (location == null)
                continue;
            // Coordinates are stored before the listener runs, so the listener can already read
            // them from LocationHelper.
            LocationHelper.latitude = location.getLatitude();
            LocationHelper.longitude = location.getLongitude();
            ((LocationListener) helper.listener).onLocationUpdated(location);
            return;
        }
    }
}
