package app.login;

import android.content.IntentSender;

/**
 * Nearby is switched off first, whatever the status. The exception must be an ApiException, or the cast
 * throws.
 */
public final class LocationSettingsFailureListener implements com.google.android.gms.tasks.OnFailureListener {

    public final LocationHelper helper;

    public LocationSettingsFailureListener(LocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onFailure(Exception ex) {
        ((LocationListener) helper.listener).setNearbyEnabled(false);
        int statusCode = ((com.google.android.gms.common.api.ApiException) ex).getStatusCode();
        // The location settings can be fixed by showing a resolution dialog
        if (statusCode == com.google.android.gms.location.LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            try {
                com.google.android.gms.common.api.ResolvableApiException rae = (com.google.android.gms.common.api.ResolvableApiException) ex;
                // The result comes back to the activity under request code 900.
                helper.activity.startIntentSenderForResult(rae.getResolution().getIntentSender(), 900, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException sie) {
                // ignored
            }
        }
    }
}
