package app.login;

import android.content.IntentSender;

/**
 * Nearby is switched off first, whatever the status. The exception must be a tf.b_2, or the cast
 * throws.
 */
public final class LocationSettingsFailureListener implements fg.f_2 {

    public final LocationHelper helper;

    public LocationSettingsFailureListener(LocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onFailure(Exception ex) {
        ((LocationListener) helper.listener).setNearbyEnabled(false);
        int statusCode = ((tf.b_2) ex).b();
        // 6: the location settings can be fixed by showing a resolution dialog
        if (statusCode == 6) {
            try {
                tf.j_2 rae = (tf.j_2) ex;
                // The result comes back to the activity under request code 900.
                helper.activity.startIntentSenderForResult(rae.c().getIntentSender(), 900, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException sie) {
                // ignored
            }
        }
    }
}
