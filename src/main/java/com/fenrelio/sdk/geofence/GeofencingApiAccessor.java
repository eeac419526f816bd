/*
 * Forwards beacon readings from the location package's GeofencingAccessor hook to the context's
 * GeofencingApi singleton, which registers an instance in its static initializer.
 */
package com.fenrelio.sdk.geofence;

import android.content.Context;

import com.fenrelio.sdk.location.internal.ips.GeofencingAccessor;

public class GeofencingApiAccessor extends GeofencingAccessor {

    @Override
    public void updateBeacon(Context context, String beaconIdentifier, int rssi) {
        GeofencingApi.getApi(context).updateBeacon(beaconIdentifier, rssi);
    }
}
