/*
 * Chooses among locations from several providers and passes a new fix to the wrapped result
 * listener only when isBetterLocation ranks it above the current one. Status and provider
 * callbacks are forwarded unchanged. The chosen fix is kept in currentLocation, and the newest fix
 * per provider is also recorded in a map.
 */
package com.fenrelio.sdk.location.internal;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class FusingLocationListener implements LocationListener {

    @SuppressWarnings("unused")
    private static final String TAG = "FusingLocationListener";

    /**
     * A current fix from another provider whose time is more than 15 s before the new fix's time
     * is replaced regardless of accuracy.
     */
    private static final long MAXIMUM_LOCATION_AGE_MILLIS = 15000;
    /**
     * Accuracy strictly below 20 counts as good.
     */
    private static final float GOOD_ACCURACY_THRESHOLD = 20.0f;

    private final LocationListener resultListener;
    private Location currentLocation;

    private Map<String, Location> locationByProvider;

    public FusingLocationListener(LocationListener resultListener) {
        this.currentLocation = null;
        this.locationByProvider = new HashMap<>();
        this.resultListener = resultListener;
    }

    public Location getLatestLocation() {
        return this.currentLocation;
    }

    private static boolean hasFloorInfo(Location location) {
        return location.getExtras() != null && location.getExtras().containsKey("com.fenrelio.location.level");
    }

    private static boolean isGoodEnoughAccuracy(Location location) {
        return location.getAccuracy() < GOOD_ACCURACY_THRESHOLD;
    }

    /**
     * Keeps the first element, then replaces it with each later one that isBetterLocation prefers;
     * returns null when called with no arguments. A leading null stays best until a well-formed
     * location replaces it.
     */
    public static Location getBestLocation(Location... locations) {
        Location bestLocation = null;
        for (Location loc : locations) {
            if (bestLocation == null) {
                bestLocation = loc;
            } else if (isBetterLocation(bestLocation, loc)) {
                bestLocation = loc;
            }
        }
        return bestLocation;
    }

    @Override
    public void onLocationChanged(Location location) {

        // Remember the newest location per provider
        locationByProvider.put(location.getProvider(), location);

        // The first well-formed location is always taken, because currentLocation starts as null.
        if (isBetterLocation(currentLocation, location)) {
            currentLocation = location;
            resultListener.onLocationChanged(currentLocation);
        }
    }

    /**
     * Rules are tried in order and the first match decides. Example: a current fix with floor info
     * at 120 m and a new recent fix from another provider without floor info at 20 m skip both
     * floor checks, and 120 > 20 * 5 = 100, so the new fix wins. Another example: a current fix at
     * 30 m without floor info and a new one at 25 m with floor info win at the floor check, since
     * 25 < 30.
     */
    private static boolean isBetterLocation(Location currentLocation, Location location) {
        if (location == null || Double.isNaN(location.getLatitude()) || Double.isNaN(location.getLongitude()) || Double.isNaN(location.getAccuracy())) {  // given is malformed
            return false;
        }

        if (currentLocation == null) { // no current location yet
            return true;
        }

        // Once a current fix exists, a fix without accuracy never replaces it.
        if (!location.hasAccuracy()) {
            return false;
        }

        // A fix from the same provider always replaces the current one, even when its accuracy is
        // worse.
        if (currentLocation.getProvider().equals(location.getProvider())) {
            // same provider (better accuracy or not -> still return better)
            return true;
        }

        if (currentLocation.getTime() + MAXIMUM_LOCATION_AGE_MILLIS < location.getTime()) {
            // current location is too old
            return true;
        }

        if (!hasFloorInfo(currentLocation) && hasFloorInfo(location)) {
            // prioritize floor info and accept new location if its not much worse

            if (isGoodEnoughAccuracy(location)) {
                return true;
            }

            if (location.getAccuracy() < currentLocation.getAccuracy()) {
                return true;
            }
        }

        // compare providers

        if (hasFloorInfo(currentLocation) == hasFloorInfo(location)) {
            // both have floor or neither has

            if (currentLocation.getAccuracy() >= location.getAccuracy()) {
                // new location is better
                return true;
            }
        }

        if (!isGoodEnoughAccuracy(currentLocation)) {
            // Not good accuracy -> update location.
            if (currentLocation.getAccuracy() > location.getAccuracy() * 5.0F) {
                return true;
            }
        }
        // Assume old location is better accuracy.
        return false;
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        resultListener.onStatusChanged(provider, status, extras);
    }

    @Override
    public void onProviderEnabled(String provider) {
        resultListener.onProviderEnabled(provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        resultListener.onProviderDisabled(provider);
    }
}
