/*
 * Broadcast receiver that follows location-provider changes for a LocationHelper and tells its
 * listener whether nearby features can work.
 */
package app.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public final class LocationProvidersReceiver extends BroadcastReceiver {

    public final LocationHelper helper;

    public LocationProvidersReceiver(LocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only PROVIDERS_CHANGED is acted on; ACTION_PROVIDER_CHANGED, also in the helper's
        // filter, is ignored here.
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // With neither GPS nor network enabled, nearby is switched off; if either is on, it is
            // switched on and updates are requested again, which re-runs the settings check.
            if (!gps && !network) {
                ((LocationListener) helper.listener).setNearbyEnabled(false);

            } else {
                ((LocationListener) helper.listener).setNearbyEnabled(true);
                helper.requestLocationUpdates();
            }
        }
    }
}
