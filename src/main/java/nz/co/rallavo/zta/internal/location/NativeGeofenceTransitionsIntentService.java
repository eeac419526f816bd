/*
 * Handles geofence intents on the IntentService worker thread. It drops events that are null, that
 * carry an error or that list no geofences. Otherwise it posts one event per triggering geofence.
 */
package nz.co.rallavo.zta.internal.location;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import nz.co.rallavo.zta.internal.x.AppContainer;
import nz.co.rallavo.zta.internal.x.GeofenceEvent;

/**
 * Receives Location Services' geofence transitions and posts one GeofenceEvent per geofence.
 */
public class NativeGeofenceTransitionsIntentService extends IntentService {

    public NativeGeofenceTransitionsIntentService() {
        super("NativeGeofenceTransitions");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = intent == null ? null : GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError() || event.getTriggeringGeofences() == null) {
            return;
        }
        // Every geofence in one event shares its transition; two entered at once give two
        // GeofenceEvents with the same transition.
        for (Geofence geofence : event.getTriggeringGeofences()) {
            AppContainer.getInstance().getEventBus().postEvent(
                    new GeofenceEvent(geofence.getRequestId(), event.getGeofenceTransition()));
        }
    }
}
