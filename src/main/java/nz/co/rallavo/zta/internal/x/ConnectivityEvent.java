/*
 * Event carrying whether the network is available, under the poster's owner id.
 */
package nz.co.rallavo.zta.internal.x;

import nz.co.rallavo.shared.eventbus.providers.contracts.EventBusEvent;

/**
 * Posted by ConnectivityReceiver when the network comes or goes.
 */
public class ConnectivityEvent extends EventBusEvent {

    public enum ConnectivityState {
        AVAILABLE, UNAVAILABLE
    }

    /**
     * Fixed at construction; every event is either AVAILABLE or UNAVAILABLE.
     */
    private final ConnectivityState state;

    public ConnectivityEvent(String ownerId, ConnectivityState state) {
        super(ownerId);
        this.state = state;
    }

    public ConnectivityState getState() {
        return state;
    }
}
