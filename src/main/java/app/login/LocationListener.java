/*
 * Callbacks through which location code toggles nearby features and delivers positions.
 */
package app.login;

import android.location.Location;

public interface LocationListener {
    void setNearbyEnabled(boolean b);

    void onLocationUpdated(Location location);
}
