package nz.co.rallavo.zta.internal.x;

import nz.co.rallavo.shared.eventbus.providers.contracts.EventBusEvent;

/**
 * A geofence transition (Geofence.GEOFENCE_TRANSITION_*); the owner id is the geofence's request id.
 */
public class GeofenceEvent extends EventBusEvent {
    private final int transition;

    public GeofenceEvent(String requestId, int transition) {
        super(requestId);
        this.transition = transition;
    }

    public int getTransition() {
        return transition;
    }
}
